package md.ars.buildmancer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_8935;
import net.minecraft.server.MinecraftServer;

/**
 * Applies an authored build plan to the world server-side.
 *
 * <p>The plan becomes an ordered deque of concrete Minecraft command strings ({@code fill} /
 * {@code setblock}). Commands are dispatched a bounded number at a time per server tick so a big
 * build materialises as a drip-feed rather than one command flood. The actor is the caller's
 * source made silent and given a result callback, so per-command feedback is suppressed and
 * results are tallied for a single completion message.
 */
public final class PlanApplier {

    private static final class Job {
        class_2168 source;   // silent actor that runs the commands
        class_2168 reply;    // the player's feedback channel — fired once, at completion
        final Deque<String> cmds;
        final int total;
        final String suffix;
        long affected = 0;
        int errors = 0;

        Job(Deque<String> cmds, int total, String suffix) {
            this.cmds = cmds; this.total = total; this.suffix = suffix;
        }
    }

    private static final ConcurrentLinkedQueue<Job> JOBS = new ConcurrentLinkedQueue<>();

    private PlanApplier() {}

    public static void clear() {
        JOBS.clear();
    }

    /** Convert an authored op list into queued commands and schedule them. */
    public static void enqueue(class_3218 level, class_2168 source, List<Dto.Op> ops, String suffix) {
        Deque<String> cmds = new ArrayDeque<>(ops.size());
        for (Dto.Op o : ops) {
            if (o == null || o.block == null) continue;
            if ("fill".equals(o.op) && o.from != null && o.to != null && o.from.length == 3 && o.to.length == 3) {
                StringBuilder sb = new StringBuilder("fill ")
                        .append(o.from[0]).append(' ').append(o.from[1]).append(' ').append(o.from[2]).append(' ')
                        .append(o.to[0]).append(' ').append(o.to[1]).append(' ').append(o.to[2]).append(' ')
                        .append(o.block);
                if (o.replace != null) sb.append(" replace ").append(o.replace);
                cmds.add(sb.toString());
            } else if ("set".equals(o.op) && o.at != null && o.at.length == 3) {
                cmds.add("setblock " + o.at[0] + " " + o.at[1] + " " + o.at[2] + " " + o.block);
            }
        }
        Job job = new Job(cmds, cmds.size(), suffix);
        // ONE completion line for the whole build. Affected totals and failures are gathered
        // quietly; the single reply reports them (and flags a build that placed nothing).
        class_8935 cb = (ok, affected) -> {
            if (ok) job.affected += (affected > 0 ? affected : 1);
            else job.errors++;
        };
        job.source = source.method_9217().method_9231(cb);
        job.reply = source;
        JOBS.add(job);
    }

    /** Dispatch a bounded number of commands per tick from the job at the head of the queue. */
    public static void tick(MinecraftServer server) {
        Job job = JOBS.peek();
        if (job == null) return;
        int budget = BuildmancerConfig.opsPerTick();
        while (budget-- > 0 && !job.cmds.isEmpty()) {
            String cmd = job.cmds.poll();
            try {
                server.method_3734().method_44252(job.source, cmd);
            } catch (Throwable t) {
                job.errors++;
                BuildmancerMod.LOG.debug("op failed: {} ({})", cmd, t.toString());
            }
        }
        if (job.cmds.isEmpty()) {
            JOBS.poll();
            if (job.affected <= 0) {
                job.reply.method_9213(class_2561.method_43470(
                        "§c✦ Placed nothing — is the build area loaded, and is \"Allow Commands\" on "
                        + "(or are you op / level 2)?"));
            } else {
                job.reply.method_9226(() -> class_2561.method_43470(
                        job.errors > 0
                                ? "§a✦ Done — " + job.affected + " blocks placed §7("
                                        + job.errors + " of " + job.total + " ops failed).  " + job.suffix
                                : "§a✦ Done — " + job.affected + " blocks placed.  " + job.suffix),
                        false);
            }
        }
    }
}
