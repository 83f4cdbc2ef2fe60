package unnamed;

import com.solteria.App;
import com.solteria.services.MediaPlayerService;

import java.util.TimerTask;

/**
 * Watches the audio service each time its timer runs (every second while a station plays): when
 * the connection to it is gone (unbound or a dead binder), it binds again, and the connection
 * plays the current station once more.
 */
public class AudioServiceTask extends TimerTask {

    private final App app;
    private final MediaPlayerService service;

    public AudioServiceTask(App app, MediaPlayerService service) {
        this.app = app;
        this.service = service;
    }

    @Override
    public void run() {
        if (!app.isPlaying()) {
            return;
        }
        try {
            service.isPlayerReady();
        } catch (Exception e) {
            ErrorReporter.warn("Audio service lost, binding again");
            service.bindAudioService();
        }
    }
}
