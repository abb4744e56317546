// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** Who runs a command: a player, or the console when {@code player} is null. */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_3222 player;
    private final int permissionLevel;
    private final boolean silent;
    private final class_8935 consumer;

    public class_2168(MinecraftServer server, class_3218 world, class_3222 player, int permissionLevel,
                      boolean silent, class_8935 consumer) {
        this.server = server; this.world = world; this.player = player;
        this.permissionLevel = permissionLevel; this.silent = silent; this.consumer = consumer;
    }

    public boolean hasPermissionLevel(int level) {
        return permissionLevel >= level;
    }

    /** Told of each command's outcome. */
    public class_8935 consumer() {
        return consumer;
    }

    /** The player, or throws for the console. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public class_3218 method_9225() {
        return world;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /** Sends an error. */
    public void method_9213(class_2561 text) {
        if (!silent) send(text);
    }

    /** Sends feedback. */
    public void method_9226(Supplier<class_2561> text, boolean broadcastToOps) {
        if (!silent) send(text.get());
    }

    /** A copy that prints nothing. */
    public class_2168 method_9217() {
        return new class_2168(server, world, player, permissionLevel, true, consumer);
    }

    /** A copy that tells {@code consumer} of each command's outcome. */
    public class_2168 method_9231(class_8935 consumer) {
        return new class_2168(server, world, player, permissionLevel, silent, consumer);
    }

    private void send(class_2561 text) {
        if (player != null) player.method_7353(text, false);
        else server.print("[Server] " + text.string());
    }
}
