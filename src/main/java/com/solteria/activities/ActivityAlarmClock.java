package com.solteria.activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.solteria.App;
import com.solteria.R;
import com.solteria.model.Station;

/**
 * The screen the alarm opens (extra "alarmClock"): the time and the station that wakes the user,
 * with a button that stops it.
 */
public class ActivityAlarmClock extends CoreFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_alarm_clock);
        setupToolbar();
        setTitle(getString(R.string.pref_alarm_clock));

        Station station = App.getInstance().getLastStation();
        if (station != null) {
            ((TextView) findViewById(R.id.alarm_clock_station)).setText(station.getTitle());
        }
        findViewById(R.id.alarm_clock_stop).setOnClickListener(v -> {
            App.getInstance().stopPlayback(true);
            finish();
        });
    }
}
