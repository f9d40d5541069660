package JP.BrileTec.font.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontStorageTest {
    static final Path DEJAVU_SANS = Path.of("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    static void startLoader(Path gameDir) {
        new FMLLoader(new FMLLoader.VersionInfo("1.21.11", "21.11.0"), new FMLLoader.ProgramArgs(gameDir));
    }

    @Test
    void olderConfigsAreMigratedAndUnreadableOnesLoadAsDefaults(@TempDir Path gameDir) throws Exception {
        startLoader(gameDir);
        Path file = Files.createDirectories(gameDir.resolve("config/font")).resolve("font-config.json");
        Files.writeString(file, """
                {"version": 2, "renderMode": "ultra_quality", "antialiasing": "ssaa",
                 "profiles": [{"id": "a", "size": 4.0}, {"id": "b", "size": -1.0}]}""");
        FontConfig config = FontStorage.loadConfig();
        assertEquals(FontStorage.CONFIG_VERSION, config.version);
        assertEquals("quality", config.renderMode);
        assertEquals("fxaa", config.antialiasing);
        assertEquals(50.0, config.findById("a").size);
        assertEquals(25.0, config.findById("b").size);

        Files.writeString(file, "{ not json");
        FontConfig broken = FontStorage.loadConfig();
        assertEquals(List.of("balanced", "fxaa"), List.of(broken.renderMode, broken.antialiasing));
        assertTrue(broken.profiles.isEmpty());
    }

    @Test
    void fontsComeFromTheFirstFontsFolderThatHasAny(@TempDir Path root) throws Exception {
        Path gameDir = Files.createDirectories(root.resolve("game"));
        startLoader(gameDir);
        Files.createDirectories(gameDir.resolve("Font/Fonts"));
        Path shared = Files.createDirectories(root.resolve("Font/Fonts/sub"));
        Files.copy(DEJAVU_SANS, shared.resolve("Sans.TTF"));
        Files.writeString(shared.resolve("broken.otf"), "not a font");
        Files.writeString(shared.resolve("readme.txt"), "");
        assertEquals(root.resolve("Font/Fonts"), FontStorage.getUserFontsDir());
        assertEquals(2, FontStorage.listUserFontFiles().size());
        assertTrue(FontStorage.isReadableFontFile(shared.resolve("Sans.TTF")));
        assertFalse(FontStorage.isReadableFontFile(shared.resolve("broken.otf")));
    }
}
