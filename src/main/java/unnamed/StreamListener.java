package unnamed;

/** What a player reports to the audio service; BasePlayer's notify methods call these. */
public interface StreamListener {

    void onStreamError();

    void onStreamReady();

    void onMetadata(String artist, String title);

    void onStreamStarted();
}
