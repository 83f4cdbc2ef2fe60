/*
 * Screen for editing the player's audio equalizer. onCreate gets an EqualizerController from the
 * player service, builds one slider per band and wires a preset context menu and an enable
 * checkbox. If setup throws, it shows a dialog and finishes before any listener is attached.
 * Slider progress is the band level minus the lowest level. The seekBars map lets preset and
 * enable changes re-read levels into every slider, and onPause saves through the controller.
 */
package com.solteria.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solteria.App;
import com.solteria.R;
import com.solteria.audiofx.EqualizerController;

import java.util.HashMap;
import java.util.Map;

import unnamed.ErrorReporter;

public class EqualizerActivity extends CoreFragmentActivity {

	/**
	 * Band index to slider, filled by setupBands and walked by refreshBandSliders; stays empty
	 * when setup fails.
	 */
	private final Map<Short, SeekBar> seekBars = new HashMap<>();
	/**
	 * Null when setup failed before assignment; onPause tolerates that.
	 */
	private EqualizerController controller;
	private Equalizer equalizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equalizer);

		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.navigation_equalizer));

		// A NullPointerException anywhere here, including inside setupBands, shows the info
		// dialog; any other exception is reported and shows the error dialog. Both paths return
		// before the preset and checkbox wiring.
		try {
			controller = App.getInstance().getPlayerService().setupEqualizer();
			equalizer = controller.getEqualizer();
			setupBands();
		} catch (NullPointerException e) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.equalizer));
			alertDialog.setMessage(getString(R.string.equalizer_info));
			alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					androidx.core.app.ActivityCompat.finishAfterTransition(EqualizerActivity.this);
				}
			});
			alertDialog.show();
			return;
		} catch (Exception e) {
			ErrorReporter.reportError(e, "Error during initializing equalizer");
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.equalizer));
			alertDialog.setMessage(getString(R.string.equalizer_error));
			alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					androidx.core.app.ActivityCompat.finishAfterTransition(EqualizerActivity.this);
				}
			});
			alertDialog.show();
			return;
		}

		final View presetButton = findViewById(R.id.equalizer_preset);
		// Registration lets showContextMenu below open the menu built in onCreateContextMenu.
		registerForContextMenu(presetButton);

		presetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presetButton.showContextMenu();
			}
		});

		CheckBox equalizerEnabledCheckBox = (CheckBox) findViewById(R.id.equalizer_enabled);
		// Checked state is set before the listener is attached, so this initial value does not
		// call setEqualizerEnabled.
		equalizerEnabledCheckBox.setChecked(equalizer.getEnabled());

		equalizerEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
				setEqualizerEnabled(enabled);
			}
		});
	}

	private void setupBands() {
		LinearLayout equalizerLayout = (LinearLayout) findViewById(R.id.equalizer_layout);
		// Equalizer levels are in millibels, e.g. a range of [-1500, 1500].
		final short minLevel = equalizer.getBandLevelRange()[0];
		final short maxLevel = equalizer.getBandLevelRange()[1];

		for (short i = 0; i < equalizer.getNumberOfBands(); ++i) {
			View bar = LayoutInflater.from(this).inflate(R.layout.equalizer_bar, null);
			TextView frequencyTextView = (TextView) bar.findViewById(R.id.equalizer_frequency);
			final TextView levelTextView = (TextView) bar.findViewById(R.id.equalizer_level);
			final SeekBar seekBar = (SeekBar) bar.findViewById(R.id.equalizer_bar);

			// Center frequency is in milliHertz, so 60000 becomes "60 Hz".
			frequencyTextView.setText(equalizer.getCenterFreq(i) / 1000 + " Hz");
			seekBars.put(i, seekBar);
			// Slider runs from 0 to max minus min, e.g. 0 to 3000 for [-1500, 1500].
			seekBar.setMax(maxLevel - minLevel);

			final short level = equalizer.getBandLevel(i);
			// Shift by minLevel, e.g. level -300 with min -1500 gives progress 1200.
			seekBar.setProgress(level - minLevel);
			seekBar.setEnabled(equalizer.getEnabled());
			updateLevelLabel(levelTextView, level);

			// A final copy of i is needed because the listener cannot capture the changing loop
			// variable.
			final short bandIndex = i;

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Reverses the shift, e.g. progress 1800 with min -1500 gives level 300.
					short realLevel = (short) (progress + minLevel);

					// Only user drags write to the equalizer; setProgress calls from
					// refreshBandSliders just update the label.
					if (fromUser) {
						equalizer.setBandLevel(bandIndex, realLevel);
					}

					updateLevelLabel(levelTextView, realLevel);
				}

				@Override public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			});

			equalizerLayout.addView(bar);
		}
	}

	/**
	 * Sliders are refreshed so their enabled state follows the equalizer.
	 */
	private void setEqualizerEnabled(boolean enabled) {
		equalizer.setEnabled(enabled);
		refreshBandSliders();
	}

	/**
	 * Reads levels back from the equalizer, e.g. after a preset changes every band.
	 */
	private void refreshBandSliders() {
		for (Map.Entry<Short, SeekBar> entry : seekBars.entrySet()) {
			short bandIndex = entry.getKey();
			SeekBar seekBar = entry.getValue();
			seekBar.setEnabled(equalizer.getEnabled());
			final short minLevel = equalizer.getBandLevelRange()[0];
			seekBar.setProgress(equalizer.getBandLevel(bandIndex) - minLevel);
		}
	}

	private void updateLevelLabel(TextView textView, short level) {
		// Integer division truncates, so 300 shows "+3 dB", 50 shows "+0 dB" and -250 shows "-2
		// dB".
		textView.setText((level > 0 ? "+" : "") + (level / 100) + " dB");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids are preset indexes, as added in onCreateContextMenu.
		short index = (short) item.getItemId();
		equalizer.usePreset(index);
		refreshBandSliders();
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		short preset;
		try {
			preset = equalizer.getCurrentPreset();
		} catch (Exception ex) {
			// -1 matches no menu item, so nothing is checked.
			preset = -1;
		}

		for (short i = 0; i < equalizer.getNumberOfPresets(); ++i) {
			// Group 100, with id and order both equal to the preset index.
			MenuItem item = menu.add(100, i, i, equalizer.getPresetName(i));
			if (i == preset) {
				item.setChecked(true);
			}
		}
		// Exclusive checking shows the presets as a single-choice list.
		menu.setGroupCheckable(100, true, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The controller is null when setup failed; the exception is swallowed so the pause
			// still completes.
			controller.saveSettings();
		} catch (NullPointerException ignored) {}
	}
}
