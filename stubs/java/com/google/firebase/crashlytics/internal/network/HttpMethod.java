// Stand-in for Firebase Crashlytics' HttpMethod (not served).
package com.google.firebase.crashlytics.internal.network;

public enum HttpMethod {
    POST
}
