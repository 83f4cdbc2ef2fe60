/*
 * Fetches the latest published version details as JSON and saves the version code, version name
 * and change text into Settings. doInBackground builds the URL with Settings.url, gets the text
 * through downloadText and parses it with Gson into VersionResposne. onPreExecute and
 * onPostExecute show and hide the notifier around the run. The result is false when the download
 * fails or parsing or saving throws, and true otherwise, including when no text comes back.
 */
package com.solteria.synchronization;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.solteria.Settings;
import com.solteria.api.ApiClient;
import com.solteria.model.VersionResposne;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import unnamed.Logger;
import unnamed.Notifier;

public class VersionCheckTask extends AsyncTask<String, Integer, Boolean> {

    private static String TAG = DataSyncTask.class.getSimpleName();
    private final Notifier notifier;
    private Context context;
    private Settings preferences;


    public VersionCheckTask(Context context) {
        this.context = context;
        // Built once in the constructor from the given context and used by doInBackground to store
        // the result.
        preferences = new Settings(this.context);

        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
        } catch (Exception ex) {
            Logger.info(TAG, "Error when getting VersionCode");
        }

        notifier = new Notifier(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {
            String urlText = Settings.url("https://radio-sync.example/api/version.json");

            String json = downloadText(urlText);
            // A null body counts as success with nothing saved; the error sentinel from
            // downloadText counts as failure.
            if (json == null) {
                return true;
            } else if (json.equals("error")) {
                return false;
            }

            Gson gson = new Gson();

            VersionResposne versionResposne = gson.fromJson(json, VersionResposne.class);
            // All three keys are overwritten together on a successful check, so a reader sees the
            // code, name and changes from the same response.
            preferences.putInt("latest-market-versionCode", versionResposne.versionCode);
            preferences.putString("latest-market-versionName", versionResposne.versionName);
            preferences.putString("latest-market-changesText", versionResposne.latestChanges);

        } catch (Exception e) {
            Logger.error(TAG, "Error during saving VersionResponse", e);
            return false;
        }

        return true;
    }

    /**
     * Any exception from URL parsing or the request returns the string error. A response body that
     * is literally error is read the same way, as a failure.
     */
    public String downloadText(String urlText) {
        try {
            // throws on a malformed URL
            URI uri = new URI(urlText);
            Map<String, String> headers = new HashMap<>();
            return ApiClient.get(urlText, headers);

        } catch (Exception e) {
            Logger.error(TAG, "Error during downloading sync data", e);
            return "error";
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {


        super.onPostExecute(success);
        // Hides the notifier whether or not the check succeeded.
        notifier.hide();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notifier.show();

    }

}
