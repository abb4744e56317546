// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** The dedicated server: one world, its players, its commands and its ticks. */
public class MinecraftServer {
    /** Where console output goes; § formatting codes are stripped. */
    public PrintStream out = System.out;
    public final class_3218 world = new class_3218(this);
    public final Map<String, class_3222> players = new LinkedHashMap<>();
    private final class_2170 commands = new class_2170();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_2170 method_3734() {
        return commands;
    }

    /** Runs the task on the server thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: the tasks handed to {@link #execute}, then the end-of-tick hooks. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        for (var listener : ServerTickEvents.END_SERVER_TICK.listeners()) listener.onEndTick(this);
    }

    /** The console's command source: level 4, not a player. */
    public class_2168 console() {
        return new class_2168(this, world, null, 4, false, (success, result) -> {});
    }

    public void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }
}
