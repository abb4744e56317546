// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

/** Told whether each command run by a source succeeded, and its result. */
@FunctionalInterface
public interface class_8935 {
    class_8935 NONE = (success, result) -> {};

    void onResult(boolean success, int result);
}
