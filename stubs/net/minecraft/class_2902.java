// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

/** Heightmaps. */
public final class class_2902 {
    private class_2902() {}

    public enum class_2903 {
        /** The highest block that is not air. */
        field_13202
    }
}
