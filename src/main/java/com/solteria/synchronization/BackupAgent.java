package com.solteria.synchronization;

import android.app.backup.BackupAgentHelper;

/**
 * No backup helpers are added, so this agent backs up and restores no data.
 */
public class BackupAgent extends BackupAgentHelper {

  @Override
  public void onCreate() {
  }
}
