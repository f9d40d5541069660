// The test mod's Fabric "main" entry point: starts it as NeoForge constructs it.
package probe;

import net.fabricmc.api.ModInitializer;

public final class ProbeFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        new ProbeMod();
    }
}
