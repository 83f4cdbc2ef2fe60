package unnamed;

/** The stream operations a concrete player implements. */
public interface StreamPlayerListener {

    int getPlaybackState();

    String getCurrentUrl();

    void play(String streamUrl);

    void stop();
}
