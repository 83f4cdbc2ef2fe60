package com.solteria.synchronization;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up and restores the app's settings (the default shared preferences).
 */
public class BackupAgent extends BackupAgentHelper {

  @Override
  public void onCreate() {
    addHelper("settings", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"));
  }
}
