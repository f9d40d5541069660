package JP.BrileTec.simpleguiapi.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Small null-safe helpers for reading and changing the current Minecraft client screen.
 */
public final class SimpleGuiMinecraftCompat {
    private SimpleGuiMinecraftCompat() {
    }

    public static Screen currentScreen(Minecraft minecraft) {
        // A null client gives null instead of throwing.
        return minecraft == null ? null : minecraft.screen;
    }

    public static void setScreen(Minecraft minecraft, Screen screen) {
        // A null client makes this a no-op. The screen is passed through unchanged.
        if (minecraft != null) {
            minecraft.setScreen(screen);
        }
    }
}
