package JP.BrileTec.font.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.mojang.blaze3d.font.GlyphProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontRuntimeTest {
    private static Path addSans(Path gameDir) throws Exception {
        return Files.copy(FontStorageTest.DEJAVU_SANS, Files.createDirectories(gameDir.resolve("Font/Fonts")).resolve("DejaVuSans.ttf"));
    }

    private static FontProfile byName(String name) {
        return FontRuntime.getConfig().profiles.stream().filter(profile -> profile.name.equals(name)).findFirst().orElseThrow();
    }

    @Test
    void profilesFollowTheFontsFolder(@TempDir Path gameDir) throws Exception {
        FontStorageTest.startLoader(gameDir);
        Path sans = addSans(gameDir);
        assertTrue(FontRuntime.syncProfilesWithFolder());
        FontProfile profile = byName("DejaVuSans");
        assertEquals(25.0, profile.size);
        assertEquals(0, profile.weight);
        FontRuntime.applyProfile(profile);
        assertEquals(profile.id, FontStorage.loadConfig().activeProfileId);

        // The active font's file is gone: its profile goes and the default font comes back.
        Files.delete(sans);
        assertTrue(FontRuntime.syncProfilesWithFolder());
        assertTrue(FontRuntime.getConfig().profiles.isEmpty());
        assertNull(FontStorage.loadConfig().activeProfileId);
    }

    @Test
    void boldAndShadowSettingsNeedAReadableActiveFont(@TempDir Path gameDir) throws Exception {
        FontStorageTest.startLoader(gameDir);
        addSans(gameDir);
        Files.writeString(gameDir.resolve("Font/Fonts/fake.ttf"), "not a font");
        FontRuntime.syncProfilesWithFolder();
        FontRuntime.getConfig().disableShadow = true;
        FontRuntime.getConfig().profiles.forEach(profile -> profile.weight = 1);

        FontRuntime.applyProfile(byName("fake"));
        FontRuntime.clientTick();
        assertNull(FontRuntime.getConfig().activeProfileId);
        assertFalse(FontRuntime.isBoldEnabled() || FontRuntime.isShadowDisabled());

        FontRuntime.applyProfile(byName("DejaVuSans"));
        FontRuntime.clientTick();
        assertTrue(FontRuntime.isBoldEnabled() && FontRuntime.isShadowDisabled());
    }

    @Test
    void theRuntimeProviderMeasuresTheFontAtTheProfileSize(@TempDir Path gameDir) throws Exception {
        FontProfile profile = new FontProfile("p", "DejaVuSans", addSans(gameDir).toString(), 25.0, 0);
        GlyphProvider small = FontSystemGlyphLoader.loadConditionalProvider(profile, FontRenderMode.BALANCED).provider();
        profile.size = 50.0;
        GlyphProvider large = FontSystemGlyphLoader.loadConditionalProvider(profile, FontRenderMode.BALANCED).provider();
        assertEquals(2 * small.getGlyph('W').getAdvance(), large.getGlyph('W').getAdvance(), 0.01);
        assertTrue(small.getGlyph('i').getAdvance() < small.getGlyph('W').getAdvance());
        // Glyphs the font lacks are left to the next provider; an unreadable file gives no provider.
        assertNull(small.getGlyph(0xE000));
        profile.file = Files.writeString(gameDir.resolve("fake.ttf"), "not a font").toString();
        assertNull(FontSystemGlyphLoader.loadConditionalProvider(profile, FontRenderMode.BALANCED));
    }
}
