/*
 * Handles alarm-clock broadcasts. For an alarm it sets the music volume from saved preferences,
 * stores the chosen station as lastStation, binds the player service, opens ActivityAlarmClock and
 * plays that station. Repeating alarms are rescheduled through AlarmScheduler. Any other broadcast
 * not marked as a timer shuts the service down through App.
 */
package com.solteria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.solteria.App;
import com.solteria.activities.ActivityAlarmClock;

import java.util.Calendar;

import net.droidlabs.tools.preferences.ListPreferenceMultiSelect;

import unnamed.AlarmScheduler;
import unnamed.Logger;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set at the start of every onReceive; the helpers read it, so they must not run before that.
     */
    private SharedPreferences prefs;

    private static String TAG = AlarmReceiver.class.getSimpleName();

    /**
     * Scales the saved percentage to the music stream's range: a max of 15 at 50 percent gives
     * round(7.5) = 8. A result of 0 is raised to 1 so the alarm stream is not muted.
     */
    private void setAlarmVolume(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int savedVolume = prefs.getInt("alarm_volume", 100);

        int newVolume = (int)Math.round(maxVolume * (savedVolume / 100D));

        if (newVolume == 0) {
            newVolume = 1;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }

    private void startAlarm(Context context) {
        setAlarmVolume(context);

        // The station id is kept as a string preference and parsed here; a non-numeric value
        // throws NumberFormatException.
        App.getInstance().settings.putInt("lastStation",
                new Integer(prefs.getString("alarm_radio_station", "1")));

        App.getInstance().bindPlayerService();

        Intent i = new Intent(context, ActivityAlarmClock.class);
        i.putExtra("alarmClock", true);
        // NEW_TASK is needed because a receiver's context is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        Integer stationId = new Integer(prefs.getString("alarm_radio_station", "1"));
        App.getInstance().playStationById(stationId);
    }

    /**
     * With no days selected the alarm is one-shot: it plays only if "alarmclock" is on, then
     * clears it. With days, it is armed again for the next day and plays only when today is
     * listed. Non-alarm broadcasts shut the service down unless "alarmTimer" is set.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isAlarm = intent.getBooleanExtra("alarmClock", false);

        if (isAlarm) {
            String daysOfWeek = prefs.getString("alarm_days", "");
            String[] days = ListPreferenceMultiSelect.parseStoredValue(daysOfWeek);
            // Calendar numbers days from 1 (Sunday) to 7 (Saturday), and the string form is
            // compared against the stored day values.
            String today = ((Integer)Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).toString();

            if (days == null) {
                if (prefs.getBoolean("alarmclock", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("alarmclock", false);
                    // Cleared with commit before playback starts, so a second broadcast finds the
                    // one-shot alarm already off.
                    editor.commit();

                    App.getInstance().ready = true;
                    startAlarm(context);
                }

                return;
            }

            // Rearmed before today is checked, so a repeating alarm keeps going even on days it
            // does not play.
            new AlarmScheduler(context).scheduleAlarm();
            for (String day : days) {
                if (day.equals(today)) {
                    try {
                        App.getInstance().ready = true;
                        startAlarm(context);
                        return;
                    } catch (Exception e) {
                        Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
                        Logger.error(TAG, "Error in alarm receiver", e);
                    }
                }
            }
            return;
        } else {
            boolean isAlarmTimer = intent.getBooleanExtra("alarmTimer", false);

            if (isAlarmTimer) {
                return;
            }
        }

        App.getInstance().shutdownService();
    }
}
