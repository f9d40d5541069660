package JP.BrileTec.simpleguiapi.bootstrap;

import net.neoforged.fml.common.Mod;

/**
 * NeoForge entrypoint that forwards execution into the concrete loader implementation.
 */
@Mod("simpleguiapi")
public final class SimpleGuiApiNeoForgeBootstrap {
    /**
     * Creates the NeoForge bootstrap entry and forwards initialization to the concrete implementation.
     */
    public SimpleGuiApiNeoForgeBootstrap() {
        SimpleGuiApiUniversalRuntime.launch(
                SimpleGuiApiUniversalRuntime.LoaderKind.NEOFORGE,
                "JP.BrileTec.simpleguiapi.neoforge.SimpleGuiApiNeoForge"
        );

        SimpleGuiApiUniversalRuntime.registerConfigScreen(
                SimpleGuiApiUniversalRuntime.LoaderKind.NEOFORGE,
                "JP.BrileTec.simpleguiapi.client.SimpleGuiApiConfigScreenFactory",
                "create"
        );
    }
}
