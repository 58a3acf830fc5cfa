// Stand-in for the Fabric loader's ClientModInitializer: the client entrypoint a mod names in
// fabric.mod.json. Only what this project calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
