/*
 * Settings screen built from R.xml.preferences plus rows made in code. One row is a station list
 * for the alarm, filled from the station table sorted by title. The others are read-only version
 * rows. onCreate takes a database helper that onDestroy releases. While the fragment is resumed it
 * listens for preference changes. Each change requests a backup and refreshes the widgets and
 * summaries. Alarm, timer and Last.fm keys also reschedule the alarm, start or cancel the close
 * timer, or log in.
 */
package com.solteria.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.solteria.App;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Station;
import com.solteria.widget.WidgetController;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.droidlabs.tools.preferences.SeekBarDialogPreference;
import net.droidlabs.tools.preferences.TimePreference;

import unnamed.AlarmScheduler;
import unnamed.Logger;

public class PreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = PreferenceActivity.class.getSimpleName();
	
	private TimePreference alarmTimePref;
	private ListPreference timerPref;
	private ListPreference radioStationPref;
	private EditTextPreference lastFmLoginPref;
	private Dao<Station, Integer> stationDao;
	private DatabaseHelper databaseHelper;
	/**
	 * Lookup by id string that turns the stored alarm_radio_station value back into a station
	 * title for the summary.
	 */
	private HashMap<String, Station> stationsById;
	private List<Station> stations;
	/**
	 * Parallel arrays in title order: stationTitles[i] is shown in the list, and stationIds[i] is
	 * the value saved when that entry is picked.
	 */
	private String[] stationTitles;
	private String[] stationIds;
	private SharedPreferences prefs;
	private Settings settings;

	private DecimalFormat timeFormat;
	private WidgetController widgetUpdater;

	/**See {@link PreferenceFragment#onCreate(Bundle)} */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		this.widgetUpdater = new WidgetController(this.getActivity());
        // On API levels above Gingerbread the thread policy permits everything, so main-thread
        // work such as the station query below raises no StrictMode penalty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		
        // Paired with releaseHelper in onDestroy; OpenHelperManager counts get and release calls.
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        settings = new Settings(getActivity());
        
        stationDao = databaseHelper.getStationDao();
        try { stations = stationDao.queryForAll();
        	stationsById = new HashMap<String, Station>();
        	for (Station station : stations) {
        		// Keys are the id as text, so id 3 becomes "3", matching the string entry values
        		// of radioStationPref.
        		stationsById.put( new Integer (station.getId()).toString(), station);
        	}
        } catch (SQLException e) { }
        
		addPreferencesFromResource(R.xml.preferences);
		
		prefs = getPreferenceScreen().getSharedPreferences();
		alarmTimePref = (TimePreference) getPreferenceScreen().findPreference("alarm_time");
		timerPref = (ListPreference) getPreferenceScreen().findPreference("timer_time");
		lastFmLoginPref = (EditTextPreference) getPreferenceScreen().findPreference("lastfm_login");
		
		// If a session already exists, the login row is marked as logged in.
		if (App.getInstance().getSession() != null)
			lastFmLoginPref.setSummary(getString(R.string.pref_last_fm_logged_in));
		
		// Pads to two digits, so hour 8 and minute 5 show as 08 and 05.
		timeFormat = new DecimalFormat("00");
		
		stationTitles = new String[stationsById.size()];
		stationIds = new String[stationsById.size()];
		// This sort sets the order of the entries in the station list.
		Collections.sort(stations, new Comparator<Station>() {
			@Override
			public int compare(Station lhs, Station rhs) {
				return lhs.getTitle().compareTo(rhs.getTitle());
			}

        });

		int x = 0;
        for (Station station : stations) {
        	stationTitles[x] = station.getTitle();
        	stationIds[x] = new Integer (station.getId()).toString();
        	x++;
        }
		
		// Built in code because its entries come from the database. Its key ties it to the
		// alarm_radio_station value read in onResume and in onSharedPreferenceChanged.
		radioStationPref = new ListPreference(getActivity());
		radioStationPref.setDialogTitle(getString(R.string.pref_select_radio_station));
		radioStationPref.setKey("alarm_radio_station");
		radioStationPref.setTitle(getString(R.string.pref_radio_station));
		radioStationPref.setEntries(stationTitles);
		radioStationPref.setEntryValues(stationIds);

		PreferenceCategory alarmClockCategory = (PreferenceCategory) findPreference("alarm_clock_category");
		alarmClockCategory.addPreference(radioStationPref);
		
		AudioManager audioMgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		SeekBarDialogPreference seekBar = (SeekBarDialogPreference) findPreference("alarm_volume");
		
		String versionName;
        // Disabled EditTextPreferences serve as display-only rows for the app version and the
        // stored last-modified value. An exception before they are added leaves both rows out.
        try {
        	 versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
             PreferenceCategory appInfoCategory = (PreferenceCategory) findPreference("app_info");
          	 EditTextPreference verPref = new EditTextPreference(getActivity());
          	 verPref.setTitle(getString(R.string.pref_version));
          	 verPref.setEnabled(false);
             verPref.setSummary(versionName);
             EditTextPreference dbPref = new EditTextPreference(getActivity());
          	 dbPref.setTitle(getString(R.string.pref_database_version));
          	 dbPref.setEnabled(false);
             dbPref.setSummary(prefs.getString("last-modified", ""));
             appInfoCategory.addPreference(verPref);
             appInfoCategory.addPreference(dbPref);
         	
         } catch (Exception e) { }
	}

	/**See {@link PreferenceFragment#onPause()} */
	@Override
	public void onPause() {

		super.onPause();
		// Pairs with the registration at the end of onResume, so no change callbacks arrive while
		// the fragment is paused.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**See {@link PreferenceFragment#onResume()} */
	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public void onResume() {
		super.onResume();
		
	       String alarmTime = prefs.getString("alarm_time", "8:00");
	       int hh = TimePreference.getHour(alarmTime);
	       int mm = TimePreference.getMinute(alarmTime);
	       // The hour and minute pass through timeFormat, so 8 and 0 show as 08:00.
	       alarmTimePref.setSummary(getString(R.string.pref_alarm_set) + timeFormat.format(hh) + ":" + timeFormat.format(mm));
	       
	       String radioStationID = prefs.getString("alarm_radio_station", "1");
	       String closeTimer = prefs.getString("timer_time", "15");
	       timerPref.setSummary(getString(R.string.pref_timer_off_after) + closeTimer + getString(R.string.pref_timer_minutes));

	       try {
	       // An unknown id makes get return null. The resulting exception, like any other here, is
	       // only logged and leaves the summary as it was. A % in a title shows as a space.
	       this.radioStationPref.setSummary(getString(R.string.pref_alarm_selected_radio) + this.stationsById.get(radioStationID).getTitle().replace("%", " "));
	       } catch (Exception ex) { Logger.error(TAG, "Error getting station in Preference activity", ex); }
	       
	       // The station choice is enabled only while the alarm clock switch is on.
	       if (prefs.getBoolean("alarmclock", false)) this.radioStationPref.setEnabled(true); 
	       else  this.radioStationPref.setEnabled(false);
	       
	       
		// Registered last, once the summaries show the stored values; onPause removes it again.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/** See {@link SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(SharedPreferences, String)} */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every change, whatever its key, requests a backup and refreshes the widgets before any
		// key-specific step.
		settings.requestBackup();
		widgetUpdater.updateWidgets();
		String radioStationID;
		
		// A change to either Last.fm field retries the login. Only a password change reports the
		// result, judged by whether a session exists afterwards.
		if ( key.equals("lastfm_password") || key.equals("lastfm_login")) {
			App application = ((App)getActivity().getApplication());
			application.loginLastFm();
			if ( key.equals("lastfm_password")) {
				if (application.getSession() != null) {
					lastFmLoginPref.setSummary(getString(R.string.pref_last_fm_logged_summary));
					Toast.makeText(getActivity(), getString(R.string.pref_last_fm_success), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.pref_last_fm_failure), Toast.LENGTH_LONG).show();
				}
			}
		}
		
	       // The alarm time and timer summaries are rebuilt on every change, not only when their
	       // own keys change.
	       String alarmTime = prefs.getString("alarm_time", "8:00");
	       int hh = TimePreference.getHour(alarmTime);
	       int mm = TimePreference.getMinute(alarmTime);
	       alarmTimePref.setSummary(getString(R.string.pref_alarm_set) + timeFormat.format(hh) + ":" + timeFormat.format(mm));
	       
	       String closeTimer = prefs.getString("timer_time", "15");
	       timerPref.setSummary(getString(R.string.pref_timer_off_after) + closeTimer + getString(R.string.pref_timer_minutes));
	
		
		// A change to the switch or to the time reschedules through AlarmScheduler. The toast and
		// the station row's enabled state follow the switch.
		if (key.equals("alarmclock") || key.equals("alarm_time")) {
			boolean isAlarmClockOn = prefs.getBoolean("alarmclock", false);
			AlarmScheduler schedule = new AlarmScheduler(getActivity());
			schedule.scheduleAlarm();
			
			if (isAlarmClockOn) {
				Toast.makeText(getActivity(), getString(R.string.pref_alarm_on_text), Toast.LENGTH_SHORT).show();
				radioStationPref.setEnabled(true);
			} else {
				Toast.makeText(getActivity(), getString(R.string.pref_alarm_off_text), Toast.LENGTH_SHORT).show();
				radioStationPref.setEnabled(false);
			}

		}
		
		if (key.equals("timer_active") || key.equals("timer_time")) {
			// Reads through the listener's argument. closeTimer comes from above and is parsed as
			// an integer, so "15" passes 15, while a non-numeric value makes Integer.valueOf
			// throw.
			boolean isCloseTimerOn = sharedPreferences.getBoolean("timer_active", false);
			
			if (isCloseTimerOn) {
				Toast.makeText(getActivity(), getString(R.string.pref_timer_on_text), Toast.LENGTH_SHORT).show();
				App.getInstance().startCloseTimer(Integer.valueOf(closeTimer));
			} else {
				App.getInstance().cancelCloseTimer();
				Toast.makeText(getActivity(), getString(R.string.pref_timer_off_text), Toast.LENGTH_SHORT).show();
			}
		}

	       // The station summary is refreshed last, with the same handling of unknown ids as in
	       // onResume.
	       radioStationID = prefs.getString("alarm_radio_station", "1");
	       try {
	       this.radioStationPref.setSummary(getString(R.string.pref_alarm_selected_radio) + this.stationsById.get(radioStationID).getTitle().replace("%", " "));
	       } catch (Exception ex) { Logger.error(TAG, "Error getting station in Preference activity", ex); }
	}

	/**See {@link PreferenceFragment#onStart()} */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**See {@link PreferenceFragment#onStop()} */
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the helper taken in onCreate.
		OpenHelperManager.releaseHelper();
	}
}
