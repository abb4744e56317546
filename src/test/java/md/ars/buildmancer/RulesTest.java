/*
 * Checks the rules under the jobs: config parsing, the bearer token and error replies, skipped and
 * failed plan ops, ground and terrain probing, clarify timing, and which files /bm learn will
 * read. Most tests point the mod at Harness.FAKE, one HTTP server shared by every test, so each
 * test sets the status and reply it needs before building and reads the last request and
 * Authorization header back.
 */
package md.ars.buildmancer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** The rules and error paths the jobs rest on, shown through the stand-in server. */
class RulesTest {
    final Harness h = new Harness();
    final Harness.FakeBrain fake = Harness.FAKE;

    @Test
    void configIsTrimmedKeepsValuesAndClampsOpsPerTick() {
        h.line("join dana op");
        String[] settings = { "abc", "5", "5000" };
        // "abc" is unreadable and falls back to 400, 5 is raised to the floor of 20, and 5000 is
        // cut to the cap of 2000.
        int[] perTick = { 400, 20, 2000 };
        for (int i = 0; i < 3; i++) {
            h.config("backend_url =  " + fake.url + "  \nops_per_tick=" + settings[i] + "\n");
            fake.reply = Harness.FakeBrain.setblocks(2100, 80 + i);
            h.line("dana /bm x");
            h.await("Placing your build");
            // Counting as soon as Placing appears sees one tick's batch, so the count equals the
            // clamped rate; 2100 ops outrun even the 2000 cap, and each round builds at its own
            // height 80 + i so earlier rounds don't add to the count.
            assertEquals("minecraft:stone " + perTick[i], h.count(0, 80 + i, 0, 2099, 80 + i, 0));
            h.await("Done — 2100 blocks placed.");
        }
    }

    private void build(String player, String expected) {
        h.line(player + " /bm x");
        h.await(expected);
    }

    @Test
    void backendClientTokensAndBadReplies() {
        h.line("join erin op");
        fake.reply = "{\"error\":\"no plan\"}";
        h.config("backend_url=" + fake.url + "\ntoken=  abc  \n");
        build("erin", "[erin] Buildmancer: no plan");
        assertEquals("Bearer abc", fake.authorization);
        // A config with no token line keeps the token loaded before, while the explicit blank
        // token below switches to the placeholder token.
        h.config("backend_url=" + fake.url + "\n");
        build("erin", "[erin] Buildmancer: no plan");
        assertEquals("Bearer abc", fake.authorization);
        h.config("backend_url=" + fake.url + "\ntoken=\n");
        build("erin", "[erin] Buildmancer: no plan");
        assertEquals("Bearer REPLACE_WITH_INTERNAL_TOKEN", fake.authorization);
        fake.status = 401;
        build("erin", "rejected the request token (HTTP 401) — your Buildmancer mod may be out of date; update it");
        fake.status = 200;
        fake.reply = "";
        build("erin", "brain returned HTTP 200 (empty response)");
        fake.reply = "<html>";
        build("erin", "brain returned HTTP 200 (unreadable response)");
    }

    @Test
    void planApplierSkipsBadOpsAndCountsFailures() {
        h.config("backend_url=" + fake.url + "\n");
        h.line("join fay op");
        // The first three ops lack a block or a full coordinate and are skipped without being
        // counted; only the two identical sets count as ops, and repeating one spot gives one
        // placed block and one failure.
        fake.reply = "{\"plan\":{\"ops\":[{\"op\":\"set\",\"at\":[5,70,5]},"
                + "{\"op\":\"set\",\"at\":[5,70],\"block\":\"stone\"},"
                + "{\"op\":\"fill\",\"from\":[5,70,5],\"to\":[5,70],\"block\":\"stone\"},"
                + "{\"op\":\"set\",\"at\":[5,70,5],\"block\":\"stone\"},"
                + "{\"op\":\"set\",\"at\":[5,70,5],\"block\":\"stone\"}]}}";
        build("fay", "[fay] ✦ Done — 1 blocks placed (1 of 2 ops failed).");
        fake.reply = "{\"plan\":{\"ops\":[{\"op\":\"set\",\"at\":[5,63,5],\"block\":\"grass_block\"}]}}";
        // A plan whose op changes no block ends with Placed nothing rather than Done.
        build("fay", "[fay] ✦ Placed nothing");
    }

    @Test
    void groundSkipsPlantsAndWaterAndTerrainIsProbed() {
        h.config("backend_url=" + fake.url + "\n");
        fake.reply = "{\"error\":\"noted\"}";
        String[] stack = { "water", "oak_log", "oak_leaves", "oak_sapling", "poppy" };
        for (int i = 0; i < stack.length; i++) h.line("/setblock 1 " + (64 + i) + " 9 " + stack[i]);
        h.line("/setblock 11 70 9 stone");
        h.line("join gil op");
        build("gil", "[gil] Buildmancer: noted");
        Dto.BuildRequest req = new Gson().fromJson(fake.request, Dto.BuildRequest.class);
        // The stack on the centre column, water, log, leaves, sapling and poppy, doesn't raise the
        // ground: groundY stays at 64.
        assertEquals(64, req.groundY);
        assertEquals(41, req.terrain.w);
        assertEquals(41 * 41, req.terrain.heights.length);
        // Index 20 + 20·41 is the centre column and reads 63, the block under the stack; index 25
        // on that row reads 70, the stone at x 11, ten blocks east, so the grid steps two blocks
        // per sample.
        assertEquals(70, req.terrain.heights[25 + 20 * 41]);
        assertEquals(63, req.terrain.heights[20 + 20 * 41]);
    }

    @Test
    void clarifyRules() {
        h.line("join cleo op");
        h.line("join ann");
        h.line("cleo /bm a hut");
        h.await("6) glass");
        h.line("ann hello");
        h.await("<ann> hello");
        // Only six options are offered, so 9 is no option number and the reply is taken as free
        // text.
        h.line("cleo 9");
        h.await("[cleo] ✦ Got it — \"9\".");
        h.await("Done — ");
        h.line("cleo /bm a shed");
        h.await("6) glass");
        // Left unanswered, the question times out and the build goes ahead; 20 seconds of ticking
        // leave room for that wait.
        h.await("[cleo] No answer — building something anyway.", 20);
        h.await("Done — ");
    }

    private String learned(String arg) {
        h.line("lou /bm learn " + arg);
        h.await("[lou] ✦ Learned");
        String file = new Gson().fromJson(fake.request, Dto.LearnRequest.class).file;
        return new String(Base64.getDecoder().decode(file), UTF_8);
    }

    @Test
    void learnResolvesSchematicsAndRefusesTheRest() throws Exception {
        h.config("backend_url=" + fake.url + "\n");
        fake.reply = "{\"ok\":true}";
        Path dir = Harness.GAME_DIR, schematics = Files.createDirectories(dir.resolve("schematics"));
        Files.writeString(schematics.resolve("house.schem"), "in schematics");
        Files.writeString(dir.resolve("house.schem"), "in the game dir");
        Files.writeString(schematics.resolve("tower.schem"), "schem");
        Files.writeString(schematics.resolve("tower.litematic"), "litematic");
        Files.writeString(dir.resolve("options.txt"), "options");
        // Made in the game directory's parent, so "../" plus its name points outside the game
        // directory.
        Path outside = Files.createTempFile(dir.getParent(), "outside", ".schem");
        outside.toFile().deleteOnExit();
        try (var big = new RandomAccessFile(schematics.resolve("big.schem").toFile(), "rw")) {
            big.setLength(16L * 1024 * 1024 + 1);
        }
        h.line("join lou op");
        // The copy in schematics wins over the same name in the game directory, and the bare name
        // "tower" resolves to tower.litematic although tower.schem also exists.
        assertEquals("in schematics", learned("house.schem"));
        assertEquals("litematic", learned("tower"));
        for (String refused : new String[] { "options.txt", "../" + outside.getFileName() }) {
            h.line("lou /bm learn " + refused);
            h.await("[lou] Buildmancer: couldn't find \"" + refused + "\"");
        }
        // The file is one byte over 16 MiB, yet the message prints both sizes as 16 MB, so sizes
        // are shown in whole megabytes.
        h.line("lou /bm learn big");
        h.await("[lou] Buildmancer: that file is 16 MB — the limit is 16 MB.");
    }
}
