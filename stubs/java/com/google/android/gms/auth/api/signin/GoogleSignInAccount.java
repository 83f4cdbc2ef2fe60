// Stand-in for Play services' GoogleSignInAccount (not served): read from its stored JSON.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {

    private final JSONObject json;

    private GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    /** Parses the stored JSON record. */
    public static GoogleSignInAccount u(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json));
    }
}
