/*
 * Hooks the mod into NeoForge's client tick without naming any NeoForge type. The no-argument
 * constructor looks up the event bus and the post-tick event class by reflection and registers a
 * listener, and every tick then runs the shared client logic. The first tick also creates the
 * common and client entry points and loads the config, so nothing is initialized before ticks
 * start.
 */
package JP.BrileTec.thirdperson;

import JP.BrileTec.thirdperson.client.ThirdPersonClient;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/**
 * This class is the main entry point for the Third Person mod for NeoForge
 *
 */
public final class ThirdPersonNeoForge {
    /**
     * Null until the first tick; onClientTick creates it then and reuses it on later ticks.
     */
    private ThirdPersonClient client;

    public ThirdPersonNeoForge() {
        this(neoForgeEventBus(), neoForgeClientTickPostEventClass());
    }

    /**
     * Accepts any bus object whose class has a public addListener(Class, Consumer) method, with
     * any event class.
     */
    ThirdPersonNeoForge(Object eventBus, Class<?> eventType) {
        registerClientTick(eventBus, eventType);
    }

    private void registerClientTick(Object eventBus, Class<?> eventType) {
        try {
            Method addListener = eventBus.getClass().getMethod(
                    "addListener", Class.class, Consumer.class);
            // The event object is discarded; each tick only triggers onClientTick.
            Consumer<Object> listener = ignored -> onClientTick();
            addListener.invoke(eventBus, eventType, listener);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Failed to register Third Person NeoForge client tick handler.",
                    exception);
        }
    }

    private void onClientTick() {
        if (client == null) {
            new ThirdPerson().onInitialize();
            client = new ThirdPersonClient();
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
            throw new IllegalStateException(
                    "Failed to resolve NeoForge client tick event class.", exception);
        }
    }
}
