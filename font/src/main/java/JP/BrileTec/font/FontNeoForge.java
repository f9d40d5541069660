/*
 * Hooks a one-time startup into the NeoForge event bus, which is found by reflection so this class
 * needs no compile-time NeoForge types. The public constructor resolves the bus and the post
 * client tick event class, then registers a listener. The first tick runs Font.init and then
 * FontClient.init.
 */
package JP.BrileTec.font;

import JP.BrileTec.font.client.FontClient;

import java.lang.reflect.Method;
import java.util.function.Consumer;

public final class FontNeoForge {
	private boolean initialized;

	public FontNeoForge() {
		this(neoForgeEventBus(), neoForgeClientTickPostEventClass());
	}

	/**
	 * Takes the bus and event type directly, so any object with a public addListener(Class,
	 * Consumer) method can be passed.
	 */
	FontNeoForge(Object eventBus, Class<?> eventType) {
		registerClientTick(eventBus, eventType);
	}

	private void registerClientTick(Object eventBus, Class<?> eventType) {
		try {
			Method addListener = eventBus.getClass().getMethod("addListener", Class.class, Consumer.class);
			// The event object is ignored; every tick calls onClientTick, which does work only the
			// first time.
			Consumer<Object> listener = ignored -> onClientTick();
			addListener.invoke(eventBus, eventType, listener);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to register Font NeoForge client tick handler.", exception);
		}
	}

	private void onClientTick() {
		if (initialized) {
			return;
		}
		// Set before the init calls, so if either one throws, later ticks do not retry it.
		initialized = true;
		Font.init();
		FontClient.init();
	}

	private static Object neoForgeEventBus() {
		try {
			return Class.forName("net.neoforged.neoforge.common.NeoForge").getField("EVENT_BUS").get(null);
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
