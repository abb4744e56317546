package md.ars.buildmancer;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** {@code /bm <request>} (and its alias {@code /buildmancer}): sample the player's surroundings,
 *  hand the request to the brain off the server thread, and apply the returned plan back on the
 *  server thread. Also {@code /bm place}, {@code /bm learn} and {@code /bm edit}. */
public final class BuildmancerCommand {
    private BuildmancerCommand() {}

    /** Outer net for command bodies: any uncaught failure is logged and becomes one chat line
     *  instead of a silent failure. */
    private static int guarded(class_2168 source, Supplier<Integer> body) {
        try {
            return body.get();
        } catch (Throwable e) {
            BuildmancerMod.LOG.error("[bob] command failed", e);
            // The exception's toString includes its class name, which the player sees.
            source.method_9213(class_2561.method_43470("§cBuildmancer hit an internal error: " + e
                    + " (your world is fine)"));
            return 0;
        }
    }

    /** Who's been asked a clarifying question and not yet answered, keyed by player. While one is
     *  pending, that player's NEXT chat line is their answer — it's consumed and folded into the
     *  build. The timeout clears it otherwise. */
    private static final java.util.Map<java.util.UUID, Pending> PENDING =
            new java.util.concurrent.ConcurrentHashMap<>();

    private static final class Pending {
        final class_2168 source;
        final class_3218 level;
        final String request;
        final int cx, cz, groundY;
        final Dto.Terrain terrain;
        final List<String> options; // the options the brain offered, in display order; null = open-ended
        final AtomicBoolean claimed = new AtomicBoolean(false); // someone answered OR the timeout fired
        Pending(class_2168 source, class_3218 level, String request, int cx, int cz, int groundY,
                Dto.Terrain terrain, List<String> options) {
            this.source = source; this.level = level; this.request = request;
            this.cx = cx; this.cz = cz; this.groundY = groundY; this.terrain = terrain;
            this.options = options;
        }
    }

    /** Registers {@code /bm} and its {@code /buildmancer} alias, both permission-gated. */
    public static void register(CommandDispatcher<class_2168> d) {
        // Brigadier tries literal children before the greedy argument. So "/bm place …", "/bm
        // learn …" and "/bm edit …" never reach the plain request branch.
        var bm = d.register(class_2170.method_9247("bm")
                .requires(class_2170.method_71774(class_2170.field_31839))
                // /bm place <thing> — place a saved prefab; /bm <other words> — a fresh build.
                .then(class_2170.method_9247("place")
                        .then(class_2170.method_9244("what", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                                .executes(c -> guarded(c.getSource(), () -> run(c.getSource(),
                                        com.mojang.brigadier.arguments.StringArgumentType.getString(c, "what"), true)))))
                // /bm learn <file> — send a schematic to the brain to learn from.
                // <file> resolves against .minecraft/schematics/ and the other search roots.
                .then(class_2170.method_9247("learn")
                        .then(class_2170.method_9244("file", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                                .executes(c -> learn(c.getSource(),
                                        com.mojang.brigadier.arguments.StringArgumentType.getString(c, "file")))))
                // /bm edit <change> — rework the player's last build: clear its old bounds and
                // rebuild from the original request with the change appended.
                .then(class_2170.method_9247("edit")
                        .then(class_2170.method_9244("change", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                                .executes(c -> guarded(c.getSource(), () -> refine(c.getSource(),
                                        com.mojang.brigadier.arguments.StringArgumentType.getString(c, "change"))))))
                .then(class_2170.method_9244("request", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                        .executes(c -> guarded(c.getSource(), () -> run(c.getSource(),
                        com.mojang.brigadier.arguments.StringArgumentType.getString(c, "request"), false))))
                // Bare /bm (no request) is not an error — it prints a usage line.
                .executes(c -> {
                    c.getSource().method_9226(() -> class_2561.method_43470(
                            "§aBuildmancer§7 — §f/bm <what to build>§7 · §f/bm place <thing>§7 · "
                            + "§f/bm learn <file>§7 · §f/bm edit <change>"), false);
                    return 1;
                }));
        // /buildmancer redirects to /bm so it works and tab-completes the same way.
        d.register(class_2170.method_9247("buildmancer")
                .requires(class_2170.method_71774(class_2170.field_31839))
                .redirect(bm));
    }

    /** Largest file we'll read and send; checked before reading any bytes. */
    private static final long MAX_SCHEM_BYTES = 16L * 1024 * 1024;
    /** File names with one of the schematic extensions we can learn from. */
    private static final java.util.regex.Pattern SCHEM_EXT =
            java.util.regex.Pattern.compile("(?i).*\\.(schem|schematic|litematic|nbt)$");

    /** Resolve a /bm learn file argument to a real schematic. Containment is structural
     *  (normalize + startsWith per search root, not a string check), so a hostile {@code ../}
     *  can't escape the three roots (.minecraft/schematics/, .minecraft/, and WorldEdit's own
     *  schematics dir). Searches all three; a bare name also tries each known extension, an
     *  explicit one is tried as-is. */
    private static java.nio.file.Path resolveSchem(String arg) {
        try {
            String name = arg.trim();
            java.nio.file.Path base = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir();
            var roots = new java.nio.file.Path[] { base.resolve("schematics"), base,
                    base.resolve("config").resolve("worldedit").resolve("schematics") };
            // The name is tried as-is first; the extension check on the result means only
            // schematic files ever resolve.
            boolean hasExt = SCHEM_EXT.matcher(name).matches();
            // Roots are searched in order, and the first hit wins. A name in schematics/ shadows
            // the same name in the game dir or WorldEdit's dir.
            for (var root : roots) {
                // The root is normalized the same way contained() normalizes its result, so
                // startsWith compares like with like.
                var r = root.toAbsolutePath().normalize();
                var p = contained(r, name);
                // Even an exact match must carry a schematic extension. For example, "options.txt"
                // exists under the game dir but is rejected.
                if (p != null && java.nio.file.Files.isRegularFile(p) && SCHEM_EXT.matcher(p.toString()).matches())
                    return p;
                // For a bare name, .litematic is tried first: "house" picks house.litematic over
                // house.schem in the same root. An earlier root with any extension beats a later
                // root.
                if (!hasExt) for (var ext : new String[] { ".litematic", ".schem", ".schematic", ".nbt" }) {
                    var pe = contained(r, name + ext);
                    if (pe != null && java.nio.file.Files.isRegularFile(pe)) return pe;
                }
            }
            // Not found and any resolution exception both come back as null.
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /** {@code root.resolve(name)} normalized and only if it still lies under {@code root}. */
    private static java.nio.file.Path contained(java.nio.file.Path root, String name) {
        try {
            var p = root.resolve(name).toAbsolutePath().normalize();
            // Path.startsWith compares whole name elements, so "/game/schematicsX" does not count
            // as under "/game/schematics".
            return p.startsWith(root) ? p : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** {@code /bm learn <file>}: resolve the schematic, gate its size, and hand it to the brain.
     *  Reading + base64 + the upload run on a virtual thread so a large blocking POST doesn't
     *  stall the server; chat feedback marshals back to the server thread. */
    private static int learn(class_2168 source, String fileArg) {
        var path = resolveSchem(fileArg);
        if (path == null) {
            source.method_9213(class_2561.method_43470("Buildmancer: couldn't find \"" + fileArg
                    + "\". Put a .schem/.schematic/.litematic/.nbt in .minecraft/schematics/ "
                    + "and pass just the file name."));
            return 0;
        }
        var server = source.method_9211();
        source.method_9226(() -> class_2561.method_43470("§b\u2726 Studying " + path.getFileName() + "\u2026"), false);
        Thread.ofVirtual().name("bm-learn").start(() -> {
            try {
                // Size is checked before readAllBytes, so an oversized file is never loaded. The
                // MB figure truncates: a 16.5 MiB file reports "16 MB".
                long size = java.nio.file.Files.size(path);
                if (size > MAX_SCHEM_BYTES) {
                    server.execute(() -> source.method_9213(class_2561.method_43470(
                            "Buildmancer: that file is " + (size / 1024 / 1024) + " MB — the limit is 16 MB.")));
                    return;
                }
                // The base64 text is about 4/3 of the file: a 16 MiB file becomes roughly 21.3 MiB
                // of request body.
                String b64 = java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(path));
                var r = BackendClient.learn(path.getFileName().toString(), b64);
                // Chat output is marshalled back to the server thread; this block only reads r.
                server.execute(() -> {
                    if (r == null || r.error != null) {
                        source.method_9213(class_2561.method_43470("Buildmancer: learning failed — "
                                + (r == null ? "no response" : r.error)));
                        return;
                    }
                    String styles = r.learned_styles == null || r.learned_styles.isEmpty()
                            ? "it as a prefab" : "style \"" + String.join("\", \"", r.learned_styles) + "\"";
                    String tally = r.counts != null
                            ? " (" + r.counts.styles + " styles, " + r.counts.prefabs + " prefabs now)" : "";
                    source.method_9226(() -> class_2561.method_43470("§a\u2726 Learned " + styles + tally
                            + ". Try §f/bm a house in the style of "
                            + path.getFileName().toString().replaceAll("(?i)\\.(schem|schematic|litematic)$", "")),
                            false);
                });
            } catch (Throwable t) {
                server.execute(() -> source.method_9213(class_2561.method_43470(
                        "§cBuildmancer couldn't learn that — " + t.getMessage()
                        + "  (brain: " + BuildmancerConfig.backendUrl() + ")")));
            }
        });
        return 1;
    }

    /** {@code prefab} = {@code /bm place}: place a saved prefab. Otherwise it's a fresh build
     *  that carries a terrain probe and opts into a clarifying question. */
    private static int run(class_2168 source, String request, boolean prefab) {
        final class_3222 player;
        try {
            // This throws when the source isn't a player, which the catch turns into a usage hint.
            player = source.method_9207();   // our anchor is derived from the player's position
        } catch (Exception notAPlayer) {
            source.method_9213(class_2561.method_43470("Run /bm as a player, in the world you want to build in."));
            return 0;
        }
        class_3218 level = source.method_9225();

        // The anchor is ONE point: 8 blocks along where the player is looking, ground-snapped.
        net.minecraft.class_243 look = player.method_5828(1.0f);
        // The anchor is rounded to whole blocks. For example, position 100.4 plus look component
        // 1.0 × 8 gives 108.4, which rounds to 108.
        int cx = (int) Math.round(player.method_23317() + look.field_1352 * 8);
        int cz = (int) Math.round(player.method_23321() + look.field_1350 * 8);
        // The search for ground starts from the player's rounded Y.
        int groundY = Perception.groundY(level, cx, (int) Math.round(player.method_23318()), cz);

        // Terrain probe rides every fresh build; a failed probe never blocks the request.
        Dto.Terrain terrainProbe = null;
        if (!prefab) {
            try {
                Perception.Terrain t = Perception.terrain(level, cx, cz, 40, 2);
                terrainProbe = new Dto.Terrain(t.x0, t.z0, t.stride, t.w, t.heights);
            } catch (Throwable t) {
                BuildmancerMod.LOG.warn("[bob] terrain probe failed — building without it", t);
            }
        }
        // A fresh build opts into a clarifying question; a prefab placement doesn't.
        dispatch(source, player, level, request, cx, cz, groundY, terrainProbe, prefab, !prefab, null);
        return 1;
    }

    /** Send the request to the brain off the server thread and apply its answer on the server
     *  thread. {@code clearFirst} bounds, if given, are cleared before the new plan. */
    private static void dispatch(class_2168 source, class_3222 player, class_3218 level,
                                 String request, int cx, int cz, int groundY,
                                 Dto.Terrain terrain, boolean prefab, boolean clarifyOptIn,
                                 int[] clearFirst) {
        source.method_9226(() -> class_2561.method_43470("\u00a7b\u2726 Thinking\u2026"), false);
        // "Still working" heartbeat in the ACTION BAR while the brain thinks. Runs on a virtual
        // thread and marshals each overlay to the server thread; stops once the brain answers.
        AtomicBoolean done = new AtomicBoolean(false);
        // The overlay is refreshed every 1.5 s. The inner done check drops a refresh queued just
        // before the answer, so it can't overwrite "Placing your build".
        Thread.ofVirtual().name("bob-status").start(() -> {
            try {
                while (!done.get()) {
                    level.method_8503().execute(() -> {
                        if (!done.get()) player.method_7353(class_2561.method_43470(
                                "\u00a7b\u2726 Conjuring your build\u2026 \u00a77\u23f3"), true);
                    });
                    Thread.sleep(1500);
                }
            } catch (Throwable ignored) {} // the heartbeat is best-effort
        });
        Thread.ofVirtual().name("bm-request").start(() -> {
            try {
                String playerUuid = player.method_5667().toString();
                // Both paths anchor one block above the ground. Prefab centers go as {x, y, z};
                // for ground at 64, that is y = 65.
                Dto.BuildResponse r = prefab
                        ? BackendClient.placePrefab(request, new int[] { cx, groundY + 1, cz }, playerUuid)
                        : BackendClient.build(request, cx, cz, groundY + 1, null, terrain,
                                clarifyOptIn ? Boolean.TRUE : null, playerUuid);
                // This is set only once the call returns. The failure path sets it separately
                // below.
                done.set(true); // brain answered — stop the heartbeat

                // A clarify reply is a question, not a build: ask it and wait for the player's answer.
                if (r != null && r.clarify != null && r.clarify.question != null) {
                    level.method_8503().execute(() -> askClarify(source, player, level, request, cx, cz, groundY, terrain, r.clarify));
                    return;
                }

                // No plan means nothing to build: report the brain's error, or a generic line.
                if (r == null || r.plan == null || r.plan.ops == null || r.plan.ops.isEmpty()) {
                    String msg = (r != null && r.error != null) ? r.error : "I couldn't make a plan for that.";
                    level.method_8503().execute(() -> source.method_9213(class_2561.method_43470("Buildmancer: " + msg)));
                    return;
                }
                level.method_8503().execute(() -> {
                    // Without a teleport target from the plan, go just above the anchor.
                    String tp = r.plan.tp != null ? r.plan.tp : (cx + " " + (groundY + 3) + " " + cz);
                    // /bm edit clears the old build's bounds first, in the same enqueue as the new plan.
                    List<Dto.Op> ops = r.plan.ops;
                    if (clearFirst != null) {
                        // The clear fills go ahead of the new ops in the single list handed to
                        // enqueue, so the old bounds are emptied before the new blocks are placed.
                        List<Dto.Op> merged = new java.util.ArrayList<>(clearOps(clearFirst));
                        merged.addAll(ops);
                        ops = merged;
                    }
                    PlanApplier.enqueue(level, source, ops, "/tp @s " + tp);
                    player.method_7353(class_2561.method_43470("\u00a7a\u2726 Placing your build\u2026"), true);
                    if (r.chat != null) source.method_9226(() -> class_2561.method_43470("\u00a7b" + r.chat), false);
                    // Remember non-prefab builds that carry bounds, for /bm edit.
                    if (!prefab && r.plan.bounds != null && r.plan.bounds.length >= 6)
                        LAST.put(player.method_5667(), new LastBuild(request, level.method_27983(), cx, cz, groundY, terrain, r.plan.bounds));
                });
            } catch (Throwable t) {
                done.set(true); // stop the heartbeat on the failure path too
                level.method_8503().execute(() -> source.method_9213(class_2561.method_43470(
                        "§cBuildmancer couldn't reach the brain (" + BuildmancerConfig.backendUrl() + "): " + t.getMessage())));
            }
        });
    }

    /** Print the brain's question + numbered options, and remember who's pending so that
     *  player's next chat line is their answer; auto-proceed after a timeout. Runs on the server
     *  thread. */
    private static void askClarify(class_2168 source, class_3222 player, class_3218 level,
                                   String request, int cx, int cz, int groundY, Dto.Terrain terrain, Dto.Clarify c) {
        source.method_9226(() -> class_2561.method_43470("§e\u2726 One quick question: §f" + c.question), false);
        if (c.options != null && !c.options.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.options.size(); i++)
                sb.append("§b").append(i + 1).append(")§f ").append(c.options.get(i)).append("   ");
            String opts = sb.toString();
            source.method_9226(() -> class_2561.method_43470(opts), false);
        }
        source.method_9226(() -> class_2561.method_43470(
                "§7Type a number or your own answer in chat (or wait \u2014 it'll just build something)."), false);

        // The options are kept so a numeric answer can be mapped back to its label.
        Pending pending = new Pending(source, level, request, cx, cz, groundY, terrain, c.options);
        java.util.UUID id = player.method_5667();
        // This replaces any earlier pending question for the same player.
        PENDING.put(id, pending);

        // If no one answers in time, build anyway rather than leaving the request hanging. The
        // claimed-CAS makes this a no-op if the player already answered.
        Thread.ofVirtual().name("bob-clarify-timeout").start(() -> {
            // The player has 15 s to answer.
            try { Thread.sleep(15_000); } catch (InterruptedException ie) { return; }
            // Exactly one of this timeout and onChat wins the CAS; the loser does nothing.
            if (pending.claimed.compareAndSet(false, true)) {
                // The two-argument remove drops only this entry, never a newer question stored
                // under the same id.
                PENDING.remove(id, pending);
                level.method_8503().execute(() -> {
                    player.method_7353(class_2561.method_43470("§7No answer \u2014 building something anyway."), false);
                    // clarifyOptIn is false, so the brain cannot ask a second question for the
                    // same request.
                    dispatch(source, player, level, request, cx, cz, groundY, terrain, false, false, null);
                });
            }
        });
    }

    /** Called for each chat line. Returns false to CONSUME a clarify answer (never broadcast it);
     *  true leaves the chat line alone. */
    public static boolean onChat(class_3222 sender, String message) {
        // Lookup is by the sender's UUID, so only the asked player's chat can be consumed.
        Pending p = PENDING.get(sender.method_5667()); // only the player who was asked
        if (p == null) return true; // not a clarify reply — leave the chat alone
        if (!p.claimed.compareAndSet(false, true)) return true; // timeout already won the race
        PENDING.remove(sender.method_5667(), p);
        String answer = message == null ? "" : message.trim();
        // A bare number that maps to an offered option stands for that option's label.
        // Non-numeric answers (their own words) pass through untouched.
        try {
            int n = Integer.parseInt(answer);
            // With three options, "2" becomes the second label. "0", "7", or any number with no
            // options stays literal text.
            if (p.options != null && n >= 1 && n <= p.options.size()) answer = p.options.get(n - 1);
        } catch (NumberFormatException ignored) { }
        final String chosen = answer;
        // If no server is found, the line is still consumed but nothing is built.
        MinecraftServer server = p.level.method_8503();
        // Fold the answer into ONE restated request, carrying the original anchor and terrain.
        if (server != null) {
            server.execute(() -> {
                sender.method_7353(class_2561.method_43470("§b\u2726 Got it \u2014 \"" + chosen + "\"."), false);
                // The answer is appended as a sentence, e.g. "a tower" + ". " + "stone" gives "a
                // tower. stone". Clarify stays off.
                dispatch(p.source, sender, p.level, p.request + ". " + chosen, p.cx, p.cz, p.groundY, p.terrain, false, false, null);
            });
        }
        return false; // consumed — the answer doesn't go to chat
    }

    // ---- /bm edit -------------------------------------------------------------------------

    /** The player's last build, remembered so {@code /bm edit} can rework it. Kept in memory
     *  only. */
    private static final class LastBuild {
        final String request;
        final net.minecraft.class_5321<net.minecraft.class_1937> world;
        final int cx, cz, groundY;
        final Dto.Terrain terrain;
        final int[] bounds;
        LastBuild(String request, net.minecraft.class_5321<net.minecraft.class_1937> world,
                  int cx, int cz, int groundY, Dto.Terrain terrain, int[] bounds) {
            this.request = request; this.world = world; this.cx = cx; this.cz = cz;
            this.groundY = groundY; this.terrain = terrain; this.bounds = bounds;
        }
    }

    private static final java.util.Map<java.util.UUID, LastBuild> LAST =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** Drops the player's remembered build. */
    public static void forget(java.util.UUID player) {
        LAST.remove(player);
    }

    /** {@code /bm edit <change>}: rework the player's LAST build — clear its old bounds and
     *  rebuild from the original request plus the change. Without a remembered build in this
     *  world the player gets a nudge instead. */
    private static int refine(class_2168 source, String change) {
        final class_3222 player;
        try { player = source.method_9207(); }
        catch (Exception notAPlayer) {
            source.method_9213(class_2561.method_43470("Run /bm edit as a player."));
            return 0;
        }
        LastBuild lb = LAST.get(player.method_5667());
        if (lb == null) {
            source.method_9213(class_2561.method_43470(
                    "§eNothing to edit yet \u2014 run §f/bm <something>§e first."));
            return 0;
        }
        class_3218 level = source.method_9225();
        // Bounds are absolute coordinates, so editing from another dimension would clear the wrong
        // blocks.
        if (!level.method_27983().equals(lb.world)) {
            source.method_9213(class_2561.method_43470(
                    "§eThat build is in another world \u2014 go back to it to edit it."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("§b\u2726 Reworking your build: §f" + change), false);
        // Same anchor and terrain as the original build; its old bounds are cleared before the
        // new plan lands.
        dispatch(source, player, level, lb.request + ". " + change, lb.cx, lb.cz, lb.groundY, lb.terrain, false, false, lb.bounds);
        return 1;
    }

    /** Air fills covering the bounds {@code {x0,y0,z0,x1,y1,z1}}; empty if the bounds are
     *  missing or short. */
    private static List<Dto.Op> clearOps(int[] b) {
        List<Dto.Op> ops = new java.util.ArrayList<>();
        if (b == null || b.length < 6) return ops;
        // Corners may arrive in any order; min/max puts them in ascending order.
        int x0 = Math.min(b[0], b[3]), y0 = Math.min(b[1], b[4]), z0 = Math.min(b[2], b[5]);
        int x1 = Math.max(b[0], b[3]), y1 = Math.max(b[1], b[4]), z1 = Math.max(b[2], b[5]);
        // Slice along X so no single fill covers more than 30,000 blocks.
        long layer = (long)(y1 - y0 + 1) * (z1 - z0 + 1);
        // Example: y 0–19 and z 0–49 give layer 1,000, so xstep is 30. An x range of 0–99 then
        // fills 0–29, 30–59, 60–89 and 90–99.
        int xstep = (int) Math.max(1, Math.min((long)(x1 - x0 + 1), 30_000 / Math.max(1, layer)));
        for (int x = x0; x <= x1; x += xstep) {
            Dto.Op o = new Dto.Op();
            o.op = "fill"; o.from = new int[]{x, y0, z0};
            // The last slice is clipped to x1 so it never extends past the bounds.
            o.to = new int[]{Math.min(x1, x + xstep - 1), y1, z1}; o.block = "minecraft:air";
            ops.add(o);
        }
        return ops;
    }
}
