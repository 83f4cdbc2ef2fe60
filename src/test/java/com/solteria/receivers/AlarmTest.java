/*
 * Tests for the alarm clock, its day selection, its rescheduling after a reboot and the sleep
 * timer, using AlarmScheduler and Robolectric's shadow AlarmManager. The ring helper stores alarm
 * settings for the current minute, schedules the alarm, fires the next scheduled alarm at once and
 * idles the main looper. The tests then check which activity was started, what is playing, and
 * when the alarm is set to ring next. setUp waits for the player service, and tearDown shuts it
 * down and waits for playback to end so the next test starts silent.
 */
package com.solteria.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.solteria.App;
import com.solteria.AppHost;
import com.solteria.DataTestSupport;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.activities.ActivityAlarmClock;
import com.solteria.activities.PreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import unnamed.AlarmScheduler;

/** Settings (J19): alarm clock, its days and next-day scheduling, re-arming after boot, sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private App app;
    private Settings settings;
    /**
     * The shadow of the system AlarmManager, used to read the scheduled alarms and to fire them by
     * hand instead of waiting for their time.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = DataTestSupport.setUp();
        // The data sync must succeed before any station is played by id.
        assertTrue(DataTestSupport.sync());
        settings = new Settings(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Playing, ringing and timer checks all go through the player service, so it must exist
        // first.
        assertTrue(AppHost.waitFor(5, () -> app.getPlayerService() != null));
    }

    @After
    public void tearDown() throws Exception {
        app.shutdownService();
        // The result of this wait is ignored, so a slow stop does not fail the test that just ran.
        AppHost.waitFor(2, () -> !app.isPlaying());
    }

    private boolean plays(int stationId) {
        // Counts only when the app is playing and the current station has this id; a null station
        // counts as not playing.
        return app.isPlaying() && app.getCurrentStation() != null && app.getCurrentStation().getId() == stationId;
    }

    private void playStation(int stationId) throws Exception {
        app.playStationById(stationId);
        // Streams take time to start, so this waits up to 15 seconds before failing.
        assertTrue(AppHost.waitFor(15, () -> plays(stationId)));
    }

    /** Sets the alarm at the current minute on the given days ("" for none) and lets it ring. */
    private void ring(String days) throws Exception {
        Calendar now = Calendar.getInstance();
        settings.putBoolean("alarmclock", true);
        // The time is stored as hour and minute with no zero padding; for example, 7:05 becomes
        // "7:5".
        settings.putString("alarm_time", now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE));
        settings.putString("alarm_days", days);
        settings.putString("alarm_radio_station", "201");
        new AlarmScheduler(app).scheduleAlarm();
        // Firing the next scheduled alarm right away stands in for the clock reaching the alarm
        // minute.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String today(int plusDays) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7; the shift to 0..6, the modulo and the +1 wrap the
        // week, so on a Saturday (7), today(1) gives (7 - 1 + 1) % 7 + 1 = 1, Sunday.
        return String.valueOf((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + plusDays) % 7 + 1);
    }

    /** The time the next alarm rings at, as a calendar. */
    private Calendar nextAlarm() {
        Calendar at = Calendar.getInstance();
        // triggerAtTime is the wall-clock time in milliseconds that the alarm was set for.
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        return at;
    }

    @Test
    public void alarmOnTodayPlaysItsStationOpensTheAlarmScreenAndIsArmedForTomorrow() throws Exception {
        // Tomorrow is listed before today, so today's match does not depend on being first in the
        // list.
        ring(today(1) + "," + today(0));

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAlarmClock.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.getBooleanExtra("alarmClock", false));
        assertTrue(AppHost.waitFor(15, () -> plays(201)));
        ActivityAlarmClock clock = Robolectric.buildActivity(ActivityAlarmClock.class, screen).setup().get();
        assertEquals("Rock Sigma", ((TextView) clock.findViewById(R.id.alarm_clock_station)).getText().toString());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // After ringing, only tomorrow's occurrence remains for the alarm minute.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), nextAlarm().get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void alarmOnAnUnselectedDayLeavesPlaybackAloneAndIsArmedAgain() throws Exception {
        playStation(101);
        ring(today(1));

        // A wait on a condition that is never true is just a one-second pause, giving a wrongly
        // started alarm time to show.
        AppHost.waitFor(1, () -> false);
        assertTrue(plays(101));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Even on a day not selected, firing leaves exactly one alarm armed for a later time.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmIsSetForTheNextTimeOfDayCancelledWhenOffAndArmedAgainAfterBoot() throws Exception {
        Calendar now = Calendar.getInstance();
        settings.putBoolean("alarmclock", true);
        settings.putString("alarm_time", "23:59");
        new AlarmScheduler(app).scheduleAlarm();
        // 23:59 is still ahead today, so the alarm is set for today at that minute.
        assertEquals(now.get(Calendar.DAY_OF_YEAR), nextAlarm().get(Calendar.DAY_OF_YEAR));
        assertEquals(23, nextAlarm().get(Calendar.HOUR_OF_DAY));
        assertEquals(59, nextAlarm().get(Calendar.MINUTE));

        settings.putString("alarm_time", "0:00");
        // 0:00 has already passed today, so rescheduling replaces the earlier alarm, still one in
        // all, and sets it for tomorrow.
        new AlarmScheduler(app).scheduleAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        now.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(now.get(Calendar.DAY_OF_YEAR), nextAlarm().get(Calendar.DAY_OF_YEAR));

        settings.putBoolean("alarmclock", false);
        // With the alarm clock switched off, scheduling cancels the alarm and leaves nothing
        // armed.
        new AlarmScheduler(app).scheduleAlarm();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        settings.putBoolean("alarmclock", true);
        // The boot broadcast arms the alarm again from the stored settings.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void sleepTimerStopsPlaybackAfterTheMinutesSet() throws Exception {
        playStation(101);
        // An alarm station that is not among the stations: the settings screen still takes changes.
        settings.putString("alarm_radio_station", "999");
        settings.putString("timer_time", "5");
        // The settings screen is built before timer_active is switched on; the timer alarm is
        // expected to appear only after that change.
        Robolectric.buildActivity(PreferencesActivity.class).setup();

        settings.putBoolean("timer_active", true);
        AppHost.waitFor(1, () -> !alarms.getScheduledAlarms().isEmpty());
        ShadowAlarmManager.ScheduledAlarm timer = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, timer.type);
        // The timer uses elapsed time since boot: 5 minutes is 300000 ms from now, within a
        // tolerance of 1000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60000, timer.triggerAtTime, 1000);
        // Changing the timer setting must also tell the backup manager that settings data changed.
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
        assertTrue(plays(101));

        alarms.fireAlarm(timer);
        // Firing the timer alarm must stop playback within 10 seconds.
        assertTrue(AppHost.waitFor(10, () -> !app.isPlaying()));
    }
}
