package JP.BrileTec.font.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class FontKeyBindings {
    private static final KeyMapping.Category FONT_CATEGORY = category(Identifier.fromNamespaceAndPath("font", "general"));

    /** Opens the font settings screen; unbound until the player picks a key. */
    public static final KeyMapping OPEN_SCREEN = new KeyMapping(
        "key.font.open_screen",
        InputConstants.Type.KEYSYM,
        InputConstants.UNKNOWN.getValue(),
        FONT_CATEGORY
    );

    private FontKeyBindings() {
    }

    private static KeyMapping.Category category(Identifier id) {
        synchronized (KeyMapping.Category.class) {
            try {
                return KeyMapping.Category.register(id);
            } catch (IllegalArgumentException duplicate) {
                return new KeyMapping.Category(id);
            }
        }
    }
}
