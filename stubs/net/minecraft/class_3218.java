// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/** The one flat overworld, kept in memory: grass_block at y 63, stone below down to -64, air
 *  above up to 319. */
public class class_3218 extends class_1937 {
    public static final int MIN_Y = -64, MAX_Y = 319;
    private static final class_5321<class_1937> OVERWORLD = new class_5321<>("minecraft:overworld");
    private final MinecraftServer server;
    private final Map<Long, String> changed = new HashMap<>();

    public class_3218(MinecraftServer server) {
        this.server = server;
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    /** The block id at a position. */
    public String block(int x, int y, int z) {
        String id = changed.get(key(x, y, z));
        if (id != null) return id;
        if (y < MIN_Y || y > 63) return "minecraft:air";
        return y == 63 ? "minecraft:grass_block" : "minecraft:stone";
    }

    /** Sets a block; false when it was already that block or lies outside the world. */
    public boolean setBlock(int x, int y, int z, String id) {
        if (y < MIN_Y || y > MAX_Y || block(x, y, z).equals(id)) return false;
        changed.put(key(x, y, z), id);
        return true;
    }

    /** One above the highest block that is not air. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        for (int y = MAX_Y; y >= MIN_Y; y--)
            if (!block(x, y, z).equals("minecraft:air")) return y + 1;
        return MIN_Y;
    }

    public class_2680 method_8320(class_2338 pos) {
        return new class_2680(block(pos.x, pos.y, pos.z));
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_5321<class_1937> method_27983() {
        return OVERWORLD;
    }
}
