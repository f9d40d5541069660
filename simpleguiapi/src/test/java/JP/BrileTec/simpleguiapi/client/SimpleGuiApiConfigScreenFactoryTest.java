package JP.BrileTec.simpleguiapi.client;

import static JP.BrileTec.simpleguiapi.client.ScreenDriver.click;
import static JP.BrileTec.simpleguiapi.client.ScreenDriver.find;
import static JP.BrileTec.simpleguiapi.client.ScreenDriver.texts;
import static JP.BrileTec.simpleguiapi.client.ScreenDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import JP.BrileTec.simpleguiapi.client.SimpleGuiThemeConfig.ColorKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleGuiApiConfigScreenFactoryTest {
    @TempDir
    Path gameDir;

    @Test
    void themeScreenShowsTabsAndColoursFindsNothingAndCancelRestoresTheColour() throws Exception {
        Minecraft minecraft = new Minecraft(gameDir.toFile(), List.of());
        Screen screen = SimpleGuiApiConfigScreenFactory.create(null);
        minecraft.setScreen(screen);
        List<String> shown = texts(screen);
        assertTrue(shown.containsAll(List.of("Simple GUI API Settings", "All", "Background", "Entries", "Text", "Controls",
                "Color Picker", "Screen Overlay", "#00000000", "Background Fill", "#C6C6C6FF")), shown.toString());

        // Search by label is tested through the host (SimpleGuiApiIT); here its no-results branch.
        click(screen, "Search...");
        type(screen, "zz");
        assertTrue(texts(screen).contains("No matching settings"));
        assertFalse(texts(screen).contains("Background Fill"));

        // A colour applied is saved (SimpleGuiApiIT); a cancelled change is restored and not saved.
        Screen cancelled = SimpleGuiApiConfigScreenFactory.create(null);
        minecraft.setScreen(cancelled);
        click(cancelled, "Text");
        click(cancelled, "Title Text");
        int[] green = find(cancelled, "G");
        cancelled.mouseClicked(new MouseButtonEvent(green[0] + 12, green[1] + 1, 0, 0), false);
        assertEquals(0xFFFF00FF, SimpleGuiThemeConfig.color(ColorKey.TITLE_TEXT));
        click(cancelled, "Done");
        click(cancelled, "Cancel");
        assertEquals(0xFFFFFFFF, SimpleGuiThemeConfig.color(ColorKey.TITLE_TEXT));
        assertFalse(Files.exists(gameDir.resolve("config/simpleguiapi_theme.properties")));
    }
}
