// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

import java.util.function.Predicate;

/** A block state, known by its block id; it also answers for its fluid state. */
public record class_2680(String id) {
    public boolean method_26215() {
        return id.equals("minecraft:air");
    }

    /** Whether the block is in the tag. */
    public boolean method_26164(Predicate<String> tag) {
        return tag.test(id);
    }

    /** The fluid state. */
    public class_2680 method_26227() {
        return this;
    }

    /** Whether the fluid state is empty: only water and lava hold a fluid. */
    public boolean method_15769() {
        return !id.equals("minecraft:water") && !id.equals("minecraft:lava");
    }
}
