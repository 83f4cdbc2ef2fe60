/*
 * Holds the latest version's code, name and change notes as plain fields.
 */
package com.solteria.model;

public class VersionResposne {
    public String latestChanges;
    public int versionCode;
    public String versionName;
}
