// Stand-in for Play services' preconditions class (not served), under its obfuscated name.
package com.google.android.gms.common.internal;

public final class o {

    /** Not-null check. */
    public static <T> T j(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /** Not-null check with a message. */
    public static <T> T k(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
