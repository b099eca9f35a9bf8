// Stand-in for Fabric Loader's ClientModInitializer entrypoint interface ("client" entrypoints).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
