package stubserver;

/** Registers each stand-in service with the server, under the host name the app uses for it. */
final class Services {

    static void register(StubServer server) {
        server.host("ws.audioscrobbler.com", new LastFmService());
        server.host("www.googleapis.com", new YouTubeService());
        StreamService.register(server);
        NowPlayingService.register(server);
        GeniusService.register(server);
        server.host("contact.example", new ContactService());
        StationDataService.register(server);
    }
}
