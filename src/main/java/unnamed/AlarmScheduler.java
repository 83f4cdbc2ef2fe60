/*
 * Reads the alarm time and on/off flag from the default shared preferences. It then either sets a
 * one-shot RTC_WAKEUP alarm that broadcasts to AlarmReceiver at the next occurrence of that time,
 * or cancels that alarm.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solteria.receivers.AlarmReceiver;

import java.util.Calendar;

import net.droidlabs.tools.preferences.TimePreference;

public class AlarmScheduler {
    private final AlarmManager alarmManager;
    private final Context context;
    private final SharedPreferences preferences;

    public AlarmScheduler(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.alarmManager = (AlarmManager) context.getSystemService("alarm");
    }

    public void scheduleAlarm() {
        // Falls back to "8:00" when no time is stored; TimePreference splits the string into hour
        // and minute.
        String alarm = this.preferences.getString("alarm_time", "8:00");
        int hour = TimePreference.getHour(alarm);
        int min = TimePreference.getMinute(alarm);
        boolean checked = this.preferences.getBoolean("alarmclock", false);
        Calendar now = Calendar.getInstance();
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMin = now.get(Calendar.MINUTE);
        // calAlarm is the same object as now, not a copy, so nowHour and nowMin must be read
        // before clear() and the setters overwrite it.
        Calendar calAlarm = now;
        calAlarm.clear();
        calAlarm.setTimeInMillis(System.currentTimeMillis());
        calAlarm.set(Calendar.HOUR_OF_DAY, hour);
        calAlarm.set(Calendar.MINUTE, min);
        // Milliseconds are left at the current time's value.
        calAlarm.set(Calendar.SECOND, 0);
        // Alarm time already passed today: schedule for tomorrow
        if (nowHour > hour || (nowHour >= hour && nowMin >= min)) {
            // A fixed 24 hours is added. For example, at 9:30 with an 8:00 alarm, 9 > 8, so it
            // fires at 8:00 tomorrow; an alarm equal to the current minute also moves to tomorrow.
            calAlarm.add(Calendar.MILLISECOND, 86400000);
        }
        Intent intent = new Intent(this.context, AlarmReceiver.class);
        intent.putExtra("alarmClock", true);
        // set() and cancel() use the same fixed request code and target class, so cancel() matches
        // an alarm set by an earlier call; FLAG_CANCEL_CURRENT replaces any existing
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 10091989, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (checked) {
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, calAlarm.getTimeInMillis(), pendingIntent);
            return;
        }
        this.alarmManager.cancel(pendingIntent);
    }
}
