// Stand-in for a Firebase Crashlytics class (not served), under its obfuscated name; only a type.
package com.google.firebase.crashlytics.internal.common;

public class o {
}
