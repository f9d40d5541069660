/*
 * Entry point the NeoForge loader constructs for the "notebot" mod id. Its constructor hands the
 * shared runtime the loader kind, a main class name, the NeoForge event bus and the post-tick
 * event class, then registers a config screen class by name. The bus and event class are obtained
 * only by reflection.
 */
package JP.BrileTec.notebot.bootstrap;

import net.neoforged.fml.common.Mod;

@Mod("notebot")
public final class NoteBotNeoForgeBootstrap {
    public NoteBotNeoForgeBootstrap() {
        NoteBotUniversalRuntime.launch(
                NoteBotUniversalRuntime.LoaderKind.NEOFORGE,
                "JP.BrileTec.NoteBot.NoteBotNeoForge",
                neoForgeEventBus(),
                neoForgeClientTickPostEventClass()
        );
        NoteBotUniversalRuntime.registerConfigScreen(
                NoteBotUniversalRuntime.LoaderKind.NEOFORGE,
                "JP.BrileTec.NoteBot.compat.NoteBotSimpleGuiScreen",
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
            // Any lookup failure is rethrown unchecked, so mod construction stops instead of
            // launching without an event bus.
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
