/*
 * Keeps one ARGB color for each theme key in a static EnumMap, and every method that touches the
 * map locks on the class. Colors come from a properties file under the game directory once, on the
 * first call to load. Keys missing from the file keep their defaults. save writes every key as
 * #AARRGGBB. snapshot and restore let an editor undo changes that were not saved.
 */
package JP.BrileTec.simpleguiapi.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import net.minecraft.client.Minecraft;

final class SimpleGuiThemeConfig {
    /**
     * Relative path; configPath resolves it against the game directory.
     */
    private static final String CONFIG_PATH = "config/simpleguiapi_theme.properties";
    private static final EnumMap<ColorKey, Integer> COLORS = new EnumMap<>(ColorKey.class);
    /**
     * Set before the file is read, so a file that is missing or cannot be read leaves the defaults
     * in place and load never tries the file again.
     */
    private static boolean loaded = false;

    /**
     * propertyKey is both the key in the properties file and the end of the translation key;
     * defaultColor is used when the file gives no value or a value that cannot be parsed.
     */
    enum ColorKey {
        SCREEN_OVERLAY("screen.overlay", 0x00000000),
        PANEL_FILL("panel.fill", 0xFFC6C6C6),
        PANEL_BORDER_OUTER("panel.border.outer", 0xFF000000),
        PANEL_BORDER_INNER("panel.border.inner", 0xFFFFFFFF),
        TITLE_TEXT("text.title", 0xFFFFFFFF),

        ENTRY_FILL("entry.fill", 0xCC404040),
        ENTRY_HOVER_FILL("entry.hover.fill", 0xCC5F5F5F),
        ENTRY_BORDER_OUTER("entry.border.outer", 0xFF9A9A9A),
        ENTRY_BORDER_INNER("entry.border.inner", 0xFF1E1E1E),
        ENTRY_LABEL_TEXT("entry.text.label", 0xFFFFFFFF),
        ENTRY_VALUE_TEXT("entry.text.value", 0xFFFFFFFF),
        ENTRY_DISABLED_TEXT("entry.text.disabled", 0xFFA0A0A0),

        BUTTON_FILL("button.fill", 0xCC404040),
        BUTTON_HOVER_FILL("button.hover.fill", 0xCC5F5F5F),
        BUTTON_SELECTED_FILL("button.selected.fill", 0xCC707070),
        BUTTON_DISABLED_FILL("button.disabled.fill", 0xCC2A2A2A),
        BUTTON_DISABLED_HOVER_FILL("button.disabled.hover.fill", 0xCC2A2A2A),
        BUTTON_BORDER_OUTER("button.border.outer", 0xFF9A9A9A),
        BUTTON_BORDER_INNER("button.border.inner", 0xFF1E1E1E),
        BUTTON_TEXT("button.text", 0xFFFFFFFF),
        BUTTON_DISABLED_TEXT("button.text.disabled", 0xFFA0A0A0),

        SEARCH_TEXT("search.text", 0xFFFFFFFF),
        SEARCH_HINT_TEXT("search.hint.text", 0xFF7F7F7F),
        SEARCH_EMPTY_TEXT("search.empty.text", 0xFFCFCFCF),

        SLIDER_TRACK("slider.track", 0xFF5E5E5E),
        SLIDER_TRACK_HIGHLIGHT("slider.track.highlight", 0xFF777777),
        SLIDER_TRACK_DISABLED("slider.track.disabled", 0xFF3E3E3E),
        SLIDER_HANDLE("slider.handle", 0xFFC6C6C6),
        SLIDER_HANDLE_HIGHLIGHT("slider.handle.highlight", 0xFFE0E0E0),
        SLIDER_HANDLE_DISABLED("slider.handle.disabled", 0xFF838383),
        SLIDER_HANDLE_BORDER("slider.handle.border", 0xFF1E1E1E),

        SCROLLER_TRACK("scroller.track", 0xFF5E5E5E),
        SCROLLER_TRACK_BORDER("scroller.track.border", 0xFF2C2C2C),
        SCROLLER_THUMB("scroller.thumb", 0xFFC6C6C6),
        SCROLLER_THUMB_DISABLED("scroller.thumb.disabled", 0xFF777777),
        SCROLLER_THUMB_BORDER("scroller.thumb.border", 0xFF1E1E1E),

        POPUP_FILL("popup.fill", 0xFFC6C6C6),
        POPUP_BORDER_OUTER("popup.border.outer", 0xFF000000),
        POPUP_BORDER_INNER("popup.border.inner", 0xFFFFFFFF),

        COLOR_COMPONENT_FILL("color.component.fill", 0xCC404040),
        COLOR_COMPONENT_BORDER("color.component.border", 0xFF9A9A9A),
        COLOR_COMPONENT_HOVER_BORDER("color.component.hover.border", 0xFFFFFFFF),
        COLOR_PREVIEW_BORDER("color.preview.border", 0xFFFFFFFF),
        COLOR_SWATCH_BORDER("color.swatch.border", 0xFF333333),
        COLOR_SWATCH_SELECTED_BORDER("color.swatch.selected.border", 0xFFFFFFFF),
        COLOR_SWATCH_HOVER_BORDER("color.swatch.hover.border", 0xFFAAAAAA),

        CARET("caret", 0xFFFFFFFF);

        private final String propertyKey;
        private final int defaultColor;

        ColorKey(String propertyKey, int defaultColor) {
            this.propertyKey = propertyKey;
            this.defaultColor = defaultColor;
        }

        String propertyKey() {
            return propertyKey;
        }

        /**
         * For example PANEL_FILL gives "simpleguiapi.theme.panel.fill".
         */
        String translationKey() {
            return "simpleguiapi.theme." + propertyKey;
        }

        int defaultColor() {
            return defaultColor;
        }
    }

    private SimpleGuiThemeConfig() {
    }

    /**
     * The first call fills in every default, then replaces them with any valid values in the file;
     * later calls return at once and keep edits made in memory.
     */
    static synchronized void load(Minecraft minecraft) {
        if (loaded) {
            return;
        }
        loaded = true;
        // Runs before the file is read, so keys missing from the file, or the whole map if reading
        // fails, fall back to defaults.
        resetToDefaults();

        Path path = configPath(minecraft);
        if (path == null || !Files.exists(path)) {
            return;
        }

        Properties properties = new Properties();
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException ignored) {
            return;
        }

        // Only enum keys are looked up, so other properties in the file are ignored.
        for (ColorKey key : ColorKey.values()) {
            String value = properties.getProperty(key.propertyKey());
            if (value != null) {
                COLORS.put(key, parseColor(value, key.defaultColor()));
            }
        }
    }

    static synchronized void save(Minecraft minecraft) {
        // Loads first so that a save with no prior load still keeps the file's values; the lock is
        // reentrant, so calling this while holding it is allowed.
        load(minecraft);
        Path path = configPath(minecraft);
        if (path == null) {
            return;
        }

        Properties properties = new Properties();
        for (ColorKey key : ColorKey.values()) {
            // Writes every key, including keys never set, since color falls back to the default.
            properties.setProperty(key.propertyKey(), formatColor(color(key)));
        }

        try {
            Path parent = path.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                properties.store(writer, "Simple GUI API theme");
            }
        } catch (IOException ignored) {
        }
    }

    static synchronized int color(ColorKey key) {
        // The fallback matters only before load or resetToDefaults has filled the map.
        return COLORS.getOrDefault(key, key.defaultColor());
    }

    static synchronized void setColor(ColorKey key, int color) {
        COLORS.put(key, color);
    }

    /**
     * Chooses a key only and touches no state, so it is not synchronized. Being inactive wins over
     * being selected, and being selected wins over hover. A disabled button checks pointerHovered
     * and an enabled one checks hovered; for example active=false, selected=true,
     * pointerHovered=true gives BUTTON_DISABLED_HOVER_FILL.
     */
    static ColorKey buttonFillColorKey(
            boolean active,
            boolean selected,
            boolean hovered,
            boolean pointerHovered) {
        if (!active) {
            return pointerHovered
                    ? ColorKey.BUTTON_DISABLED_HOVER_FILL
                    : ColorKey.BUTTON_DISABLED_FILL;
        }
        if (selected) {
            return ColorKey.BUTTON_SELECTED_FILL;
        }
        return hovered ? ColorKey.BUTTON_HOVER_FILL : ColorKey.BUTTON_FILL;
    }

    static synchronized Map<ColorKey, Integer> snapshot() {
        // Returns a copy, so later changes do not show in the result.
        return new EnumMap<>(COLORS);
    }

    static synchronized void restore(Map<ColorKey, Integer> snapshot) {
        // Resets first so that keys absent from the snapshot go back to their defaults and not to
        // their current values; a null snapshot just resets.
        resetToDefaults();
        if (snapshot != null) {
            COLORS.putAll(snapshot);
        }
    }

    static synchronized void resetToDefaults() {
        COLORS.clear();
        for (ColorKey key : ColorKey.values()) {
            COLORS.put(key, key.defaultColor());
        }
    }

    private static Path configPath(Minecraft minecraft) {
        // Returns null when there is no client or game directory, and the callers then skip all
        // file access.
        if (minecraft == null || minecraft.gameDirectory == null) {
            return null;
        }
        return minecraft.gameDirectory.toPath().resolve(CONFIG_PATH);
    }

    /**
     * Accepts an optional "#" or "0x"/"0X" prefix before 6 or 8 hex digits, and any other length
     * is passed to Long.decode.
     */
    private static int parseColor(String value, int defaultColor) {
        String text = value == null ? "" : value.trim();
        if (text.isEmpty()) {
            return defaultColor;
        }

        if (text.startsWith("#")) {
            text = text.substring(1);
        } else if (text.startsWith("0x") || text.startsWith("0X")) {
            text = text.substring(2);
        }

        try {
            // Six hex digits are RGB with full alpha; eight are ARGB.
            if (text.length() == 6) {
                // Six digits get full alpha: "#3366CC" becomes "3366CC" and then 0xFF3366CC.
                return 0xFF000000 | (int) Long.parseLong(text, 16);
            }
            if (text.length() == 8) {
                // Parsed as a long because values above 0x7FFFFFFF overflow an int parse; the cast
                // keeps the bits, so "80FF0000" gives 0x80FF0000.
                return (int) Long.parseLong(text, 16);
            }
            // Decodes the original trimmed text, prefix included, as a Java literal; "16711680"
            // gives 0x00FF0000 and "#FFF" gives 0x00000FFF, both with zero alpha.
            return (int) Long.decode(value.trim()).longValue();
        } catch (NumberFormatException ignored) {
            // Any text that cannot be parsed, such as "GG0000", falls back to the key's default.
            return defaultColor;
        }
    }

    private static String formatColor(int color) {
        // Prints an int as eight upper-case hex digits, two's complement for negative values, so
        // 0xFFC6C6C6 gives "#FFC6C6C6", and the eight-digit branch of parseColor reads that back
        // unchanged.
        return String.format("#%08X", color);
    }
}
