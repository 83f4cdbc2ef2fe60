/*
 * Shows the preferences layout under the shared toolbar, titled with the settings navigation
 * string.
 */
package com.solteria.activities;

import android.os.Bundle;

import com.solteria.R;

public class PreferencesActivity extends CoreFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences);

		setupToolbar();
		setTitle(getString(R.string.navigation_settings));
	}
}
