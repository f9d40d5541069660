package JP.BrileTec.simpleguiapi.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleGuiKeyBindingRegistryTest {
    @TempDir
    Path gameDir;

    @Test
    void appendsRegisteredKeysOnceAndRestoresSavedBindings() throws Exception {
        Files.writeString(gameDir.resolve("options.txt"), "key_key.test.open:key.keyboard.g\nkey_key.test.other:bogus\n");
        Minecraft minecraft = new Minecraft(gameDir.toFile(), List.of());
        KeyMapping open = new KeyMapping("key.test.open", 295, KeyMapping.Category.MISC);
        KeyMapping other = new KeyMapping("key.test.other", 296, KeyMapping.Category.MISC);
        SimpleGuiKeyBindingRegistry.registerAll(open, other, open);

        KeyMapping[] base = minecraft.options.keyMappings;
        KeyMapping[] once = SimpleGuiKeyBindingRegistry.appendTo(base);
        assertEquals(base.length + 2, once.length);
        assertArrayEquals(once, SimpleGuiKeyBindingRegistry.appendTo(once));

        SimpleGuiKeyBindingRegistry.restoreSavedBindings(minecraft);
        assertEquals("key.keyboard.g", open.saveString());
        assertEquals("key.keyboard.f7", other.saveString());
    }
}
