package unnamed;

/** The player states the player service (MediaPlayerService) handles. */
public interface PlayerStateListener {

    void onStreamOffline();

    void onPlayerReallyReady();

    void onStreamInfo(String paramString1, String paramString2);

    void onPlayerStarted();
}
