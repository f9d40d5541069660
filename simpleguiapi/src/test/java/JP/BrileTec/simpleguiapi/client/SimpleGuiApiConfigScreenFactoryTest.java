package JP.BrileTec.simpleguiapi.client;

import static JP.BrileTec.simpleguiapi.client.ScreenDriver.click;
import static JP.BrileTec.simpleguiapi.client.ScreenDriver.find;
import static JP.BrileTec.simpleguiapi.client.ScreenDriver.texts;
import static JP.BrileTec.simpleguiapi.client.ScreenDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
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
    void themeScreenShowsTabsAndColoursAppliesAndCancels() throws Exception {
        Minecraft minecraft = new Minecraft(gameDir.toFile(), List.of());
        Screen screen = SimpleGuiApiConfigScreenFactory.create(null);
        minecraft.setScreen(screen);
        List<String> shown = texts(screen);
        assertTrue(shown.containsAll(List.of("Simple GUI API Settings", "All", "Background", "Entries", "Text", "Controls",
                "Color Picker", "Screen Overlay", "#00000000", "Background Fill", "#C6C6C6FF")), shown.toString());

        click(screen, "Text");
        assertTrue(texts(screen).contains("Title Text"));
        assertFalse(texts(screen).contains("Background Fill"));
        click(screen, "All");
        click(screen, "Search...");
        type(screen, "hover");
        assertEquals(List.of("Setting Item Hover Fill", "Button Hover Fill", "Disabled Button Hover Fill",
                        "Color Component Hover Border", "Hovered Swatch Border"),
                texts(screen).stream().filter(text -> text.contains("Hover")).toList());
        type(screen, "zz");
        assertTrue(texts(screen).contains("No matching settings"));
        assertFalse(texts(screen).contains("Setting Item Hover Fill"));

        // Colour picker: red to 0 by clicking the left end of the R bar, then Apply saves the file.
        Screen changed = SimpleGuiApiConfigScreenFactory.create(null);
        minecraft.setScreen(changed);
        click(changed, "Background Fill");
        int[] red = find(changed, "R");
        changed.mouseClicked(new MouseButtonEvent(red[0] + 12, red[1] + 1, 0, 0), false);
        assertTrue(texts(changed).contains("#00C6C6FF"));
        click(changed, "Done");
        click(changed, "Done");
        assertNull(minecraft.screen);
        Path file = gameDir.resolve("config/simpleguiapi_theme.properties");
        assertTrue(Files.readString(file).contains("panel.fill=\\#FF00C6C6"));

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
        assertTrue(Files.readString(file).contains("text.title=\\#FFFFFFFF"));
    }
}
