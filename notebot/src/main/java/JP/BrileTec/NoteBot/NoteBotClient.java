/*
 * Declares the two note bot keybindings under one shared category and forwards each client tick to
 * the NoteBotController singleton. onInitializeClient must run before any tick so the bindings are
 * registered, and each tick drains key presses before the controller's own tick.
 */
package JP.BrileTec.NoteBot;

import JP.BrileTec.NoteBot.notebot.NoteBotController;
import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class NoteBotClient {
    private static final KeyMapping.Category NOTE_BOT_CATEGORY = category(
        Identifier.fromNamespaceAndPath("notebot", "general")
    );

    public static final KeyMapping OPEN_GUI_KEYBIND = new KeyMapping(
        "key.notebot.open_gui",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_F7,
        NOTE_BOT_CATEGORY
    );

    public static final KeyMapping TOGGLE_PLAY_PAUSE_KEYBIND = new KeyMapping(
        "key.notebot.toggle_play_pause",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_F8,
        NOTE_BOT_CATEGORY
    );

    public void onInitializeClient() {
        SimpleGuiKeyBindingRegistry.registerAll(OPEN_GUI_KEYBIND, TOGGLE_PLAY_PAUSE_KEYBIND);
        NoteBotController.get().initialize();
    }

    public void onEndClientTick(Minecraft client) {
        // consumeClick yields true once per queued press, so every press since the last tick
        // reaches its handler.
        while (OPEN_GUI_KEYBIND.consumeClick()) {
            NoteBotController.get().onOpenGuiKeybind(client);
        }
        while (TOGGLE_PLAY_PAUSE_KEYBIND.consumeClick()) {
            NoteBotController.get().onTogglePlayPauseKeybind(client);
        }
        NoteBotController.get().onTick(client);
    }

    private static KeyMapping.Category category(Identifier id) {
        // Registration is serialized on the Category class. An IllegalArgumentException from
        // register, taken as a duplicate id, yields a directly constructed Category for the same
        // id instead of breaking class initialization.
        synchronized (KeyMapping.Category.class) {
            try {
                return KeyMapping.Category.register(id);
            } catch (IllegalArgumentException duplicate) {
                return new KeyMapping.Category(id);
            }
        }
    }
}
