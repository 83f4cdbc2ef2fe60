/*
 * Creates an Equalizer on one audio session, restores the band levels and on/off switch saved
 * earlier, and saves them again on request. init must run first, because the other methods use the
 * equalizer it creates; release frees it when it is no longer needed.
 */
package com.solteria.audiofx;

import android.content.Context;
import android.media.audiofx.Equalizer;

/**
 * The equalizer on the player's audio session. Its band levels and switch are saved with
 * ObjectCache and applied again by init.
 */
public class EqualizerController {
    private static final String SETTINGS_KEY = "equalizer_settings";
    private static final String ENABLED_KEY = "equalizer_enabled";

    private final Context context;
    private final int audioSessionId;
    private Equalizer equalizer;

    public EqualizerController(Context context, int audioSessionId) {
        this.context = context;
        this.audioSessionId = audioSessionId;
    }

    public void init() {
        equalizer = new Equalizer(0, audioSessionId);
        String saved = ObjectCache.loadObject(context, SETTINGS_KEY);
        if (saved != null) {
            // The saved string is the text form of Equalizer.Settings written by saveSettings, and
            // it is parsed back here.
            Equalizer.Settings settings = new Equalizer.Settings(saved);
            // The loop is bounded by both band counts, so a profile saved with 5 bands on a device
            // that reports 10 sets bands 0 to 4 and leaves the rest unchanged.
            for (short band = 0; band < settings.numBands && band < equalizer.getNumberOfBands(); band++) {
                equalizer.setBandLevel(band, settings.bandLevels[band]);
            }
        }
        Boolean enabled = ObjectCache.loadObject(context, ENABLED_KEY);
        // With nothing saved the value is null, and the equalizer starts switched off.
        equalizer.setEnabled(enabled != null && enabled);
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public boolean isEnabled() {
        return equalizer.getEnabled();
    }

    public void saveSettings() {
        Equalizer.Settings settings = new Equalizer.Settings();
        settings.numBands = equalizer.getNumberOfBands();
        settings.bandLevels = new short[settings.numBands];
        for (short band = 0; band < settings.numBands; band++) {
            settings.bandLevels[band] = equalizer.getBandLevel(band);
        }
        ObjectCache.saveObject(context, settings.toString(), SETTINGS_KEY);
        ObjectCache.saveObject(context, equalizer.getEnabled(), ENABLED_KEY);
    }

    public void release() {
        equalizer.release();
    }
}
