package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The font mod as a user runs it, with Debian's DejaVu fonts (fonts-dejavu-core). */
class FontIT {
    private static final Path DEJAVU = Path.of("/usr/share/fonts/truetype/dejavu");
    private static final String SCREEN = "Screen: JP.BrileTec.font.fabric.client.FontSimpleGuiScreen \"Font Settings\"";

    private static String run(Path gameDir, String commands) throws Exception {
        return HostRun.run(gameDir, commands, HostRun.SIMPLEGUIAPI, HostRun.FONT);
    }

    private static Path addFont(Path gameDir, String file) throws IOException {
        return Files.copy(DEJAVU.resolve(file), Files.createDirectories(gameDir.resolve("Font/Fonts")).resolve(file));
    }

    private static String savedConfig(Path gameDir) throws IOException {
        return Files.readString(gameDir.resolve("config/font/font-config.json"));
    }

    /** Where the centred title was drawn each time: it moves when the font measures it differently. */
    private static List<Integer> titleX(String output) {
        return Pattern.compile("text \"Font Settings\" at (\\d+),").matcher(output).results()
                .map(match -> Integer.parseInt(match.group(1))).toList();
    }

    @Test
    void opensFromTheModListAndByItsKey(@TempDir Path gameDir) throws Exception {
        Files.writeString(gameDir.resolve("options.txt"), "key_key.font.open_screen:key.keyboard.f6\n");
        String output = run(gameDir, "key F6\ntick\nkey ESCAPE\nconfig font\n");
        assertEquals(3, output.split(Pattern.quote(SCREEN)).length, output);
        assertTrue(output.contains("Screen: none"), output);
    }

    @Test
    void aDroppedFontIsMovedIntoTheFontsFolderAndListed(@TempDir Path gameDir, @TempDir Path downloads) throws Exception {
        addFont(gameDir, "DejaVuSans.ttf");
        Path dropped = Files.copy(DEJAVU.resolve("DejaVuSans.ttf"), downloads.resolve("DejaVuSans.ttf"));
        Path notes = Files.writeString(downloads.resolve("notes.txt"), "not a font");
        String output = run(gameDir, "config font\ndrop " + dropped + " " + notes + "\nscreen\n");
        // The name is taken: the dropped font gets another and is selected; other files stay where they are.
        assertTrue(Files.exists(gameDir.resolve("Font/Fonts/DejaVuSans-1.ttf")) && !Files.exists(dropped));
        assertTrue(Files.exists(notes));
        assertTrue(Pattern.compile("text \"DejaVuSans-1.ttf\" at \\d+,\\d+ #\\p{XDigit}{8}\n  text \"Selected \\(Apply to load\\)\"")
                .matcher(output).find(), output);
    }

    @Test
    void applyingAFontSavesItAndTextIsThenMeasuredWithIt(@TempDir Path gameDir) throws Exception {
        Path font = addFont(gameDir, "DejaVuSans.ttf");
        String output = run(gameDir, "config font\nframe\nclick Selected\nclick Done\ntick 2\nconfig font\nscreen\n");
        assertTrue(output.contains("main target: post font:fxaa pass font:post/passthrough minecraft:main -> swap"), output);
        assertTrue(Pattern.compile("\"activeProfileId\": \"[0-9a-f-]+\"").matcher(savedConfig(gameDir)).find());
        assertTrue(savedConfig(gameDir).contains("\"file\": \"" + font + "\""), savedConfig(gameDir));
        List<Integer> titleX = titleX(output);
        assertNotEquals(titleX.getFirst(), titleX.getLast(), output);
    }

    @Test
    void sizeWeightRenderModeShadowAndAntialiasingAreSavedAndInEffect(@TempDir Path gameDir) throws Exception {
        addFont(gameDir, "DejaVuSans.ttf");
        String output = run(gameDir, "config font\nclick Selected\nframe\nclick 25px\nclick Weight: Normal\n"
                + "click Render: Balanced\nclick Render: Quality\nclick Shadow: ON\n"
                + "click Antialiasing: FXAA\nclick Antialiasing: SMAA\nclick Antialiasing: TAA\nclick Done\ntick 2\n"
                + "config font\nframe\n");
        for (String saved : List.of("\"size\": 33.0", "\"weight\": 1", "\"renderMode\": \"performance\"",
                "\"disableShadow\": true", "\"antialiasing\": \"ssaa\"")) {
            assertTrue(savedConfig(gameDir).contains(saved), savedConfig(gameDir));
        }
        // 33px (the slider's middle) in performance mode; text bold without its shadow; SSAA (after TAA: no DLAA here)
        // draws the level at twice the window size and resolves it back.
        assertTrue(output.contains("Loaded runtime font DejaVuSans.ttf at size 11 with oversample 2.0"), output);
        assertTrue(Pattern.compile("(?s)text \"Load\" at \\d+,\\d+ shadow #\\p{XDigit}{8}\n.*text \"Load\" at \\d+,\\d+ bold #\\p{XDigit}{8}\n")
                .matcher(output).find(), output);
        assertTrue(output.contains("main target: resize 2560x1440\nmain target: level\n"
                + "main target: blit 2560x1440 to font-ssaa / Color 1280x720\nmain target: resize 1280x720"), output);
    }

    @Test
    void refreshListsAFontCopiedInByHand(@TempDir Path gameDir) throws Exception {
        String output = HostRun.run(gameDir, "config font\n", () -> {
            try {
                addFont(gameDir, "DejaVuSerif.ttf");
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }, "screen\nclick Refresh\nscreen\n", HostRun.SIMPLEGUIAPI, HostRun.FONT);
        assertTrue(output.indexOf("text \"DejaVuSerif.ttf\"") > output.indexOf("> click Refresh"), output);
        assertTrue(output.indexOf("> click Refresh") > output.indexOf("text \"No fonts: put TTF/OTF files in\""), output);
    }

    @Test
    void disableReturnsToTheDefaultFont(@TempDir Path gameDir) throws Exception {
        Path font = addFont(gameDir, "DejaVuSans.ttf");
        Files.createDirectories(gameDir.resolve("config/font"));
        Files.writeString(gameDir.resolve("config/font/font-config.json"), """
                {"version": 6, "activeProfileId": "p", "antialiasing": "dlaa",
                 "profiles": [{"id": "p", "name": "DejaVuSans", "file": "%s", "size": 25.0, "weight": 0}]}""".formatted(font));
        String output = run(gameDir, "config font\nframe\nclick Disable\nclick Done\ntick 2\nconfig font\nscreen\n");
        // The saved font is in use from the start; DLAA is unavailable here, so FXAA runs in its place.
        assertTrue(output.contains("text \"Antialiasing: FXAA\"") && output.contains("post font:fxaa pass"), output);
        List<Integer> titleX = titleX(output);
        assertNotEquals(titleX.getFirst(), titleX.getLast(), output);
        assertFalse(savedConfig(gameDir).contains("activeProfileId"), savedConfig(gameDir));
    }
}
