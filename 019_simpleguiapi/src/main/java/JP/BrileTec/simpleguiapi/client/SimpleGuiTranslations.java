/*
 * Resolves display text for a key. Text that already differs from its key is kept. Otherwise the
 * lookup tries a built-in English table, then a language JSON found on the classpath for a
 * namespace taken from the key, then the language JSON files in every jar in the mods directory.
 * The last two steps try the current language first and then en_us. Loaded files are cached by
 * namespace and language, and by mods directory and language, in maps that are never cleared, so
 * each file is read at most once per key. A read failure gives an empty map rather than an
 * exception, so a key that is found nowhere falls back to the key itself.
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

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
final class SimpleGuiTranslations {
    /**
     * Checked before any file, so these English strings win even when a language file for the
     * current language has the same key.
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
     * Keyed "namespace:language". Empty results are cached too, so a missing file is not searched
     * for again.
     */
    private static final Map<String, Map<String, String>> EXTERNAL_LANGUAGE_CACHE = new ConcurrentHashMap<>();
    /**
     * Keyed by the absolute, normalized mods path plus the language, so different spellings of the
     * same path share one entry.
     */
    private static final Map<String, Map<String, String>> MOD_LANGUAGE_CACHE = new ConcurrentHashMap<>();

    private SimpleGuiTranslations() {
    }

    /**
     * Text whose getString differs from the key is taken as already resolved and returned as is.
     * Null text, or text that reads the same as its key, goes through the fallbacks. Example: text
     * reading "simpleguiapi.tab.all" becomes "All".
     */
    static class_2561 resolve(class_2561 text, String key) {
        if (text != null && !text.getString().equals(key)) {
            return text;
        }
        String fallback = FALLBACKS.get(key);
        if (fallback == null) {
            fallback = externalFallback(key);
        }
        // A found string is wrapped with method_43470. When no string is found, the key itself is
        // passed to method_43471.
        return fallback == null ? class_2561.method_43471(key) : class_2561.method_43470(fallback);
    }

    private static String externalFallback(String key) {
        String namespace = inferNamespace(key);
        String language = currentLanguageCode();
        if (namespace != null) {
            String direct = loadLanguage(namespace, language).get(key);
            // The en_us retry is skipped when the current language is already en_us, because it
            // would repeat the same lookup.
            if (direct == null && !"en_us".equals(language)) {
                direct = loadLanguage(namespace, "en_us").get(key);
            }
            if (direct != null) {
                return direct;
            }
        }
        // The mods scan also runs when no namespace could be taken from the key, or when the
        // namespace lookup found nothing.
        String modSpecific = loadModLanguages(language).get(key);
        if (modSpecific == null && !"en_us".equals(language)) {
            modSpecific = loadModLanguages("en_us").get(key);
        }
        return modSpecific;
    }

    private static String inferNamespace(String key) {
        // Examples: "screen.mymod.title" gives "mymod", "mymod.button.ok" gives "mymod",
        // "gui.done" gives null, "key.keyboard.a" gives null, "key.mymod.open" gives "mymod", and
        // "single" gives null.
        String[] parts = key.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        String head = parts[0].toLowerCase(Locale.ROOT);
        // This test must come before the next one, because "key" also appears in that list and
        // would otherwise return "keyboard".
        if ("gui".equals(head) || "itemgroup".equals(head) || ("key".equals(head) && "keyboard".equals(parts[1]))) {
            return null;
        }
        if ("screen".equals(head) || "tab".equals(head) || "category".equals(head) || "button".equals(head)
            || "option".equals(head) || "key".equals(head) || "config".equals(head) || "field".equals(head)
            || "label".equals(head) || "value".equals(head) || "tooltip".equals(head) || "hint".equals(head)) {
            // Only the second segment is lowercased and returned. The rest of the key is ignored.
            return parts[1].toLowerCase(Locale.ROOT);
        }
        return head;
    }

    private static String currentLanguageCode() {
        try {
            class_310 client = class_310.method_1551();
            // A missing client, missing options, or a null or blank language code all fall back to
            // en_us. Any Throwable thrown while reading them also gives en_us.
            if (client == null || client.field_1690 == null || client.field_1690.field_1883 == null || client.field_1690.field_1883.isBlank()) {
                return "en_us";
            }
            return client.field_1690.field_1883.toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return "en_us";
        }
    }

    private static Map<String, String> loadLanguage(String namespace, String language) {
        String cacheKey = namespace + ":" + language;
        return EXTERNAL_LANGUAGE_CACHE.computeIfAbsent(cacheKey, ignored -> readLanguage(namespace, language));
    }

    private static Map<String, String> readLanguage(String namespace, String language) {
        // Example: namespace "mymod" and language "ja_jp" give "assets/mymod/lang/ja_jp.json".
        String resourcePath = "assets/" + namespace + "/lang/" + language + ".json";
        // The loaders are tried in order, and the first non-empty map wins. A loader that is null,
        // finds nothing or fails to read moves the search on to the next loader.
        for (ClassLoader classLoader : classLoaders()) {
            if (classLoader == null) {
                continue;
            }
            try (InputStream inputStream = classLoader.getResourceAsStream(resourcePath)) {
                Map<String, String> entries = readLanguage(inputStream);
                if (!entries.isEmpty()) {
                    return entries;
                }
            } catch (Throwable ignored) {
                // 読み込めないクラスローダーは読み飛ばす。
            }
        }
        // The last attempt goes through this class with an absolute path. Its result is returned
        // even when empty, and that empty map is what gets cached.
        try (InputStream inputStream = SimpleGuiTranslations.class.getResourceAsStream("/" + resourcePath)) {
            return readLanguage(inputStream);
        } catch (Throwable ignored) {
        }
        return Map.of();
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
            class_310 client = class_310.method_1551();
            if (client == null || client.field_1697 == null) {
                return null;
            }
            return client.field_1697.toPath().resolve("mods");
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Map<String, String> readModLanguages(Path modsDir, String language) {
        if (!Files.isDirectory(modsDir)) {
            return Map.of();
        }
        Map<String, String> entries = new HashMap<>();
        // Only *.jar files directly inside the mods directory are scanned. Subdirectories are not
        // searched.
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(modsDir, "*.jar")) {
            for (Path jar : jars) {
                readModLanguageJar(jar, language, entries);
            }
        } catch (IOException ignored) {
            // If listing the directory fails partway, the entries read from earlier jars are kept.
            return entries.isEmpty() ? Map.of() : Map.copyOf(entries);
        }
        return entries.isEmpty() ? Map.of() : Map.copyOf(entries);
    }

    private static void readModLanguageJar(Path jar, String language, Map<String, String> entries) {
        // Because only the suffix is matched, lang files from every namespace in every jar are
        // merged into one map, for example "assets/other/lang/en_us.json".
        String langSuffix = "/lang/" + language + ".json";
        try (JarFile jarFile = new JarFile(jar.toFile())) {
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = jarEntries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("assets/") || !name.endsWith(langSuffix)) {
                    continue;
                }
                // With putIfAbsent, the first file read wins when two files share a key. That
                // order follows the directory stream and the jar's entry order. The entry stream
                // is closed when readLanguage closes its reader.
                readLanguage(jarFile.getInputStream(entry)).forEach(entries::putIfAbsent);
            }
        } catch (IOException ignored) {
            // 読み込めない JAR は読み飛ばす。
        }
    }

    /**
     * The context loader may be null; readLanguage skips null loaders.
     */
    private static ClassLoader[] classLoaders() {
        return new ClassLoader[]{
            Thread.currentThread().getContextClassLoader(),
            SimpleGuiTranslations.class.getClassLoader(),
            ClassLoader.getSystemClassLoader()
        };
    }

    private static Map<String, String> readLanguage(InputStream inputStream) {
        if (inputStream == null) {
            return Map.of();
        }
        try (InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            // A top-level value that is not a JSON object makes getAsJsonObject throw, and the
            // catch below turns that into an empty map.
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, String> entries = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Only string values are kept. Numbers, booleans, arrays and nested objects are
                // skipped, not flattened.
                if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString()) {
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            return entries;
        } catch (Throwable ignored) {
            return Map.of();
        }
    }
}
