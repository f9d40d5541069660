// Stand-in for Fabric Loader's PreLaunchEntrypoint: a mod's "preLaunch" entry point, called before the game starts.
package net.fabricmc.loader.api.entrypoint;

public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
