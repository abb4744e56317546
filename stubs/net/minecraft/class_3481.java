// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

import java.util.function.Predicate;

/** Block tags, as tests on a block id. */
public final class class_3481 {
    private class_3481() {}

    /** Leaves. */
    public static final Predicate<String> field_15503 = id -> id.endsWith("_leaves");
    /** Logs. */
    public static final Predicate<String> field_15475 = id -> id.endsWith("_log") || id.endsWith("_wood");
    /** Saplings. */
    public static final Predicate<String> field_15462 = id -> id.endsWith("_sapling");
    /** Flowers. */
    public static final Predicate<String> field_20339 = id -> id.matches("minecraft:(dandelion|poppy|blue_orchid"
            + "|allium|azure_bluet|\\w+_tulip|oxeye_daisy|cornflower|lily_of_the_valley|sunflower|lilac|rose_bush|peony)");
}
