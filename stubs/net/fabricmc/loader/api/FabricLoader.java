// Stand-in for Fabric Loader (not served by Maven Central): only the members Buildmancer calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** The game and config folders of the running server; the stand-in server sets them. */
public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;

    public FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public static void setInstance(FabricLoader loader) {
        instance = loader;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
