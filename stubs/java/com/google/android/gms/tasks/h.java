// Stand-in for a Play services tasks class (not served), under its obfuscated name; only a type.
package com.google.android.gms.tasks;

public class h {
}
