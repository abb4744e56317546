// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

/** A registry key, such as a world's. */
public record class_5321<T>(String id) {}
