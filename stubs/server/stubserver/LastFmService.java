package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Last.fm web API 2.0 (host ws.audioscrobbler.com): the form-posted calls of lastfm-java,
 * answered in Last.fm's XML. Users and passwords come from lastfm/users.txt ("name password" a
 * line), artist wiki texts from lastfm/artist/NAME.html. Now playing, scrobbles and loved tracks
 * are kept per user, so user.getRecentTracks and user.getLovedTracks list them afterwards.
 */
public final class LastFmService implements HttpHandler {

    /** One played or loved track. */
    public static final class Play {
        public final String artist;
        public final String track;
        public final long time;

        public Play(String artist, String track, long time) {
            this.artist = artist;
            this.track = track;
            this.time = time;
        }
    }

    /** Per user: the track now playing, the scrobbles and the loved tracks (newest first). */
    public static final Map<String, Play> nowPlaying = new HashMap<>();
    public static final Map<String, List<Play>> scrobbles = new HashMap<>();
    public static final Map<String, List<Play>> loved = new HashMap<>();

    /**
     * No api_key or api_sig is checked here. Last.fm rejects calls without a valid API key, and
     * signed calls without a matching signature.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String method = form.getOrDefault("method", "").toLowerCase();
        String answer;
        synchronized (LastFmService.class) {
            switch (method) {
                case "auth.getmobilesession": answer = mobileSession(form); break;
                case "track.getcorrection": answer = correction(form); break;
                case "track.getinfo": answer = trackInfo(form); break;
                case "artist.getinfo": answer = artistInfo(form); break;
                case "user.getrecenttracks": answer = recentTracks(form); break;
                case "user.getlovedtracks": answer = lovedTracks(form); break;
                case "track.updatenowplaying": case "track.scrobble": case "track.love":
                    answer = withSession(method, form); break;
                default: answer = error(3, "Invalid Method - No method with that name in this package");
            }
        }
        StubServer.send(exchange, answer.contains("status=\"ok\"") ? 200 : 400, "text/xml; charset=utf-8", answer);
    }

    private static String mobileSession(Map<String, String> form) throws IOException {
        String user = form.getOrDefault("username", "");
        String password = users().get(user.toLowerCase());
        if (password == null || !md5(user + md5(password)).equals(form.get("authToken"))) {
            return error(4, "Authentication Failed - You do not have permissions to access the service");
        }
        // The session key here is "sk-" plus the lowercased user name, which userOf reads back.
        // Last.fm hands out an opaque key instead.
        return ok("<session><name>" + x(user) + "</name><key>sk-" + x(user.toLowerCase()) + "</key><subscriber>0</subscriber></session>");
    }

    /** The artist as the data spell it (case aside); the title as sent. */
    private static String correction(Map<String, String> form) {
        String artist = spelling(form.getOrDefault("artist", ""));
        return ok("<corrections><correction index=\"0\" artistcorrected=\"" + (artist.equals(form.get("artist")) ? 0 : 1)
                + "\" trackcorrected=\"0\">" + track(artist, form.getOrDefault("track", ""), null, null) + "</correction></corrections>");
    }

    /**
     * Any artist and title are answered here, with only name, URL and artist. Last.fm fails with
     * error 6 for a track it does not know, and adds album, duration and counts.
     */
    private static String trackInfo(Map<String, String> form) {
        String artist = spelling(form.getOrDefault("artist", ""));
        return ok(track(artist, form.getOrDefault("track", ""), null, null));
    }

    private static String artistInfo(Map<String, String> form) throws IOException {
        String artist = spelling(form.getOrDefault("artist", ""));
        File wiki = new File(StubServer.DATA, "lastfm/artist/" + artist + ".html");
        if (!wiki.isFile()) {
            return error(6, "The artist you supplied could not be found");
        }
        String content = StubServer.read("lastfm/artist/" + artist + ".html").trim();
        // The listener and play counts and the bio's published date are fixed values here, not the
        // artist's real figures.
        return ok("<artist><name>" + x(artist) + "</name><url>https://www.last.fm/music/" + x(artist.replace(' ', '+'))
                + "</url><streamable>0</streamable><stats><listeners>1000</listeners><playcount>5000</playcount></stats>"
                + "<bio><published>Mon, 01 Jan 2018 10:00:00 +0000</published><summary>" + x(content.split("\n")[0])
                + "</summary><content>" + x(content) + "</content></bio></artist>");
    }

    private static String withSession(String method, Map<String, String> form) {
        String user = userOf(form.get("sk"));
        if (user == null) {
            return error(9, "Invalid session key - Please re-authenticate");
        }
        String artist = form.getOrDefault("artist", "");
        String track = form.getOrDefault("track", "");
        long now = System.currentTimeMillis() / 1000;
        switch (method) {
            case "track.updatenowplaying":
                nowPlaying.put(user, new Play(artist, track, now));
                return ok("<nowplaying>" + scrobbleResult(artist, track) + "</nowplaying>");
            case "track.scrobble":
                // A missing timestamp falls back to the current time here, while Last.fm requires
                // one for each scrobble.
                long time = Long.parseLong(form.getOrDefault("timestamp", String.valueOf(now)));
                scrobbles.computeIfAbsent(user, u -> new ArrayList<>()).add(0, new Play(artist, track, time));
                return ok("<scrobbles accepted=\"1\" ignored=\"0\"><scrobble>" + scrobbleResult(artist, track)
                        + "<timestamp>" + time + "</timestamp></scrobble></scrobbles>");
            default:
                List<Play> list = loved.computeIfAbsent(user, u -> new ArrayList<>());
                list.removeIf(play -> play.artist.equalsIgnoreCase(artist) && play.track.equalsIgnoreCase(track));
                list.add(0, new Play(artist, track, now));
                return ok("");
        }
    }

    /** The now playing track (page 1 only) before the scrobbles. */
    private static String recentTracks(Map<String, String> form) {
        // An unknown user gets an empty list here, where Last.fm answers error 6, user not found.
        String user = form.getOrDefault("user", "").toLowerCase();
        List<String> rows = new ArrayList<>();
        Play playing = nowPlaying.get(user);
        if (playing != null && page(form) == 1) {
            rows.add(track(playing.artist, playing.track, null, " nowplaying=\"true\""));
        }
        List<Play> plays = scrobbles.getOrDefault(user, new ArrayList<>());
        return ok(paged("recenttracks", form, plays, rows));
    }

    private static String lovedTracks(Map<String, String> form) {
        String user = form.getOrDefault("user", "").toLowerCase();
        return ok(paged("lovedtracks", form, loved.getOrDefault(user, new ArrayList<>()), new ArrayList<>()));
    }

    private static String paged(String element, Map<String, String> form, List<Play> plays, List<String> rows) {
        int limit = Integer.parseInt(form.getOrDefault("limit", "50"));
        int page = page(form);
        int totalPages = Math.max(1, (plays.size() + limit - 1) / limit);
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(plays.size(), page * limit); i++) {
            rows.add(track(plays.get(i).artist, plays.get(i).track, plays.get(i).time, ""));
        }
        return "<" + element + " user=\"" + x(form.getOrDefault("user", "")) + "\" page=\"" + page + "\" perPage=\"" + limit
                + "\" totalPages=\"" + totalPages + "\" total=\"" + plays.size() + "\">" + String.join("", rows) + "</" + element + ">";
    }

    private static int page(Map<String, String> form) {
        return Integer.parseInt(form.getOrDefault("page", "1"));
    }

    private static String track(String artist, String track, Long time, String attributes) {
        return "<track" + (attributes == null ? "" : attributes) + "><name>" + x(track) + "</name><url>https://www.last.fm/music/"
                + x(artist.replace(' ', '+')) + "/_/" + x(track.replace(' ', '+')) + "</url><artist><name>" + x(artist)
                + "</name></artist>" + (time == null ? "" : "<date uts=\"" + time + "\"></date>") + "</track>";
    }

    private static String scrobbleResult(String artist, String track) {
        return "<track corrected=\"0\">" + x(track) + "</track><artist corrected=\"0\">" + x(artist)
                + "</artist><album corrected=\"0\"></album><albumArtist corrected=\"0\"></albumArtist>"
                + "<ignoredMessage code=\"0\"></ignoredMessage>";
    }

    private static String spelling(String artist) {
        File[] known = new File(StubServer.DATA, "lastfm/artist").listFiles();
        for (File file : known == null ? new File[0] : known) {
            String name = file.getName().replaceFirst("\\.html$", "");
            if (name.equalsIgnoreCase(artist.trim())) {
                return name;
            }
        }
        return artist;
    }

    private static String userOf(String sessionKey) {
        if (sessionKey == null || !sessionKey.startsWith("sk-")) {
            return null;
        }
        try {
            String user = sessionKey.substring(3);
            return users().containsKey(user) ? user : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, String> users() throws IOException {
        Map<String, String> users = new HashMap<>();
        for (String line : StubServer.read("lastfm/users.txt").split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2) {
                users.put(parts[0].toLowerCase(), parts[1]);
            }
        }
        return users;
    }

    private static String ok(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">" + content + "</lfm>";
    }

    private static String error(int code, String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"failed\"><error code=\"" + code + "\">" + x(message) + "</error></lfm>";
    }

    private static String x(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
