// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

/** A chat text; the stand-in only carries literal text. */
public record class_2561(String string) {
    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }
}
