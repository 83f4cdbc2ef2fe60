// Stand-in for Play services' preconditions class (not served).
package com.google.android.gms.common.internal;

public final class Preconditions {

    /** Not-null check. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /** Not-null check with a message. */
    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
