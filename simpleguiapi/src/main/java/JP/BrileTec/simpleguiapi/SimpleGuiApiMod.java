package JP.BrileTec.simpleguiapi;

import net.fabricmc.api.ModInitializer;

/**
 * Simple GUI API Mod
 */
public class SimpleGuiApiMod implements ModInitializer {
    /**
     * Fabric runs this entrypoint at startup; nothing is registered here.
     */
    @Override
    public void onInitialize() {
        /* noop */
    }
}
