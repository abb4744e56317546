package md.ars.buildmancer;

import java.util.List;

/** Wire record shapes exchanged with the backend as JSON. */
public final class Dto {
    private Dto() {}

    /** Build request body. */
    public static final class BuildRequest {
        public String message;
        public int cx, cz, groundY;
        public String style;
        public Terrain terrain;
        /** Lets the backend ask a question instead of guessing. */
        public Boolean clarify;
        /** Owning player's UUID. */
        public String player;
        public BuildRequest(String message, int cx, int cz, int groundY, String style, Terrain terrain) {
            this.message = message; this.cx = cx; this.cz = cz; this.groundY = groundY;
            this.style = style; this.terrain = terrain;
        }
    }

    /** A question from the backend, with answer options. */
    public static final class Clarify {
        public String question;
        public List<String> options;
    }

    public static final class Terrain {
        public int x0, z0, stride, w;
        public int[] heights;
        public Terrain(int x0, int z0, int stride, int w, int[] heights) {
            this.x0 = x0; this.z0 = z0; this.stride = stride; this.w = w; this.heights = heights;
        }
    }

    /** Backend build response. */
    public static final class BuildResponse {
        public String chat;
        public String source;
        public Plan plan;       // present on success
        public Clarify clarify; // present when the backend wants to ask first
        public String error;    // present on failure
    }

    public static final class Plan {
        public String kind;
        public String style;
        public List<Op> ops;
        public long blocks;
        public int[] bounds;
        public String tp;
    }

    public static final class Op {
        public String op;           // fill | set
        public int[] from, to;      // for fill
        public int[] at;            // for set
        public String block;        // block argument, used as-is in the command
        public String replace;      // optional
    }

    /** Learning result from the backend. */
    public static final class LearnResponse {
        public boolean ok;
        public List<String> learned_styles;
        public int learned_count;
        public Counts counts;
        public String error;
    }

    public static final class Counts {
        public int lessons, elements, styles, prefabs;
    }

    /** Learning request. */
    public static final class LearnRequest {
        /** The file's contents, base64-encoded. */
        public String file;
        /** Original filename, or null. */
        public String filename;
        public LearnRequest(String file, String filename) {
            this.file = file; this.filename = filename;
        }
    }

    /** Request to place a prefab. */
    public static final class PrefabPlaceRequest {
        public String intent;
        public int[] center;
        /** Owning player's UUID. */
        public String player;
        public PrefabPlaceRequest(String intent, int[] center) {
            this.intent = intent; this.center = center;
        }
    }
}
