// Stand-in for Fabric Loader (not served by Maven Central): only the members Buildmancer calls.
package net.fabricmc.api;

/** A mod's {@code main} entrypoint, called once the server has loaded it. */
public interface ModInitializer {
    void onInitialize();
}
