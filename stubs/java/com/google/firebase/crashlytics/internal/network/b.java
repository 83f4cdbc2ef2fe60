// Stand-in for a Firebase Crashlytics network class (not served), under its obfuscated name; only a
// type.
package com.google.firebase.crashlytics.internal.network;

public class b {
}
