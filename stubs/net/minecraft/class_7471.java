// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

/** A player's chat message, as the chat hook hands it on. */
public class class_7471 {
    private final String text;

    public class_7471(String text) {
        this.text = text;
    }

    public String method_44862() {
        return text;
    }
}
