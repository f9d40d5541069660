/*
 * Turns translation keys into chat components and supplies text when the game's language data
 * leaves a key untranslated, which is detected by the rendered string equalling the key. Fallback
 * text comes first from a built-in English table. It then comes from the lang JSON of a namespace
 * inferred from the key, loaded through class loaders, and last from every jar in the game's mods
 * directory, each tried in the current language and then en_us. Parsed maps are cached in
 * concurrent maps through computeIfAbsent, so each source is read at most once per key. Read and
 * parse failures are swallowed and give empty maps, which simply means no fallback.
 */
package JP.BrileTec.simpleguiapi.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class SimpleGuiTranslations {
    /**
     * The second language tried when the current one lacks a key, and the default when the game
     * language cannot be read.
     */
    private static final String FALLBACK_LANGUAGE = "en_us";

    /**
     * Built-in English text for this library's own keys, consulted before any file lookup;
     * Map.ofEntries would fail class initialisation on a duplicate key.
     */
    private static final Map<String, String> FALLBACKS = Map.ofEntries(
            Map.entry("simpleguiapi.tab.all", "All"),
            Map.entry("simpleguiapi.button.reset", "Reset"),
            Map.entry("simpleguiapi.profile.button", "Profiles"),
            Map.entry("simpleguiapi.profile.title", "Profile Manager"),
            Map.entry("simpleguiapi.profile.save_title", "Save Profile"),
            Map.entry("simpleguiapi.profile.edit_title", "Edit Profile"),
            Map.entry("simpleguiapi.profile.name", "Profile name"),
            Map.entry("simpleguiapi.profile.name_hint", "Enter a name"),
            Map.entry("simpleguiapi.profile.new", "New"),
            Map.entry("simpleguiapi.profile.save", "Save"),
            Map.entry("simpleguiapi.profile.load", "Load"),
            Map.entry("simpleguiapi.profile.edit", "Edit"),
            Map.entry("simpleguiapi.profile.delete", "Delete"),
            Map.entry("simpleguiapi.profile.delete_confirm", "Confirm"),
            Map.entry("simpleguiapi.profile.close", "Back"),
            Map.entry("simpleguiapi.profile.none", "No profiles"),
            Map.entry("simpleguiapi.profile.enter_name", "Enter a profile name"),
            Map.entry("simpleguiapi.profile.saved", "Profile saved"),
            Map.entry("simpleguiapi.profile.renamed", "Profile renamed"),
            Map.entry("simpleguiapi.profile.deleted", "Profile deleted"),
            Map.entry("simpleguiapi.profile.confirm_delete", "Press delete again to confirm"),
            Map.entry("simpleguiapi.profile.error.name", "Enter a valid profile name"),
            Map.entry("simpleguiapi.profile.error.duplicate", "That profile name already exists"),
            Map.entry("simpleguiapi.profile.error.read", "Could not read profiles"),
            Map.entry("simpleguiapi.profile.error.write", "Could not save the profile"),
            Map.entry("simpleguiapi.profile.error.load", "Could not apply the profile"),
            Map.entry("simpleguiapi.profile.error.missing", "Profile not found"),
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
            Map.entry("simpleguiapi.theme.button.fill", "Button Fill"),
            Map.entry("simpleguiapi.theme.button.hover.fill", "Button Hover Fill"),
            Map.entry("simpleguiapi.theme.button.selected.fill", "Selected Button Fill"),
            Map.entry("simpleguiapi.theme.button.disabled.fill", "Disabled Button Fill"),
            Map.entry("simpleguiapi.theme.button.disabled.hover.fill", "Disabled Button Hover Fill"),
            Map.entry("simpleguiapi.theme.button.border.outer", "Button Outer Border"),
            Map.entry("simpleguiapi.theme.button.border.inner", "Button Inner Border"),
            Map.entry("simpleguiapi.theme.button.text", "Button Text"),
            Map.entry("simpleguiapi.theme.button.text.disabled", "Disabled Button Text"),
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
     * Maps "namespace:language" to the parsed lang file for that namespace.
     */
    private static final Map<String, Map<String, String>> EXTERNAL_LANGUAGE_CACHE = new ConcurrentHashMap<>();
    /**
     * Maps "absolute mods path:language" to the merged entries of all mod jars.
     */
    private static final Map<String, Map<String, String>> MOD_LANGUAGE_CACHE = new ConcurrentHashMap<>();

    private SimpleGuiTranslations() {
    }

    public static void applyGlobalTranslations(Minecraft minecraft) {
        // No-op; fallbacks are looked up lazily in translate.
    }

    /**
     * Null args are treated as none. The vanilla translation wins whenever it renders to something
     * other than the key; otherwise the built-in table, then externalFallback, supplies text, and
     * if neither has the key the untranslated component is returned.
     */
    public static MutableComponent translate(String key, Object... args) {
        Object[] safeArgs = args == null ? new Object[0] : args;
        MutableComponent component = Component.translatable(key, safeArgs);
        // A real translation whose text is exactly its own key is also treated as missing.
        if (!component.getString().equals(key)) {
            return component;
        }

        String fallback = FALLBACKS.get(key);
        if (fallback == null) {
            fallback = externalFallback(key);
        }
        if (fallback == null) {
            return component;
        }
        // Without args the fallback is used verbatim, so a '%' in it is never read as a format
        // directive.
        if (safeArgs.length == 0) {
            return Component.literal(fallback);
        }

        Object[] resolvedArgs = new Object[safeArgs.length];
        for (int i = 0; i < safeArgs.length; i++) {
            Object arg = safeArgs[i];
            // Component args are flattened to their rendered text so the formatted output shows
            // that text rather than the component's toString form.
            resolvedArgs[i] = arg instanceof Component argComponent ? argComponent.getString() : arg;
        }
        try {
            // The fallback acts as a Java format pattern with root locale; "Saved %s" with arg "A"
            // gives "Saved A". A mismatch such as %d with a string, or too few args, throws
            // IllegalFormatException and the raw fallback is used instead.
            return Component.literal(String.format(Locale.ROOT, fallback, resolvedArgs));
        } catch (IllegalFormatException ignored) {
            return Component.literal(fallback);
        }
    }

    /**
     * Keeps the caller's component unless it is null or renders to fallbackKey itself, as an
     * untranslated Component.translatable(fallbackKey) would; then translate is run on the key.
     */
    static Component resolve(Component requested, String fallbackKey) {
        if (requested == null || requested.getString().equals(fallbackKey)) {
            return translate(fallbackKey);
        }
        return requested;
    }

    /**
     * Lookup order: namespace file in the current language, namespace file in en_us, all mod jars
     * in the current language, all mod jars in en_us. Returns null when none has the key.
     */
    private static String externalFallback(String key) {
        String namespace = inferNamespace(key);
        String language = currentLanguageCode();
        String fallback = null;

        if (namespace != null) {
            fallback = loadLanguage(namespace, language).get(key);
            // When the game is already in en_us the second lookup is skipped because it would
            // query the same map.
            if (fallback == null && !FALLBACK_LANGUAGE.equals(language)) {
                fallback = loadLanguage(namespace, FALLBACK_LANGUAGE).get(key);
            }
            if (fallback != null) {
                return fallback;
            }
        }

        fallback = loadModLanguages(language).get(key);
        if (fallback == null && !FALLBACK_LANGUAGE.equals(language)) {
            fallback = loadModLanguages(FALLBACK_LANGUAGE).get(key);
        }
        return fallback;
    }

    /**
     * Examples: "simpleguiapi.tab.all" gives "simpleguiapi", "screen.simpleguiapi.settings.title"
     * gives "simpleguiapi", "key.mymod.jump" gives "mymod". "gui.done", "key.keyboard.a" and a key
     * with no dot give null. The root is compared case-insensitively.
     */
    private static String inferNamespace(String key) {
        String[] parts = key.split("\\.");
        if (parts.length < 2) {
            return null;
        }

        String root = parts[0].toLowerCase(Locale.ROOT);
        // For these roots no namespace is inferred, so externalFallback goes straight to the mod
        // jar scan.
        if ("gui".equals(root) || "itemgroup".equals(root) || ("key".equals(root) && "keyboard".equals(parts[1]))) {
            return null;
        }
        // For these generic leading words the second segment is taken as the namespace; any other
        // root is the namespace itself.
        return switch (root) {
            case "screen", "tab", "category", "button", "option", "key", "config", "field", "label", "value", "tooltip", "hint" ->
                    parts[1].toLowerCase(Locale.ROOT);
            default -> root;
        };
    }

    /**
     * The result is lowercased. A null or blank code, or any Throwable while reaching the client
     * options, yields en_us.
     */
    private static String currentLanguageCode() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null || minecraft.options == null || minecraft.options.languageCode == null || minecraft.options.languageCode.isBlank()) {
                return FALLBACK_LANGUAGE;
            }
            return minecraft.options.languageCode.toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return FALLBACK_LANGUAGE;
        }
    }

    private static Map<String, String> loadLanguage(String namespace, String language) {
        String cacheKey = namespace + ":" + language;
        // An empty map is cached like any other result, so a file missing at the first lookup is
        // not looked for again in this process.
        return EXTERNAL_LANGUAGE_CACHE.computeIfAbsent(cacheKey, ignored -> readLanguage(namespace, language));
    }

    /**
     * Builds a path such as assets/simpleguiapi/lang/en_us.json. Loaders are tried in order, the
     * first non-empty map wins, and empty or failing reads fall through to the next loader.
     */
    private static Map<String, String> readLanguage(String namespace, String language) {
        String path = "assets/" + namespace + "/lang/" + language + ".json";
        for (ClassLoader loader : classLoaders()) {
            if (loader == null) {
                continue;
            }
            try (InputStream input = loader.getResourceAsStream(path)) {
                Map<String, String> translations = readLanguage(input);
                if (!translations.isEmpty()) {
                    return translations;
                }
            } catch (Throwable ignored) {
            }
        }
        // Last attempt through Class.getResourceAsStream, which needs the leading slash for an
        // absolute path; its result is returned even if empty.
        try (InputStream classpathInput = SimpleGuiTranslations.class.getResourceAsStream("/" + path)) {
            return readLanguage(classpathInput);
        } catch (Throwable ignored) {
            return Map.of();
        }
    }

    private static Map<String, String> loadModLanguages(String language) {
        Path modsDir = modsDir();
        if (modsDir == null) {
            return Map.of();
        }
        // The normalized absolute mods path is part of the key, so a different game directory gets
        // its own entry.
        String cacheKey = modsDir.toAbsolutePath().normalize() + ":" + language;
        return MOD_LANGUAGE_CACHE.computeIfAbsent(cacheKey, ignored -> readModLanguages(modsDir, language));
    }

    private static Path modsDir() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null || minecraft.gameDirectory == null) {
                return null;
            }
            return minecraft.gameDirectory.toPath().resolve("mods");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A missing mods directory gives an empty map, which the caller's computeIfAbsent also caches.
     */
    private static Map<String, String> readModLanguages(Path modsDir, String language) {
        if (!Files.isDirectory(modsDir)) {
            return Map.of();
        }

        Map<String, String> merged = new HashMap<>();
        List<Path> jars = new ArrayList<>();
        // The glob matches only files directly in the mods directory whose names end in .jar.
        try (var stream = Files.newDirectoryStream(modsDir, "*.jar")) {
            stream.forEach(jars::add);
            // Sorting by file name fixes the merge order: if a.jar and b.jar both define a key,
            // b.jar's text wins because it is merged later.
            jars.sort(Comparator.comparing(path -> path.getFileName().toString()));
            for (Path jar : jars) {
                readModLanguageJar(jar, language, merged);
            }
        } catch (IOException ignored) {
            // An IOException partway through keeps whatever was merged before it.
            return merged.isEmpty() ? Map.of() : Map.copyOf(merged);
        }
        // Map.copyOf returns an immutable map that is detached from the working HashMap.
        return merged.isEmpty() ? Map.of() : Map.copyOf(merged);
    }

    /**
     * Any entry under assets/ ending in /lang/<language>.json counts, whatever its namespace, so
     * one jar can contribute several files. Within a jar, later entries overwrite earlier ones on
     * duplicate keys. A jar that cannot be opened is skipped, and entries merged before a failure
     * remain.
     */
    private static void readModLanguageJar(Path jar, String language, Map<String, String> merged) {
        String suffix = "/lang/" + language + ".json";
        try (JarFile jarFile = new JarFile(jar.toFile())) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Directories and anything outside assets/ are skipped; the suffix check ties the
                // match to the requested language.
                if (entry.isDirectory() || !name.startsWith("assets/") || !name.endsWith(suffix)) {
                    continue;
                }
                readLanguage(jarFile.getInputStream(entry)).forEach(merged::put);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Context loader first, then this class's loader, then the system loader. Any of them may be
     * null, and readLanguage skips null entries.
     */
    private static ClassLoader[] classLoaders() {
        return new ClassLoader[]{
                Thread.currentThread().getContextClassLoader(),
                SimpleGuiTranslations.class.getClassLoader(),
                ClassLoader.getSystemClassLoader()
        };
    }

    /**
     * Keeps only top-level members with string values; nested objects, arrays, numbers and
     * booleans are dropped. Null input, malformed JSON or a non-object root yield an empty map.
     * Closing the reader also closes the stream.
     */
    private static Map<String, String> readLanguage(InputStream input) {
        if (input == null) {
            return Map.of();
        }
        try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, String> translations = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString()) {
                    translations.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            return translations;
        } catch (Throwable ignored) {
            return Map.of();
        }
    }
}
