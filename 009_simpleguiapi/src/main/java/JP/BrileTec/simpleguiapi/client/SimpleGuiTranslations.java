/*
 * Turns a GUI text component into readable text when it would otherwise show its raw translation
 * key. The lookup tries a fixed English table first. It then tries language JSON files on the
 * class path, under a namespace inferred from the key. Last, it tries every language file inside
 * jars in the game's mods folder. Each file tier tries the current game language before en_us.
 * Loaded files are cached per namespace and language, or per mods folder and language, for the
 * life of the process, so later edits to those files are not seen. Read and parse failures become
 * empty maps, not exceptions.
 */
package JP.BrileTec.simpleguiapi.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

final class SimpleGuiTranslations {
    /**
     * English text for this library's own keys. It is consulted before any file lookup, but only
     * after the component has rendered as its bare key.
     */
    private static final Map<String, String> FALLBACKS = Map.ofEntries(
            Map.entry("simpleguiapi.tab.all", "All"),
            Map.entry("simpleguiapi.button.reset", "Reset"),
            Map.entry("simpleguiapi.tooltip.reset_setting", "Reset this setting"),
            Map.entry("simpleguiapi.hint.key_capture", "Press a key to bind (Esc to unbind)"),
            Map.entry("simpleguiapi.value.on", "ON"),
            Map.entry("simpleguiapi.value.off", "OFF"),
            Map.entry("simpleguiapi.value.press_key", "Press key..."),
            Map.entry("simpleguiapi.search.no_results", "No matching settings"),
            Map.entry("screen.simpleguiapi.settings.title", "Simple GUI API Settings"),
            Map.entry("simpleguiapi.settings.tab.background", "Background"),
            Map.entry("simpleguiapi.settings.tab.entries", "Entries"),
            Map.entry("simpleguiapi.settings.tab.text", "Text"),
            Map.entry("simpleguiapi.settings.tab.controls", "Controls"),
            Map.entry("simpleguiapi.settings.tab.color_picker", "Color Picker"),
            Map.entry("simpleguiapi.theme.screen.overlay", "Screen Overlay"),
            Map.entry("simpleguiapi.theme.panel.fill", "Background Fill"),
            Map.entry("simpleguiapi.theme.panel.border.outer", "Background Outer Border"),
            Map.entry("simpleguiapi.theme.panel.border.inner", "Background Inner Border"),
            Map.entry("simpleguiapi.theme.text.title", "Title Text"),
            Map.entry("simpleguiapi.theme.entry.fill", "Setting Item Fill"),
            Map.entry("simpleguiapi.theme.entry.hover.fill", "Setting Item Hover Fill"),
            Map.entry("simpleguiapi.theme.entry.border.outer", "Setting Item Outer Border"),
            Map.entry("simpleguiapi.theme.entry.border.inner", "Setting Item Inner Border"),
            Map.entry("simpleguiapi.theme.entry.text.label", "Setting Name Text"),
            Map.entry("simpleguiapi.theme.entry.text.value", "Setting Value Text"),
            Map.entry("simpleguiapi.theme.entry.text.disabled", "Disabled Text"),
            Map.entry("simpleguiapi.theme.search.text", "Search Text"),
            Map.entry("simpleguiapi.theme.search.hint.text", "Search Hint Text"),
            Map.entry("simpleguiapi.theme.search.empty.text", "No Results Text"),
            Map.entry("simpleguiapi.theme.slider.track", "Slider Track"),
            Map.entry("simpleguiapi.theme.slider.track.highlight", "Slider Highlight Track"),
            Map.entry("simpleguiapi.theme.slider.track.disabled", "Slider Disabled Track"),
            Map.entry("simpleguiapi.theme.slider.handle", "Slider Handle"),
            Map.entry("simpleguiapi.theme.slider.handle.highlight", "Slider Highlight Handle"),
            Map.entry("simpleguiapi.theme.slider.handle.disabled", "Slider Disabled Handle"),
            Map.entry("simpleguiapi.theme.slider.handle.border", "Slider Handle Border"),
            Map.entry("simpleguiapi.theme.scroller.track", "Scroller Track"),
            Map.entry("simpleguiapi.theme.scroller.track.border", "Scroller Track Border"),
            Map.entry("simpleguiapi.theme.scroller.thumb", "Scroller Thumb"),
            Map.entry("simpleguiapi.theme.scroller.thumb.disabled", "Scroller Disabled Thumb"),
            Map.entry("simpleguiapi.theme.scroller.thumb.border", "Scroller Thumb Border"),
            Map.entry("simpleguiapi.theme.popup.fill", "Popup Fill"),
            Map.entry("simpleguiapi.theme.popup.border.outer", "Popup Outer Border"),
            Map.entry("simpleguiapi.theme.popup.border.inner", "Popup Inner Border"),
            Map.entry("simpleguiapi.theme.color.component.fill", "Color Component Fill"),
            Map.entry("simpleguiapi.theme.color.component.border", "Color Component Border"),
            Map.entry("simpleguiapi.theme.color.component.hover.border", "Color Component Hover Border"),
            Map.entry("simpleguiapi.theme.color.preview.border", "Color Preview Border"),
            Map.entry("simpleguiapi.theme.color.swatch.border", "Color Swatch Border"),
            Map.entry("simpleguiapi.theme.color.swatch.selected.border", "Selected Swatch Border"),
            Map.entry("simpleguiapi.theme.color.swatch.hover.border", "Hovered Swatch Border"),
            Map.entry("simpleguiapi.theme.caret", "Input Caret")
    );

    /**
     * Keyed "namespace:language". An empty result is cached too, so a missing file is not searched
     * for again.
     */
    private static final Map<String, Map<String, String>> EXTERNAL_LANGUAGE_CACHE = new ConcurrentHashMap<>();
    /**
     * Keyed by the absolute, normalized mods path, then ":" and the language. Different spellings
     * of the same folder therefore share one entry.
     */
    private static final Map<String, Map<String, String>> MOD_LANGUAGE_CACHE = new ConcurrentHashMap<>();

    private SimpleGuiTranslations() {
    }

    static Component resolve(Component component, String key) {
        // A component whose text differs from its key counts as already translated and is returned
        // unchanged. Only a null component, or one that renders as its own key, falls through. For
        // example, "simpleguiapi.value.on" rendering as itself becomes the literal "ON". With no
        // fallback found, the result is a plain translatable component for the key.
        if (component != null && !component.getString().equals(key)) {
            return component;
        }
        String fallback = FALLBACKS.get(key);
        if (fallback == null) {
            fallback = externalFallback(key);
        }
        return fallback != null ? Component.literal(fallback) : Component.translatable(key);
    }

    /**
     * Order for key "foo.x.y" in language de_de: foo/de_de, foo/en_us, mods jars de_de, mods jars
     * en_us. The first non-null value wins. When the language is already en_us, each en_us retry
     * is skipped. A null namespace goes straight to the mods jars.
     */
    private static String externalFallback(String key) {
        String namespace = inferNamespace(key);
        String language = currentLanguageCode();
        String value = null;
        if (namespace != null) {
            value = loadLanguage(namespace, language).get(key);
            if (value == null && !"en_us".equals(language)) {
                value = loadLanguage(namespace, "en_us").get(key);
            }
            if (value != null) {
                return value;
            }
        }

        value = loadModLanguages(language).get(key);
        if (value == null && !"en_us".equals(language)) {
            value = loadModLanguages("en_us").get(key);
        }
        return value;
    }

    /**
     * The namespace is the key's first dot segment, lowercased, unless that segment is a generic
     * prefix; then the second segment is used. Examples: "screen.simpleguiapi.settings.title"
     * gives "simpleguiapi", "foo.bar" gives "foo", "key.foo.bar" gives "foo", and "tooltip" alone
     * gives null. Keys under "gui", "itemgroup" or "key.keyboard" also give null, so only the
     * mods-folder search applies to them.
     */
    private static String inferNamespace(String key) {
        String[] parts = key.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        String root = parts[0].toLowerCase(Locale.ROOT);
        if ("gui".equals(root) || "itemgroup".equals(root) || ("key".equals(root) && "keyboard".equals(parts[1]))) {
            return null;
        }
        return switch (root) {
            case "screen", "tab", "category", "button", "option", "key", "config", "field", "label", "value", "tooltip", "hint" -> parts[1].toLowerCase(Locale.ROOT);
            default -> root;
        };
    }

    /**
     * A missing client, missing options, a blank code or any thrown error all yield "en_us". The
     * code is lowercased because it is used directly in the file name "<language>.json".
     */
    private static String currentLanguageCode() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null || minecraft.options == null || minecraft.options.languageCode == null || minecraft.options.languageCode.isBlank()) {
                return "en_us";
            }
            return minecraft.options.languageCode.toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return "en_us";
        }
    }

    private static Map<String, String> loadLanguage(String namespace, String language) {
        String cacheKey = namespace + ":" + language;
        return EXTERNAL_LANGUAGE_CACHE.computeIfAbsent(cacheKey, ignored -> readLanguage(namespace, language));
    }

    /**
     * Tries the context, class and system loaders in turn and returns the first non-empty map. An
     * absent, empty or unreadable file moves on to the next loader. Last, it tries this class's
     * own resource lookup with a leading slash, and that result is returned even if empty.
     */
    private static Map<String, String> readLanguage(String namespace, String language) {
        String path = "assets/" + namespace + "/lang/" + language + ".json";
        for (ClassLoader loader : classLoaders()) {
            if (loader == null) {
                continue;
            }
            // getResourceAsStream returns null for a missing resource. try-with-resources does not
            // close a null resource, and readLanguage(InputStream) maps null to an empty map.
            try (InputStream input = loader.getResourceAsStream(path)) {
                Map<String, String> values = readLanguage(input);
                if (!values.isEmpty()) {
                    return values;
                }
            } catch (Throwable ignored) {
                // Try the next class loader.
            }
        }

        try (InputStream input = SimpleGuiTranslations.class.getResourceAsStream("/" + path)) {
            return readLanguage(input);
        } catch (Throwable ignored) {
            return Map.of();
        }
    }

    private static Map<String, String> loadModLanguages(String language) {
        Path modsDir = modsDir();
        if (modsDir == null) {
            return Map.of();
        }
        String cacheKey = modsDir.toAbsolutePath().normalize() + ":" + language;
        return MOD_LANGUAGE_CACHE.computeIfAbsent(cacheKey, ignored -> readModLanguages(modsDir, language));
    }

    private static Path modsDir() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            return minecraft == null || minecraft.gameDirectory == null ? null : minecraft.gameDirectory.toPath().resolve("mods");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only top-level *.jar files are scanned. A key present in several jars keeps the value from
     * the first jar the directory stream yields. An IOException partway through still returns what
     * was gathered so far, as an immutable copy.
     */
    private static Map<String, String> readModLanguages(Path modsDir, String language) {
        if (!Files.isDirectory(modsDir)) {
            return Map.of();
        }
        Map<String, String> values = new HashMap<>();
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(modsDir, "*.jar")) {
            for (Path jar : jars) {
                readModLanguageJar(jar, language, values);
            }
        } catch (IOException ignored) {
            return values.isEmpty() ? Map.of() : Map.copyOf(values);
        }
        return values.isEmpty() ? Map.of() : Map.copyOf(values);
    }

    /**
     * Every entry under assets/ ending in "/lang/<language>.json" is read, whatever its namespace.
     * For en_us, "assets/foo/lang/en_us.json" matches, while "data/foo/lang/en_us.json" does not.
     * Keys already in target are kept, so the first file read wins. The entry stream is closed by
     * readLanguage's reader.
     */
    private static void readModLanguageJar(Path jar, String language, Map<String, String> target) {
        String suffix = "/lang/" + language + ".json";
        try (JarFile jarFile = new JarFile(jar.toFile())) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("assets/") || !name.endsWith(suffix)) {
                    continue;
                }
                Map<String, String> values = readLanguage(jarFile.getInputStream(entry));
                values.forEach(target::putIfAbsent);
            }
        } catch (IOException ignored) {
            // Ignore broken archives.
        }
    }

    /**
     * Ordered most specific first. An entry can be null (a thread may have no context loader), and
     * the caller skips nulls.
     */
    private static ClassLoader[] classLoaders() {
        return new ClassLoader[] {
                Thread.currentThread().getContextClassLoader(),
                SimpleGuiTranslations.class.getClassLoader(),
                ClassLoader.getSystemClassLoader()
        };
    }

    /**
     * Keeps only top-level string values, dropping numbers, booleans, arrays and nested objects.
     * Malformed JSON, or a root that is not an object, gives an empty map. The given stream is
     * closed through the reader in every case except null input.
     */
    private static Map<String, String> readLanguage(InputStream input) {
        if (input == null) {
            return Map.of();
        }
        try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString()) {
                    values.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            return values;
        } catch (Throwable ignored) {
            return Map.of();
        }
    }
}
