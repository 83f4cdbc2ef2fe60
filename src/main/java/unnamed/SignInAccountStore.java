/*
 * Lazily created, process-wide reader of a saved GoogleSignInAccount from a private
 * SharedPreferences file. getDefaultAccount reads the default account id and builds the key
 * "googleSignInAccount:<id>" from it. It then reads the JSON stored under that key and parses it.
 * A missing id, a missing entry or malformed JSON yields null. A static lock guards creation of
 * the single instance, and a per-instance lock guards each preference read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInAccountStore {
    private static SignInAccountStore instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();
    private final SharedPreferences preferences;

    private SignInAccountStore(Context context) {
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInAccountStore getInstance(Context context) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(context);
        Lock lock = instanceLock;
        lock.lock();
        try {
            if (instance == null) {
                // Creation runs under instanceLock, so concurrent first calls share one instance;
                // later contexts are ignored.
                instance = new SignInAccountStore(context.getApplicationContext());
            }
            return instance;
        } finally {
            lock.unlock();
        }
    }

    private static String prefKey(String prefix, String id) {
        // String.valueOf turns a null part into "null", matching what StringBuilder appends. For
        // example, "a" and "b" give "a:b" with capacity 3.
        int prefixLength = String.valueOf(prefix).length();
        int idLength = String.valueOf(id).length();
        StringBuilder sb = new StringBuilder(prefixLength + 1 + idLength);
        sb.append(prefix);
        sb.append(":");
        sb.append(id);
        return sb.toString();
    }

    private final GoogleSignInAccount readAccount(String accountId) {
        String json;
        if (TextUtils.isEmpty(accountId) || (json = readString(prefKey("googleSignInAccount", accountId))) == null) {
            return null;
        }
        // A JSONException while building the account is swallowed and returns null.
        try {
            return GoogleSignInAccount.u(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private final String readString(String key) {
        this.lock.lock();
        try {
            return this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }

    public GoogleSignInAccount getDefaultAccount() {
        return readAccount(readString("defaultGoogleSignInAccount"));
    }
}
