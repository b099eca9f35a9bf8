// Stand-in for Fabric Loader's ModInitializer entrypoint interface ("main" entrypoints).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
