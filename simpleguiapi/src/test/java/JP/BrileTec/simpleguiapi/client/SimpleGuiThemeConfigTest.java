package JP.BrileTec.simpleguiapi.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

import JP.BrileTec.simpleguiapi.client.SimpleGuiThemeConfig.ColorKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleGuiThemeConfigTest {
    @TempDir
    Path gameDir;

    @Test
    void loadsSavesSnapshotsAndRestoresColours() throws Exception {
        Path file = gameDir.resolve("config/simpleguiapi_theme.properties");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "panel.fill=#11223344\nbutton.fill=ABCDEF\ncaret=nonsense\n");
        Minecraft minecraft = new Minecraft(gameDir.toFile(), List.of());

        SimpleGuiThemeConfig.load(minecraft);
        assertEquals(0x11223344, SimpleGuiThemeConfig.color(ColorKey.PANEL_FILL));
        assertEquals(0xFFABCDEF, SimpleGuiThemeConfig.color(ColorKey.BUTTON_FILL));
        assertEquals(ColorKey.CARET.defaultColor(), SimpleGuiThemeConfig.color(ColorKey.CARET));

        Map<ColorKey, Integer> snapshot = SimpleGuiThemeConfig.snapshot();
        SimpleGuiThemeConfig.setColor(ColorKey.PANEL_FILL, 0x80FF0000);
        SimpleGuiThemeConfig.save(minecraft);
        assertTrue(Files.readString(file).contains("panel.fill=\\#80FF0000"));

        SimpleGuiThemeConfig.restore(snapshot);
        assertEquals(0x11223344, SimpleGuiThemeConfig.color(ColorKey.PANEL_FILL));
        SimpleGuiThemeConfig.resetToDefaults();
        assertEquals(ColorKey.PANEL_FILL.defaultColor(), SimpleGuiThemeConfig.color(ColorKey.PANEL_FILL));
    }
}
