// Stand-in for the droidlabs security library (not served): only the app's secret key, which is
// SHA-256 of the package name (an AES-256 key; the stand-in server encrypts the sync data with it).
package net.droidlabs.security;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecuredPreferences {

    private final byte[] key;

    public SecuredPreferences(Context context) {
        try {
            key = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getKey() {
        return key;
    }
}
