package md.ars.buildmancer;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Blocking JSON client for the brain's HTTP API. Call it off the server thread; thread
 *  hand-off back to the game lives with the callers. */
public final class BackendClient {
    private static final Gson GSON = new Gson();
    /**
     * One shared client for every call. This 30 s limit covers only connecting; each request also
     * gets its own 120 s timeout in postFor.
     */
    private static final HttpClient HTTP =
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

    private BackendClient() {}

    public static Dto.BuildResponse build(String utterance, int cx, int cz, int baseY,
                                          String style, Dto.Terrain terrain,
                                          Boolean clarify, String player) throws Exception {
        Dto.BuildRequest req = new Dto.BuildRequest(utterance, cx, cz, baseY, style, terrain);
        req.clarify = clarify; // null unless the caller opts into a clarifying question
        req.player = player;   // the requesting player's UUID
        return post("/build", GSON.toJson(req));
    }

    /** Place a saved prefab at <code>center</code>. */
    public static Dto.BuildResponse placePrefab(String prefabIntent, int[] center,
                                                String player) throws Exception {
        Dto.PrefabPlaceRequest req = new Dto.PrefabPlaceRequest(prefabIntent, center);
        req.player = player;
        return post("/prefab/place", GSON.toJson(req));
    }

    /** Upload one schematic file (base64) for the brain to learn from. BLOCKING — run off the
     *  server thread. */
    public static Dto.LearnResponse learn(String filename, String base64) throws Exception {
        // LearnRequest takes the base64 first and the file name second, the reverse of this
        // method's parameters.
        return postFor("/ingest", GSON.toJson(new Dto.LearnRequest(base64, filename)),
                Dto.LearnResponse.class);
    }

    private static Dto.BuildResponse post(String path, String json) throws Exception {
        return postFor(path, json, Dto.BuildResponse.class);
    }

    /** Cap on how much brain response we're willing to buffer, so an upstream that streams an
     *  unbounded body can't exhaust the Minecraft process's memory. Read incrementally via the
     *  input stream — never call readAllBytes/readString before this guard. */
    private static final long MAX_RESPONSE_BYTES = 32L * 1024 * 1024;

    /** POST {@code json} to {@code path} and parse the reply as {@code type}. Blocking; call off
     *  the server thread. */
    private static <T> T postFor(String path, String json, Class<T> type) throws Exception {
        HttpRequest.Builder b = HttpRequest
                .newBuilder(URI.create(BuildmancerConfig.backendUrl() + path))
                // Generous bound: it guards against a connection that goes dead rather than slow.
                .timeout(Duration.ofSeconds(120))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json));
        if (!BuildmancerConfig.token().isEmpty()) {
            b.header("Authorization", "Bearer " + BuildmancerConfig.token());
        }
        HttpResponse<InputStream> res =
                HTTP.send(b.build(), HttpResponse.BodyHandlers.ofInputStream());
        int sc = res.statusCode();
        // Bounded read — protects the client from a runaway/hostile response body.
        String body = readBounded(res.body());
        // A rejected token comes back as a plain 401/403 — tell the player to update Buildmancer
        // instead of surfacing a parser error.
        if (sc == 401 || sc == 403) {
            // This check runs after readBounded, so the body has already been drained and the
            // stream closed on this path too.
            throw new IllegalStateException("the brain rejected the request token (HTTP " + sc
                    + ") — your Buildmancer mod may be out of date; update it");
        }
        // A non-JSON body (e.g. an HTML error page) is reported by status, not by parser internals.
        T parsed;
        try {
            // Other non-2xx statuses are not rejected here. A JSON error body is parsed like a
            // success, and callers read its error field.
            parsed = GSON.fromJson(body, type);
        } catch (Exception je) {
            throw new IllegalStateException(
                    "brain returned HTTP " + sc + " (unreadable response)");
        }
        // Gson gives null rather than throwing for an empty body, so an empty 200 would otherwise
        // reach callers as a null result.
        if (parsed == null) {
            throw new IllegalStateException("brain returned HTTP " + sc + " (empty response)");
        }
        return parsed;
    }

    /** Read the full response body, but stop and fail the moment we've buffered more than
     *  {@link #MAX_RESPONSE_BYTES}. Always closes the stream. */
    private static String readBounded(InputStream in) throws Exception {
        try (InputStream s = in) {
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            long total = 0;
            int n;
            while ((n = s.read(chunk)) != -1) {
                total += n;
                // The total is checked before the write, so the buffer never holds more than 32
                // MiB (33,554,432 bytes).
                if (total > MAX_RESPONSE_BYTES) {
                    throw new IllegalStateException("brain response exceeded "
                            + (MAX_RESPONSE_BYTES / (1024 * 1024)) + " MB — refusing to buffer it");
                }
                buf.write(chunk, 0, n);
            }
            // Bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
            // 8 KiB chunks still decodes intact.
            return buf.toString(StandardCharsets.UTF_8);
        }
    }

}
