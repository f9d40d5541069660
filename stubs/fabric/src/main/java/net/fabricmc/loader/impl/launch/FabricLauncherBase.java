// Stand-in for Fabric Loader's FabricLauncherBase: holds the running launcher.
package net.fabricmc.loader.impl.launch;

public final class FabricLauncherBase {
    private static FabricLauncher launcher;

    public static FabricLauncher getLauncher() {
        return launcher;
    }

    public static void setLauncher(FabricLauncher launcher) {
        FabricLauncherBase.launcher = launcher;
    }
}
