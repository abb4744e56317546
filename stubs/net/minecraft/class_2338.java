// Stand-in for Minecraft, the host (not served by Maven Central): a plain stand-in, only what Buildmancer calls.
package net.minecraft;

/** A block position. */
public class class_2338 {
    protected int x, y, z;

    public class_2338(int x, int y, int z) {
        this.x = x; this.y = y; this.z = z;
    }

    /** A block position that can be moved. */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x; this.y = y; this.z = z;
            return this;
        }
    }
}
