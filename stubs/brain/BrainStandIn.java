// Stand-in for the brain, Buildmancer's outside AI build planner (it can't be had here): a plain
// HTTP server on 127.0.0.1 whose every reply is computed from the request, using the mod's own Dto
// classes. Start it with the port as its argument.
package brain;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import md.ars.buildmancer.Dto;

public final class BrainStandIn {
    private static final Gson GSON = new Gson();
    private static final List<String> MATERIALS =
            List.of("stone", "cobblestone", "oak_planks", "bricks", "sandstone", "glass");
    private static final Pattern MATERIAL = Pattern.compile("\\b(" + String.join("|", MATERIALS) + ")\\b");
    private static final Pattern NUMBER = Pattern.compile("\\b\\d+\\b");

    /** Learned prefabs: lower-case name to side length. */
    private final Map<String, Integer> prefabs = new HashMap<>();
    private int lessons;

    private BrainStandIn() {}

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("Brain stand-in listening on http://127.0.0.1:" + args[0]);
    }

    /** Starts the server; requests are handled one at a time. */
    public static HttpServer start(int port) throws Exception {
        BrainStandIn brain = new BrainStandIn();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/build", ex -> brain.reply(ex, brain.build(read(ex, Dto.BuildRequest.class))));
        http.createContext("/prefab/place", ex -> brain.reply(ex, brain.place(read(ex, Dto.PrefabPlaceRequest.class))));
        http.createContext("/ingest", ex -> brain.reply(ex, brain.ingest(read(ex, Dto.LearnRequest.class))));
        http.start();
        return http;
    }

    private static <T> T read(HttpExchange ex, Class<T> type) throws java.io.IOException {
        return GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), type);
    }

    private void reply(HttpExchange ex, Object body) throws java.io.IOException {
        byte[] json = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, json.length);
        try (var out = ex.getResponseBody()) {
            out.write(json);
        }
    }

    /** A hollow box of the last named material and the last number as its size. */
    private Dto.BuildResponse build(Dto.BuildRequest req) {
        int[] h = req.terrain == null ? new int[0] : req.terrain.heights;
        System.out.println("/build \"" + req.message + "\" terrain w=" + (req.terrain == null ? 0 : req.terrain.w)
                + " low=" + java.util.Arrays.stream(h).min().orElse(0) + " high=" + java.util.Arrays.stream(h).max().orElse(0));
        String material = last(MATERIAL.matcher(req.message.toLowerCase()));
        String number = last(NUMBER.matcher(req.message));
        int size = number == null ? 5 : (int) Math.min(999, Double.parseDouble(number));
        Dto.BuildResponse r = new Dto.BuildResponse();
        if (Boolean.TRUE.equals(req.clarify) && material == null) {
            r.clarify = new Dto.Clarify();
            r.clarify.question = "Which material?";
            r.clarify.options = MATERIALS;
            return r;
        }
        if (size < 3 || size > 32) {
            r.error = "I can only build sizes 3 to 32.";
            return r;
        }
        String block = "minecraft:" + (material == null ? "cobblestone" : material);
        int x0 = req.cx - size / 2, z0 = req.cz - size / 2, y0 = req.groundY;
        int x1 = x0 + size - 1, y1 = y0 + size - 1, z1 = z0 + size - 1;
        List<Dto.Op> ops = new ArrayList<>();
        ops.add(fill(x0, y0, z0, x1, y1, z1, block));
        ops.add(fill(x0 + 1, y0 + 1, z0 + 1, x1 - 1, y1 - 1, z1 - 1, "minecraft:air"));
        Dto.Op lantern = new Dto.Op();
        lantern.op = "set";
        lantern.at = new int[] { req.cx, y1 + 1, req.cz };
        lantern.block = "minecraft:lantern";
        ops.add(lantern);
        long inside = (long) (size - 2) * (size - 2) * (size - 2);
        r.plan = plan(ops, new int[] { x0, y0, z0, x1, y1 + 1, z1 }, (long) size * size * size - inside + 1);
        r.chat = "Built a hollow " + block.substring(10) + " box, " + size + " wide, with a lantern on top.";
        return r;
    }

    /** Remembers a prefab under the file's name, its side from the file's size. */
    private Dto.LearnResponse ingest(Dto.LearnRequest req) {
        System.out.println("/ingest " + req.filename);
        Dto.LearnResponse r = new Dto.LearnResponse();
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(req.file == null ? "" : req.file);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0 || req.filename == null) {
            r.error = "the file was empty or not base64";
            return r;
        }
        String name = req.filename.replaceFirst("\\.[^.]*$", "").toLowerCase();
        prefabs.put(name, (int) Math.max(1, Math.min(16, Math.round(Math.cbrt(bytes.length)))));
        lessons++;
        r.ok = true;
        r.learned_styles = List.of();
        r.learned_count = 1;
        r.counts = new Dto.Counts();
        r.counts.lessons = lessons;
        r.counts.prefabs = prefabs.size();
        return r;
    }

    /** A solid oak_planks cube of a learned prefab's side. */
    private Dto.BuildResponse place(Dto.PrefabPlaceRequest req) {
        String intent = req.intent == null ? "" : req.intent.trim();
        System.out.println("/prefab/place \"" + intent + "\"");
        Dto.BuildResponse r = new Dto.BuildResponse();
        Integer side = prefabs.get(intent.toLowerCase());
        if (side == null) {
            r.error = "No prefab called \"" + intent + "\" — /bm learn one first.";
            return r;
        }
        int x0 = req.center[0] - side / 2, y0 = req.center[1], z0 = req.center[2] - side / 2;
        int[] b = { x0, y0, z0, x0 + side - 1, y0 + side - 1, z0 + side - 1 };
        r.plan = plan(List.of(fill(b[0], b[1], b[2], b[3], b[4], b[5], "minecraft:oak_planks")), b, (long) side * side * side);
        r.chat = "Placed " + intent + ", " + side + " wide.";
        return r;
    }

    private static String last(Matcher m) {
        String found = null;
        while (m.find()) found = m.group();
        return found;
    }

    private static Dto.Op fill(int x0, int y0, int z0, int x1, int y1, int z1, String block) {
        Dto.Op o = new Dto.Op();
        o.op = "fill";
        o.from = new int[] { x0, y0, z0 };
        o.to = new int[] { x1, y1, z1 };
        o.block = block;
        return o;
    }

    private static Dto.Plan plan(List<Dto.Op> ops, int[] bounds, long blocks) {
        Dto.Plan p = new Dto.Plan();
        p.ops = ops;
        p.bounds = bounds;
        p.blocks = blocks;
        p.tp = (bounds[0] + bounds[3]) / 2 + " " + (bounds[4] + 1) + " " + (bounds[2] + bounds[5]) / 2;
        return p;
    }
}
