// Stand-in for Fabric Loader's FabricLauncher: the launcher that owns the game class path.
package net.fabricmc.loader.impl.launch;

import java.nio.file.Path;

public interface FabricLauncher {
    void addToClassPath(Path path, String... allowedPrefixes);
}
