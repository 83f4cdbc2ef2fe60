package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.solteria.Settings;
import com.solteria.model.Station;

/**
 * The part of a player that does not depend on the playback library: it picks the station's
 * stream, keeps the current title and the start time, and reports to its StreamListener.
 */
public abstract class BasePlayer implements StreamPlayerListener {

    private Context context;
    private StreamListener listener;
    private String title = "";
    private long startedAt = 0;

    public void attach(Context context) {
        this.context = context;
    }

    public void setListener(StreamListener listener) {
        this.listener = listener;
    }

    /** Forgets the previous stream's title and start time before the next stream plays. */
    public void reset() {
        title = "";
        startedAt = 0;
    }

    /** Plays the station's first stream that is not RTSP. */
    public void play(Station station) {
        play(Settings.url(station.getMP3Stream().getLink()));
    }

    /** Seconds since the stream started playing; 0 before that. */
    public int position() {
        return startedAt == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
    }

    /** The last "Artist - Title" the stream reported. */
    public String currentTitle() {
        return title;
    }

    protected void notifyReady() {
        listener.onStreamReady();
    }

    protected void notifyPlaying() {
        if (startedAt == 0) startedAt = SystemClock.elapsedRealtime();
        listener.onStreamStarted();
    }

    protected void notifyError() {
        listener.onStreamError();
    }

    protected void notifyTrack(String artist, String track) {
        title = artist + " - " + track;
        listener.onMetadata(artist, track);
    }
}
