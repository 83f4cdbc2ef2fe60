package unnamed;

import com.solteria.services.MediaPlayerService;

import java.util.TimerTask;

/** Asks the player service for the current song each time its timer runs (every 10 s). */
public class RadioCollectorTask extends TimerTask {

    private final MediaPlayerService service;

    public RadioCollectorTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.refreshCurrentSong();
    }
}
