/*
 * Runs each /bm job end to end: console lines join players and send commands, await ticks the
 * server until the expected chat text appears, and count reads back the blocks the job left. Most
 * builds come from the brain server that Harness starts, whose reply follows from the message; the
 * last test points the mod at Harness.FAKE instead.
 */
package md.ars.buildmancer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.minecraft.server.Main;

/** One test a job, through the mod as the stand-in server loads it. */
class JobsTest {
    final Harness h = new Harness();

    @Test
    void startWritesDefaultConfig() {
        // FIRST_CONFIG is read in Harness's static block right after Main.start, before any
        // Harness constructor rewrites the file, so it shows what the mod wrote into the new game
        // directory.
        assertEquals("backend_url=https://brain.example\ntoken=\nops_per_tick=400\n", Harness.FIRST_CONFIG);
    }

    @Test
    void usageAliasAndPermission() {
        String usage = "[steve] Buildmancer — /bm <what to build> · /bm place <thing> · /bm learn <file> · /bm edit <change>";
        h.line("join steve op");
        h.line("join ann");
        h.line("steve /bm");
        h.await(usage);
        h.line("steve /buildmancer");
        h.await(usage);
        // ann has no op, so she gets the generic unknown-command text: the permission hides /bm
        // from her rather than refusing it with a message.
        h.line("ann /bm x");
        h.await("[ann] Unknown or incomplete command");
        h.line("/bm a hut");
        h.await("[Server] Run /bm as a player");
    }

    @Test
    void build() {
        h.line("join bob op");
        h.line("bob /bm a 5 stone tower");
        h.await("[bob] ✦ Thinking…");
        h.await("[bob action bar] ✦ Placing your build…");
        h.await("[bob] Built a hollow stone box");
        // 153 counts each block the ops touch: the 5³ = 125 stone fill, the 3³ = 27 air fill that
        // hollows it, and the lantern. Counting x −1..3, y 64..69, z 7..11 then leaves 125 − 27 =
        // 98 stone.
        h.await("[bob] ✦ Done — 153 blocks placed.  /tp @s 1 70 9");
        assertEquals("minecraft:lantern 1\nminecraft:stone 98", h.count(-1, 64, 7, 3, 69, 11));
    }

    @Test
    void clarifyAnswerIsConsumedAndBuilt() {
        h.line("join cara op");
        h.line("cara /bm a hut");
        h.await("[cara] ✦ One quick question: Which material?");
        h.await("1) stone   2) cobblestone   3) oak_planks   4) bricks");
        h.line("cara 4");
        h.await("[cara] ✦ Got it — \"bricks\".");
        h.await("Done — ");
        assertFalse(h.output().contains("<cara>"));
        assertEquals("minecraft:bricks 98\nminecraft:lantern 1", h.count(-1, 64, 7, 3, 69, 11));
    }

    @Test
    void learnThenPlaceThroughTheAlias() throws Exception {
        Files.createDirectories(Harness.GAME_DIR.resolve("schematics"));
        // The brain server takes a prefab's side as the cube root of the file size, so 1000 bytes
        // give a 10-wide cube of 1000 planks.
        Files.write(Harness.GAME_DIR.resolve("schematics/hut.schem"), new byte[1000]);
        h.line("join lena op");
        h.line("lena /bm learn hut");
        h.await("[lena] ✦ Learned it as a prefab (0 styles, 1 prefabs now).");
        h.line("lena /buildmancer place hut");
        h.await("[lena] ✦ Done — 1000 blocks placed.");
        assertEquals("minecraft:oak_planks 1000", h.count(-4, 64, 4, 5, 73, 13));
    }

    /** The 32-wide build's bounds (33,792 blocks with the lantern layer) are cleared in slices the
     *  fill limit takes. */
    @Test
    void editClearsTheOldBuildAndRebuilds() {
        h.line("join ed op");
        h.line("ed /bm a 32 stone box");
        h.await("Done — ");
        h.line("ed /bm edit 3");
        h.await("[ed] ✦ Reworking your build: 3");
        h.await("Done — ");
        assertFalse(h.output().contains("failed"));
        // This box is the old 32-wide build's bounds, lantern layer included; finding only the
        // 3-wide rebuild's 27 − 1 = 26 stone and its lantern shows the old blocks were cleared.
        assertEquals("minecraft:lantern 1\nminecraft:stone 26", h.count(-15, 64, -7, 16, 96, 24));
    }

    @Test
    void leavingForgetsTheBuild() {
        h.line("join finn op");
        h.line("finn /bm a 3 stone box");
        h.await("Done — ");
        h.line("leave finn");
        h.line("join finn op");
        h.line("finn /bm edit 5");
        h.await("[finn] Nothing to edit yet");
    }

    @Test
    void stoppingDropsQueuedPlans() {
        h.config("backend_url=" + Harness.FAKE.url + "\nops_per_tick=20\n");
        Harness.FAKE.reply = Harness.FakeBrain.setblocks(100, 90);
        h.line("join gus op");
        h.line("gus /bm x");
        h.await("Placing your build");
        Main.stop(h.server);
        // The 20 stone counted are one tick's batch at ops_per_tick=20, placed before Main.stop;
        // the five later ticks place none of the other 80, and no Done message follows.
        for (int i = 0; i < 5; i++) h.server.tick();
        assertEquals("minecraft:stone 20", h.count(0, 90, 0, 99, 90, 0));
        assertFalse(h.output().contains("Done"));
    }
}
