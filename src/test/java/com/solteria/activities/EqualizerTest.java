/*
 * Drives the equalizer screen under Robolectric: data is synced, the player service starts and
 * plays station 101, and only then does the test give the effect a level range and set every band
 * to zero before opening EqualizerActivity. The screen builds one row per band from that effect,
 * so the effect must be prepared first. After a slider moves, the screen is paused, and a new
 * EqualizerController must then read back both the enabled switch and the band level.
 */
package com.solteria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Equalizer;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solteria.App;
import com.solteria.AppHost;
import com.solteria.DataTestSupport;
import com.solteria.R;
import com.solteria.audiofx.EqualizerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Equalizer (J18): a slider per band sets its level; the switch and the levels are saved. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    @Test
    public void slidersSetTheBandLevelsAndTheSettingsAreKept() throws Exception {
        App app = DataTestSupport.setUp();
        assertTrue(DataTestSupport.sync());
        assertTrue(AppHost.waitFor(5, () -> app.getPlayerService() != null));
        app.playStationById(101);
        assertTrue(AppHost.waitFor(15, app::isPlayerReady));

        // The equalizer comes from the running player service, so it exists only once the player
        // is ready, as waited for above.
        Equalizer equalizer = app.getPlayerService().setupEqualizer().getEqualizer();
        // What a device's equalizer reports (range and levels); Robolectric's effect has none of its own.
        equalizer.setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {-1500, 1500});
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            equalizer.setBandLevel(band, (short) 0);
        }

        ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
        LinearLayout bands = screen.get().findViewById(R.id.equalizer_layout);
        assertEquals(equalizer.getNumberOfBands(), bands.getChildCount());

        screen.get().<CheckBox>findViewById(R.id.equalizer_enabled).performClick();
        assertTrue(equalizer.getEnabled());
        SeekBar second = bands.getChildAt(1).findViewById(R.id.equalizer_bar);
        // With a range of -1500 to 1500 the slider spans 3000 steps, and level 0 sits at progress
        // 1500.
        assertEquals(3000, second.getMax());
        assertEquals(1500, second.getProgress());
        // Progress 1850 maps to 1850 - 1500 = 350 millibels on band 1. The label reads +3 dB for
        // that 3.5 dB, and band 0 stays at 0.
        shadowOf(second).getOnSeekBarChangeListener().onProgressChanged(second, 1850, true);
        assertEquals(350, equalizer.getBandLevel((short) 1));
        assertEquals("+3 dB", bands.getChildAt(1).<TextView>findViewById(R.id.equalizer_level).getText().toString());
        assertEquals(0, equalizer.getBandLevel((short) 0));

        // The screen is paused before the new controller is built, and that controller must then
        // find the saved switch and level.
        screen.pause();
        EqualizerController restored = new EqualizerController(app, 0);
        restored.init();
        assertTrue(restored.isEnabled());
        assertEquals(350, restored.getEqualizer().getBandLevel((short) 1));
    }
}
