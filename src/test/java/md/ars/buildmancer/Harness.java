package md.ars.buildmancer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import brain.BrainStandIn;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/** A fresh stand-in server and world for each test, driven by console lines and ticks. The mod is
 *  loaded once per test JVM, as Main loads it; the brain stand-in runs on a free port. */
final class Harness {
    static final Path GAME_DIR;
    static final String FIRST_CONFIG;
    static final String BRAIN_URL;
    static final FakeBrain FAKE;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("buildmancer");
            Main.start(GAME_DIR);
            FIRST_CONFIG = Files.readString(GAME_DIR.resolve("config/buildmancer.properties"));
            BRAIN_URL = "http://127.0.0.1:" + BrainStandIn.start(0).getAddress().getPort();
            FAKE = new FakeBrain();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    final MinecraftServer server = Main.server();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private int seen;

    Harness() {
        server.out = new PrintStream(log, true, UTF_8);
        PlanApplier.clear();
        config("backend_url=" + BRAIN_URL + "\ntoken=\nops_per_tick=400\n");
    }

    void config(String properties) {
        try {
            Files.writeString(GAME_DIR.resolve("config/buildmancer.properties"), properties);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        BuildmancerConfig.load();
    }

    void line(String line) {
        Main.handle(server, line);
    }

    String output() {
        return log.toString(UTF_8);
    }

    /** Ticks until the output after the last awaited text holds {@code text}. */
    void await(String text, int seconds) {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (true) {
            int at = output().indexOf(text, seen);
            if (at >= 0) {
                seen = at + text.length();
                return;
            }
            if (System.nanoTime() > end) fail("no \"" + text + "\" in:\n" + output().substring(seen));
            server.tick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void await(String text) {
        await(text, 10);
    }

    /** What the console's {@code count} prints for the box. */
    String count(int x1, int y1, int z1, int x2, int y2, int z2) {
        int from = output().length();
        line("count " + x1 + " " + y1 + " " + z1 + " " + x2 + " " + y2 + " " + z2);
        return output().substring(from).trim();
    }

    /** A brain for answers the stand-in never gives: every path gets {@code status} and
     *  {@code reply}; the last request is kept. */
    static final class FakeBrain {
        final String url;
        volatile int status = 200;
        volatile String reply = "{}";
        volatile String authorization, request;

        FakeBrain() throws Exception {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> {
                authorization = ex.getRequestHeaders().getFirst("Authorization");
                request = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                byte[] body = reply.getBytes(UTF_8);
                ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                try (var out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
            url = "http://127.0.0.1:" + http.getAddress().getPort();
        }

        /** A plan of {@code n} stone setblocks along x from 0, at height y. */
        static String setblocks(int n, int y) {
            StringBuilder ops = new StringBuilder();
            for (int x = 0; x < n; x++)
                ops.append(x == 0 ? "" : ",").append("{\"op\":\"set\",\"at\":[").append(x).append(',').append(y)
                        .append(",0],\"block\":\"stone\"}");
            return "{\"plan\":{\"ops\":[" + ops + "]}}";
        }
    }
}
