/*
 * Reads the client's current screen and switches screens with a null guard on the client: a null
 * client reads as no screen, and a switch request is skipped.
 */
package JP.BrileTec.simpleguiapi.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Small Minecraft API compatibility boundary for reading and replacing the
 * current screen.
 */
@Environment(EnvType.CLIENT)
public final class SimpleGuiMinecraftCompat {
    private SimpleGuiMinecraftCompat() {
    }

    public static class_437 currentScreen(class_310 client) {
        return client == null ? null : client.field_1755;
    }

    public static void setScreen(class_310 client, class_437 screen) {
        if (client != null) {
            client.method_1507(screen);
        }
    }
}
