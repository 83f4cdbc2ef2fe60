/*
 * Hosts one fragment from createFragment in root_container. On first creation it is added under
 * the tag "single_pane"; on recreation it is found again by that tag, so no duplicate is added.
 */
package com.solteria.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.solteria.R;

public abstract class SimpleSinglePaneActivity extends Activity {

	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		if (savedInstanceState == null) {
			fragment = createFragment();
			getFragmentManager()
					.beginTransaction()
					.add(R.id.root_container, fragment, "single_pane")
					.commit();
		}
		else {
			fragment = getFragmentManager().findFragmentByTag("single_pane");
		}
	}

	/**
	 * Subclasses may override this to supply a layout that still has root_container.
	 */
	protected int getLayoutResId() {
		return R.layout.activity_singlepane_empty;
	}

	protected abstract Fragment createFragment();
}
