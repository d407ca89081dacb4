/*
 * Stand-in for the SoundCloud-style catalogue API and the ad network's remote-config call, which
 * can't be had here. It serves the data files beside it (data/), computing each answer:
 *   GET /users/{user}/playlists   the user's playlists          GET /playlists/{id}/tracks  a playlist's tracks
 *   GET /users/{user}/favorites   the user's favourite tracks   GET /tracks?q=text          tracks whose title or genre holds text
 *   GET /tracks/{id}/stream       the track's audio (WAV)       GET /artwork/{id}.png       a track's artwork
 *   GET /config?package=name      data/config.json
 * Catalogue calls without a client_id are refused (401). Start: java stubs/server/stub/StubServer.java [port] [data dir]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the tab-separated data files once, when the server is built, into in-memory maps keyed by
 * their first column, then answers every request on one loopback context by matching path segments
 * and building the JSON by hand. Unlike the real catalogue service, which serves each track's own
 * cover art, every artwork URL here returns the one shared artwork.png whatever the track id.
 */
public class StubServer {
    private final File dataDir;
    /** id -> {id, title, genre, duration ms}, from data/tracks.tsv. */
    private final Map<String, String[]> tracks = new LinkedHashMap<>();
    /** id -> {id, title, user, track ids}, from data/playlists.tsv. */
    private final Map<String, String[]> playlists = new LinkedHashMap<>();
    /** user -> favourite track ids, from data/favorites.tsv. */
    private final Map<String, String> favorites = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Stub server on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Serves dataDir on the loopback port (0 for any free one). */
    public static HttpServer start(int port, File dataDir) throws IOException {
        StubServer stub = new StubServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        read("tracks.tsv", tracks);
        read("playlists.tsv", playlists);
        Map<String, String[]> users = new LinkedHashMap<>();
        read("favorites.tsv", users);
        users.forEach((user, row) -> favorites.put(user, row[1]));
    }

    private void read(String name, Map<String, String[]> into) throws IOException {
        File file = new File(dataDir, name);
        if (!file.exists()) {
            return;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] row = line.split("\t");
                into.put(row[0], row);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] parts = path.substring(1).split("/");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        if (path.equals("/config")) {
            File config = new File(dataDir, "config.json");
            sendOrMissing(exchange, config.exists() ? Files.readAllBytes(config.toPath()) : null, "application/json");
        } else if (parts[0].equals("artwork")) {
            sendOrMissing(exchange, Files.readAllBytes(new File(dataDir, "artwork.png").toPath()), "image/png");
        } else if (!query.containsKey("client_id")) {
            send(exchange, 401, "application/json", "{\"error\":\"client_id required\"}".getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 3 && parts[0].equals("users") && parts[2].equals("playlists")) {
            StringBuilder json = new StringBuilder("[");
            for (String[] playlist : playlists.values()) {
                if (playlist[2].equals(parts[1])) {
                    json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(playlist[0]))
                            .append(",\"title\":").append(quote(playlist[1]))
                            .append(",\"track_count\":").append(playlist[3].split(",").length).append('}');
                }
            }
            sendJson(exchange, json.append(']').toString());
        } else if (parts.length == 3 && parts[0].equals("users") && parts[2].equals("favorites")) {
            sendOrMissing(exchange, favorites.containsKey(parts[1]) ? tracksJson(base, Arrays.asList(favorites.get(parts[1]).split(","))) : null, "application/json");
        } else if (parts.length == 3 && parts[0].equals("playlists") && parts[2].equals("tracks")) {
            sendOrMissing(exchange, playlists.containsKey(parts[1]) ? tracksJson(base, Arrays.asList(playlists.get(parts[1])[3].split(","))) : null, "application/json");
        } else if (path.equals("/tracks")) {
            String text = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            List<String> ids = new ArrayList<>();
            for (String[] track : tracks.values()) {
                if ((track[1] + "\n" + track[2]).toLowerCase(Locale.ROOT).contains(text)) {
                    ids.add(track[0]);
                }
            }
            sendJson(exchange, new String(tracksJson(base, ids), StandardCharsets.UTF_8));
        } else if (parts.length == 3 && parts[0].equals("tracks") && parts[2].equals("stream")) {
            sendOrMissing(exchange, tracks.containsKey(parts[1]) ? wav(Long.parseLong(tracks.get(parts[1])[3])) : null, "audio/wav");
        } else {
            sendOrMissing(exchange, null, null);
        }
    }

    private byte[] tracksJson(String base, List<String> ids) {
        StringBuilder json = new StringBuilder("[");
        for (String id : ids) {
            String[] track = tracks.get(id);
            if (track != null) {
                json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(id))
                        .append(",\"title\":").append(quote(track[1])).append(",\"genre\":").append(quote(track[2]))
                        .append(",\"duration\":").append(track[3])
                        .append(",\"artwork_url\":").append(quote(base + "artwork/" + id + ".png"))
                        .append(",\"stream_url\":").append(quote(base + "tracks/" + id + "/stream")).append('}');
            }
        }
        return json.append(']').toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A mono 8 kHz 8-bit WAV of silence, at most one second of the track's length. */
    private static byte[] wav(long durationMs) {
        int samples = (int) Math.min(8000, durationMs * 8);
        byte[] wav = new byte[44 + samples];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        Arrays.fill(wav, 44, wav.length, (byte) 128);
        return wav;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendOrMissing(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, body);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
