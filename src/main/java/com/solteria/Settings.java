package com.solteria;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;

/**
 * The app's settings: the default shared preferences, which the preference screen, the alarm
 * and the receivers read too.
 */
public class Settings {

    private final Context context;
    private final SharedPreferences preferences;

    @Inject
    public Settings(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * The app's fixed server addresses go through here. While the "server_address" setting is
     * set (a base such as http://127.0.0.1:8080), http(s)://HOST/PATH becomes BASE/HOST/PATH.
     */
    public static String url(String address) {
        String base = new Settings(App.getInstance()).getString("server_address", "");
        if (base.isEmpty() || address == null || !address.matches("https?://.*")) {
            return address;
        }
        return base + "/" + address.substring(address.indexOf("://") + 3);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void requestBackup() {
        new BackupManager(context).dataChanged();
    }
}
