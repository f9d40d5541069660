package JP.BrileTec.simpleguiapi.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleGuiTranslationsTest {
    @TempDir
    Path gameDir;

    @Test
    void loadedLanguageComesFirstThenBuiltInFallbacksThenLangFilesByNamespace() throws Exception {
        Path pack = gameDir.resolve("pack");
        write(pack.resolve("assets/simpleguiapi/lang/en_us.json"), "{\"simpleguiapi.button.reset\": \"Restore\"}");
        Path classes = gameDir.resolve("classes");
        write(classes.resolve("assets/testmod/lang/en_us.json"), "{\"screen.testmod.title\": \"Test Mod\"}");
        Path mods = Files.createDirectories(gameDir.resolve("mods"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(mods.resolve("other.jar")))) {
            jar.putNextEntry(new JarEntry("assets/other/lang/en_us.json"));
            jar.write("{\"color_target.other.x\": \"From Jar\"}".getBytes());
        }
        new Minecraft(gameDir.toFile(), List.of(pack));

        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes.toUri().toURL()}, previous)) {
            Thread.currentThread().setContextClassLoader(loader);
            assertEquals("Restore", SimpleGuiTranslations.translate("simpleguiapi.button.reset").getString());
            assertEquals("All", SimpleGuiTranslations.translate("simpleguiapi.tab.all").getString());
            assertEquals("Test Mod", SimpleGuiTranslations.translate("screen.testmod.title").getString());
            assertEquals("From Jar", SimpleGuiTranslations.translate("color_target.other.x").getString());
            assertEquals("gui.unknown.key", SimpleGuiTranslations.translate("gui.unknown.key").getString());
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
