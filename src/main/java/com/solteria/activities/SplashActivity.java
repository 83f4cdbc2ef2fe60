/*
 * Startup screen that leads to the main activity. If the player is ready, it goes straight on;
 * otherwise a background task opens the database and pauses one second first. startMainActivity
 * starts the main activity at once, while a separate thread may start autoplay, waits for the
 * player service and then starts UpdateService. onStart logs any incoming deep link.
 */
package com.solteria.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solteria.App;
import com.solteria.R;
import com.solteria.model.DatabaseHelper;
import com.solteria.services.UpdateService;

import unnamed.ErrorReporter;

public class SplashActivity extends CoreActivity {

	private void startMainActivity() {
        // This thread runs alongside the launch below; the main activity does not wait for it.
        new Thread() {
            @Override
            public void run() {
                if (App.getInstance().isAutoplayEnabled() && !App.getInstance().isPlaying()) {
                    App.getInstance().playLastStationIfAllowed();

                    // Polls every 10 ms until the player service exists; an interrupt returns
                    // without starting UpdateService.
                    while (App.getInstance().getPlayerService()==null) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
				startService(new Intent(SplashActivity.this, UpdateService.class));
            }
        }.start();

		Intent intent = new Intent(SplashActivity.this, ActivityMain.class);
		// CLEAR_TASK with NEW_TASK replaces the current task, so back does not return to this
		// screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// When the player is ready, database setup and the delay are skipped.
		if (App.getInstance().isPlayerReady()) {
			startMainActivity();
		} else {
			new AsyncTask<String, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					//Initialize the DB
					DatabaseHelper databaseHelper = OpenHelperManager.getHelper(SplashActivity.this, DatabaseHelper.class);
					// Forces the database to be created or opened here on the background thread,
					// before the main screen needs it.
					databaseHelper.getWritableDatabase();
					DatabaseHelper.remove(databaseHelper);
					try {
						// Keeps the splash visible about one second; an interrupt only ends the
						// pause early.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					return true;
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					((TextView) findViewById(R.id.activity_splash_text)).setText(R.string.loading_in_progress);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// Runs on the UI thread once the background work returns.
					startMainActivity();
				}
			}.execute("");
		}
	}

	/* Logs incoming deep links */
	@Override
	protected void onStart() {
		super.onStart();

		Uri intentUri = getIntent().getData();
		// Only intents that carry a data URI are logged.
		if (intentUri != null) {
			ErrorReporter.logDebug("Incoming deep link: %s", intentUri);
			ErrorReporter.logDebug("Matched URL: %s", intentUri);
		}
	}
}
