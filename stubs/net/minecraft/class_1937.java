// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

/** A world; the stand-in server has one, {@link class_3218}. */
public class class_1937 {}
