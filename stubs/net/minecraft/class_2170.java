// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

/** The server's commands: the dispatcher, with the game's own {@code fill} and {@code setblock}. */
public class class_2170 {
    /** The level of an op. */
    public static final int field_31839 = 2;
    private static final int FILL_LIMIT = 32768;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        // Unlike the game's fill and setblock, which parse block positions and block states as
        // typed arguments, both take one greedy string split on spaces here, so relative
        // coordinates written with ~ or ^ and fill's destroy, hollow, keep and outline modes are
        // rejected.
        host("fill", c -> fill(c.getSource(), StringArgumentType.getString(c, "args").trim().split(" +")));
        host("setblock", c -> setblock(c.getSource(), StringArgumentType.getString(c, "args").trim().split(" +")));
    }

    private void host(String name, Command<class_2168> command) {
        dispatcher.register(method_9247(name).requires(method_71774(field_31839))
                .then(method_9244("args", StringArgumentType.greedyString()).executes(command)));
    }

    public CommandDispatcher<class_2168> dispatcher() {
        return dispatcher;
    }

    public static ArgumentBuilder<class_2168> method_9247(String literal) {
        return ArgumentBuilder.literal(literal);
    }

    public static ArgumentBuilder<class_2168> method_9244(String name, ArgumentType<?> type) {
        return ArgumentBuilder.argument(name, type);
    }

    /** Whether a source has at least this permission level. */
    public static Predicate<class_2168> method_71774(int level) {
        return source -> source.hasPermissionLevel(level);
    }

    /** Runs a command line for a source: a failure's message goes to the source, and the outcome
     *  to its consumer. */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            int result = dispatcher.execute(line, source);
            source.consumer().onResult(true, result);
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470(e instanceof CommandSyntaxException
                    ? e.getMessage() : "An unexpected error occurred trying to execute that command"));
            source.consumer().onResult(false, 0);
        }
    }

    private static int integer(String s) throws CommandSyntaxException {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + s + "'");
        }
    }

    private static String blockId(String s) {
        // Only the namespace is added, so block-state properties in brackets, which the game
        // parses, stay part of the id string.
        return s.contains(":") ? s : "minecraft:" + s;
    }

    /** {@code fill x1 y1 z1 x2 y2 z2 <block> [replace <filter>]}: the number of blocks changed. */
    private static int fill(class_2168 source, String[] a) throws CommandSyntaxException {
        if (a.length != 7 && !(a.length == 9 && a[7].equals("replace")))
            throw new CommandSyntaxException("Usage: fill x1 y1 z1 x2 y2 z2 <block> [replace <filter>]");
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) c[i] = integer(a[i]);
        int x0 = Math.min(c[0], c[3]), y0 = Math.min(c[1], c[4]), z0 = Math.min(c[2], c[5]);
        int x1 = Math.max(c[0], c[3]), y1 = Math.max(c[1], c[4]), z1 = Math.max(c[2], c[5]);
        long size = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (size > FILL_LIMIT)
            throw new CommandSyntaxException("Too many blocks in the specified area (maximum " + FILL_LIMIT
                    + ", specified " + size + ")");
        String block = blockId(a[6]);
        String filter = a.length == 9 ? blockId(a[8]) : null;
        class_3218 world = source.method_9225();
        int changed = 0;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if ((filter == null || world.block(x, y, z).equals(filter)) && world.setBlock(x, y, z, block))
                        changed++;
        if (changed == 0) throw new CommandSyntaxException("No blocks were filled");
        int n = changed;
        source.method_9226(() -> class_2561.method_43470("Successfully filled " + n + " block(s)"), true);
        return changed;
    }

    /** {@code setblock x y z <block>}. */
    private static int setblock(class_2168 source, String[] a) throws CommandSyntaxException {
        if (a.length != 4) throw new CommandSyntaxException("Usage: setblock x y z <block>");
        int x = integer(a[0]), y = integer(a[1]), z = integer(a[2]);
        if (!source.method_9225().setBlock(x, y, z, blockId(a[3])))
            throw new CommandSyntaxException("Could not set the block");
        source.method_9226(() -> class_2561.method_43470("Changed the block at " + x + ", " + y + ", " + z), true);
        return 1;
    }
}
