package md.ars.buildmancer;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

/**
 * Perception — samples a sparse heightmap of the land around a point so the backend can shape
 * the build to it.
 */
public final class Perception {
    private Perception() {}

    /** Sparse, walkable-ground heightmap: w*w samples over a (2*radius) box at {@code stride}. */
    public static Terrain terrain(class_3218 level, int cx, int cz, int radius, int stride) {
        int w = radius * 2 / stride + 1;
        int[] h = new int[w * w];
        for (int j = 0; j < w; j++) {
            int z = cz - radius + j * stride;
            for (int i = 0; i < w; i++) {
                int x = cx - radius + i * stride;
                int top = level.method_8624(class_2902.class_2903.field_13202, x, z);
                h[i + j * w] = groundY(level, x, top, z);
            }
        }
        return new Terrain(cx - radius, cz - radius, stride, w, h);
    }

    public static final class Terrain {
        public final int x0, z0, stride, w;
        public final int[] heights;
        Terrain(int x0, int z0, int stride, int w, int[] heights) {
            this.x0 = x0; this.z0 = z0; this.stride = stride; this.w = w; this.heights = heights;
        }
    }

    /**
     * Scans down from just above {@code start} for the first block that is not air, not in one of the
     * skipped tags and holds no fluid; falls back to {@code start} if none is found.
     */
    public static int groundY(class_3218 level, int x, int start, int z) {
        int top = Math.min(start + 4, 320);
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int y = top; y > -64; y--) {
            class_2680 s = level.method_8320(p.method_10103(x, y, z));
            if (!s.method_26215() && !s.method_26164(class_3481.field_15503) && !s.method_26164(class_3481.field_15475)
                    && !s.method_26164(class_3481.field_15462) && !s.method_26164(class_3481.field_20339)
                    && s.method_26227().method_15769()) {
                return y;
            }
        }
        return start;
    }

}
