// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** A player: joins at (0.5, 64, 0.5) looking along +Z. */
public class class_3222 {
    public final String name;
    private final UUID uuid;
    private final class_2168 source;
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, String name, int permissionLevel) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.source = new class_2168(server, server.world, this, permissionLevel, false, class_8935.NONE);
    }

    /** The source the player's commands run as. */
    public class_2168 source() {
        return source;
    }

    public UUID method_5667() {
        return uuid;
    }

    public double method_23317() {
        return 0.5;
    }

    public double method_23318() {
        return 64;
    }

    public double method_23321() {
        return 0.5;
    }

    /** The look vector. */
    public class_243 method_5828(float tickDelta) {
        return new class_243(0, 0, 1);
    }

    /** Sends the player a message, in chat or on the action bar. */
    public void method_7353(class_2561 text, boolean actionBar) {
        server.print("[" + name + (actionBar ? " action bar] " : "] ") + text.string());
    }
}
