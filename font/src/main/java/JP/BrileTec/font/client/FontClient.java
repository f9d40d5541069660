package JP.BrileTec.font.client;

import JP.BrileTec.font.fabric.client.FontSimpleGuiScreen;
import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;
import JP.BrileTec.simpleguiapi.client.SimpleGuiMinecraftCompat;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/** Client entry: loads the settings, registers the key binding and runs the font runtime every client tick. */
public final class FontClient {
    private static boolean initialized;

    private FontClient() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        FontRuntime.init();
        SimpleGuiKeyBindingRegistry.register(FontKeyBindings.OPEN_SCREEN);
        registerClientTick();
    }

    private static void onEndClientTick() {
        FontRuntime.clientTick();
        Minecraft client = Minecraft.getInstance();
        while (FontKeyBindings.OPEN_SCREEN.consumeClick()) {
            SimpleGuiMinecraftCompat.setScreen(client, new FontSimpleGuiScreen(SimpleGuiMinecraftCompat.currentScreen(client)));
        }
    }

    private static void registerClientTick() {
        try {
            Object eventBus = Class.forName("net.neoforged.neoforge.common.NeoForge").getField("EVENT_BUS").get(null);
            Class<?> eventType = Class.forName("net.neoforged.neoforge.client.event.ClientTickEvent$Post");
            Method addListener = eventBus.getClass().getMethod("addListener", Class.class, Consumer.class);
            Consumer<Object> listener = ignored -> onEndClientTick();
            addListener.invoke(eventBus, eventType, listener);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to register Font client tick handler.", exception);
        }
    }
}
