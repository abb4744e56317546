// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7471;

/** The console dedicated server: {@code Main [game dir]}. Loads the mods on the classpath, ticks
 *  20 times a second and takes console lines (see the README). */
public final class Main {
    private Main() {}

    private static volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "."));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String l = line;
                    server.execute(() -> handle(server, l));
                }
            } catch (Exception ignored) {
            }
            server.execute(() -> running = false);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            server.tick();
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
        stop(server);
    }

    /** Makes the config dir, loads each fabric.mod.json's {@code main} entrypoints and calls
     *  {@code onInitialize()}, then makes the server. */
    public static MinecraftServer start(Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        FabricLoader.setInstance(new FabricLoader(gameDir.toAbsolutePath()));
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject entrypoints;
            try (var in = url.openStream()) {
                entrypoints = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("entrypoints");
            }
            if (entrypoints == null || !entrypoints.has("main")) continue;
            // Each main entry is taken as a class name with a no-argument constructor; Fabric
            // Loader also accepts method or field references and objects naming a language
            // adapter, and finds mods in the mods folder as well as on the classpath.
            for (JsonElement entry : entrypoints.getAsJsonArray("main"))
                ((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        return server();
    }

    /** A new server, its dispatcher handed to the command callbacks. */
    public static MinecraftServer server() {
        MinecraftServer server = new MinecraftServer();
        // The registry access and environment arguments that Fabric API passes are null here.
        for (var callback : CommandRegistrationCallback.EVENT.listeners())
            callback.register(server.method_3734().dispatcher(), null, null);
        return server;
    }

    /** The server stopping hook. */
    public static void stop(MinecraftServer server) {
        for (var listener : ServerLifecycleEvents.SERVER_STOPPING.listeners()) listener.onServerStopping(server);
        server.print("Stopping the server");
    }

    /** One console line, on the server thread. */
    public static void handle(MinecraftServer server, String line) {
        String[] w = line.trim().split(" +");
        String rest = line.trim().substring(w[0].length()).trim();
        if (w[0].isEmpty()) return;
        if (w[0].startsWith("/")) {
            server.method_3734().method_44252(server.console(), line.trim());
        } else if (w[0].equals("join") && w.length >= 2) {
            server.players.put(w[1], new class_3222(server, w[1], w.length > 2 && w[2].equals("op") ? 2 : 0));
            server.print(w[1] + " joined the game");
        } else if (w[0].equals("leave") && w.length == 2 && server.players.containsKey(w[1])) {
            class_3222 player = server.players.remove(w[1]);
            for (var listener : ServerPlayConnectionEvents.DISCONNECT.listeners())
                listener.onPlayDisconnect(new class_3244(player), server);
            server.print(w[1] + " left the game");
        } else if (w[0].equals("count") && line.trim().matches("count( -?\\d+){6}")) {
            count(server, w);
        } else if (w[0].equals("stop")) {
            running = false;
        } else if (server.players.containsKey(w[0]) && !rest.isEmpty()) {
            class_3222 player = server.players.get(w[0]);
            if (rest.startsWith("/")) {
                server.method_3734().method_44252(player.source(), rest);
                return;
            }
            boolean allowed = true;
            for (var listener : ServerMessageEvents.ALLOW_CHAT_MESSAGE.listeners())
                allowed &= listener.allowChatMessage(new class_7471(rest), player, null);
            if (allowed) server.print("<" + w[0] + "> " + rest);
        } else {
            server.print("Unknown console line: " + line);
        }
    }

    /** Prints each non-air block id in the box with its count, or {@code nothing}. */
    private static void count(MinecraftServer server, String[] w) {
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(w[i + 1]);
        Map<String, Integer> counts = new TreeMap<>();
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++)
            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++)
                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++)
                    counts.merge(server.world.block(x, y, z), 1, Integer::sum);
        counts.remove("minecraft:air");
        if (counts.isEmpty()) server.print("nothing");
        counts.forEach((id, n) -> server.print(id + " " + n));
    }
}
