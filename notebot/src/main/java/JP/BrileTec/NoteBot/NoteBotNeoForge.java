/*
 * Hooks the note bot into NeoForge's client tick without compile-time NeoForge types: the event
 * bus and the ClientTickEvent$Post class are looked up by name, and addListener is invoked
 * reflectively. The NoteBotClient is created and initialized on the first tick, then receives
 * every tick after it. Any lookup or registration failure becomes an IllegalStateException during
 * construction.
 */
package JP.BrileTec.NoteBot;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

public final class NoteBotNeoForge {
    /**
     * Null until the first tick; onClientTick creates it then, so initialization runs once.
     */
    private NoteBotClient client;

    public NoteBotNeoForge() {
        this(neoForgeEventBus(), neoForgeClientTickPostEventClass());
    }

    NoteBotNeoForge(Object eventBus, Class<?> eventType) {
        registerClientTick(eventBus, eventType);
    }

    private void registerClientTick(Object eventBus, Class<?> eventType) {
        try {
            Method addListener = eventBus.getClass().getMethod("addListener", Class.class, Consumer.class);
            // The event object is ignored; only the fact that a post tick fired matters.
            Consumer<Object> listener = ignored -> onClientTick();
            addListener.invoke(eventBus, eventType, listener);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to register NoteBot NeoForge client tick handler.", exception);
        }
    }

    private void onClientTick() {
        if (client == null) {
            client = new NoteBotClient();
            client.onInitializeClient();
        }
        client.onEndClientTick(Minecraft.getInstance());
    }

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
