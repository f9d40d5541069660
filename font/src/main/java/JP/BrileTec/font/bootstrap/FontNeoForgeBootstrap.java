package JP.BrileTec.font.bootstrap;

import net.neoforged.fml.common.Mod;

@Mod("font")
public final class FontNeoForgeBootstrap {
    public FontNeoForgeBootstrap() {
        FontUniversalRuntime.launch(
                FontUniversalRuntime.LoaderKind.NEOFORGE,
                "JP.BrileTec.font.FontNeoForge",
                neoForgeEventBus(),
                neoForgeClientTickPostEventClass()
        );
        FontUniversalRuntime.registerConfigScreen(
                FontUniversalRuntime.LoaderKind.NEOFORGE,
                "JP.BrileTec.font.fabric.client.FontSimpleGuiScreen",
                null
        );
    }

    // Looked up reflectively so this class does not link against NeoForge types directly.
    private static Object neoForgeEventBus() {
        try {
            return Class.forName("net.neoforged.neoforge.common.NeoForge")
                    .getField("EVENT_BUS")
                    .get(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to resolve NeoForge event bus.", exception);
        }
    }

    private static Class<?> neoForgeClientTickPostEventClass() {
        try {
            return Class.forName("net.neoforged.neoforge.client.event.ClientTickEvent$Post");
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException("Failed to resolve NeoForge client tick event class.", exception);
        }
    }
}
