package md.ars.buildmancer;

/** {@code config/buildmancer.properties}: brain URL, optional bearer token, and
 *  {@code ops_per_tick}. Created with defaults on first run. */
public final class BuildmancerConfig {
    private BuildmancerConfig() {}

    private static String backendUrl = "https://brain.example";
    private static final String INTERNAL_TOKEN = "REPLACE_WITH_INTERNAL_TOKEN";
    private static String token = "";
    private static int opsPerTick = 400;

    public static void load() {
        try {
            var path = net.fabricmc.loader.api.FabricLoader.getInstance()
                    .getConfigDir().resolve("buildmancer.properties");
            if (java.nio.file.Files.exists(path)) {
                var props = new java.util.Properties();
                try (var in = java.nio.file.Files.newInputStream(path)) {
                    props.load(in);
                }
                // A missing key keeps the current value; present values are trimmed.
                backendUrl = props.getProperty("backend_url", backendUrl).trim();
                token = props.getProperty("token", token).trim();
                // A non-numeric value keeps the default. The value is stored unclamped;
                // opsPerTick() clamps on read, so 5 yields 20.
                opsPerTick = parseInt(props.getProperty("ops_per_tick"), opsPerTick);
            } else {
                // The first-run file leaves token empty, so token() falls back to the built-in
                // key.
                java.nio.file.Files.writeString(path,
                    "backend_url=" + backendUrl + "\n"
                    + "token=\n"
                    + "ops_per_tick=" + opsPerTick + "\n");
            }
        } catch (Exception e) {
            // On any failure, whatever values were already set are kept.
            BuildmancerMod.LOG.warn("Buildmancer config load failed, using defaults: {}", e.toString());
        }
    }

    private static int parseInt(String s, int def) {
        try { return s == null ? def : Integer.parseInt(s.trim()); }
        catch (NumberFormatException e) { return def; }
    }

    public static String backendUrl() { return backendUrl; }
    /** The bearer the mod sends: the user's override if set, else the built-in internal key. */
    public static String token() { return token.isEmpty() ? INTERNAL_TOKEN : token; }

    /** Ops applied per server tick. Hard-clamped to [20, 2000] so a hand-edited config can't
     *  turn a build into a single-tick burst. */
    public static int opsPerTick() { return Math.min(2000, Math.max(20, opsPerTick)); }


}
