/*
 * Builds the config screen that edits the library's own theme colours. It loads the saved theme,
 * snapshots it, and defines six tabs of four width units each, the first being an all tab. Every
 * other tab lists colour settings whose getters and setters read and write SimpleGuiThemeConfig
 * directly, so edits take effect at once. Apply saves the current theme, reset restores defaults,
 * and cancel puts back the snapshot.
 */
package JP.BrileTec.simpleguiapi.client;

import JP.BrileTec.simpleguiapi.api.SimpleGuiCallbacks;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Builds the settings screen for the Simple GUI API itself.
 */
final class SimpleGuiApiConfigScreenFactory {
    private SimpleGuiApiConfigScreenFactory() {
    }

    static Screen create(Screen parent) {
        Minecraft minecraft = Minecraft.getInstance();
        // Loading must come before the snapshot so that cancel restores the values read from disk
        // rather than whatever was in memory before.
        SimpleGuiThemeConfig.load(minecraft);
        // Captured once per screen; the cancel callback closes over this map.
        Map<SimpleGuiThemeConfig.ColorKey, Integer> snapshot = SimpleGuiThemeConfig.snapshot();

        // The tab ids here are the same strings passed as tabId to addColorEntries below. The
        // callbacks use the three-action form, so files dropped on the screen are ignored.
        SimpleGuiDefinition.Builder builder = SimpleGuiDefinition.builder("screen.simpleguiapi.settings.title")
                .addTab(SimpleGuiTab.allTab("all", "simpleguiapi.tab.all", 4))
                .addTab(SimpleGuiTab.of("background", "simpleguiapi.settings.tab.background", 4))
                .addTab(SimpleGuiTab.of("entries", "simpleguiapi.settings.tab.entries", 4))
                .addTab(SimpleGuiTab.of("text", "simpleguiapi.settings.tab.text", 4))
                .addTab(SimpleGuiTab.of("controls", "simpleguiapi.settings.tab.controls", 4))
                .addTab(SimpleGuiTab.of("color_picker", "simpleguiapi.settings.tab.color_picker", 4))
                .callbacks(SimpleGuiCallbacks.of(
                        () -> SimpleGuiThemeConfig.save(minecraft),
                        SimpleGuiThemeConfig::resetToDefaults,
                        () -> SimpleGuiThemeConfig.restore(snapshot)
                ));

        // Entries are added to the builder in argument order; the background tab gets seven
        // colours.
        addColorEntries(builder, "background",
                SimpleGuiThemeConfig.ColorKey.SCREEN_OVERLAY,
                SimpleGuiThemeConfig.ColorKey.PANEL_FILL,
                SimpleGuiThemeConfig.ColorKey.PANEL_BORDER_OUTER,
                SimpleGuiThemeConfig.ColorKey.PANEL_BORDER_INNER,
                SimpleGuiThemeConfig.ColorKey.POPUP_FILL,
                SimpleGuiThemeConfig.ColorKey.POPUP_BORDER_OUTER,
                SimpleGuiThemeConfig.ColorKey.POPUP_BORDER_INNER);

        addColorEntries(builder, "entries",
                SimpleGuiThemeConfig.ColorKey.ENTRY_FILL,
                SimpleGuiThemeConfig.ColorKey.ENTRY_HOVER_FILL,
                SimpleGuiThemeConfig.ColorKey.ENTRY_BORDER_OUTER,
                SimpleGuiThemeConfig.ColorKey.ENTRY_BORDER_INNER);

        addColorEntries(builder, "text",
                SimpleGuiThemeConfig.ColorKey.TITLE_TEXT,
                SimpleGuiThemeConfig.ColorKey.ENTRY_LABEL_TEXT,
                SimpleGuiThemeConfig.ColorKey.ENTRY_VALUE_TEXT,
                SimpleGuiThemeConfig.ColorKey.ENTRY_DISABLED_TEXT,
                SimpleGuiThemeConfig.ColorKey.SEARCH_TEXT,
                SimpleGuiThemeConfig.ColorKey.SEARCH_HINT_TEXT,
                SimpleGuiThemeConfig.ColorKey.SEARCH_EMPTY_TEXT,
                SimpleGuiThemeConfig.ColorKey.CARET);

        // The controls tab holds the longest list: 21 keys covering button, slider and scroller
        // colours.
        addColorEntries(builder, "controls",
                SimpleGuiThemeConfig.ColorKey.BUTTON_FILL,
                SimpleGuiThemeConfig.ColorKey.BUTTON_HOVER_FILL,
                SimpleGuiThemeConfig.ColorKey.BUTTON_DISABLED_FILL,
                SimpleGuiThemeConfig.ColorKey.BUTTON_DISABLED_HOVER_FILL,
                SimpleGuiThemeConfig.ColorKey.BUTTON_SELECTED_FILL,
                SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_OUTER,
                SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_INNER,
                SimpleGuiThemeConfig.ColorKey.BUTTON_TEXT,
                SimpleGuiThemeConfig.ColorKey.BUTTON_DISABLED_TEXT,
                SimpleGuiThemeConfig.ColorKey.SLIDER_TRACK,
                SimpleGuiThemeConfig.ColorKey.SLIDER_TRACK_HIGHLIGHT,
                SimpleGuiThemeConfig.ColorKey.SLIDER_TRACK_DISABLED,
                SimpleGuiThemeConfig.ColorKey.SLIDER_HANDLE,
                SimpleGuiThemeConfig.ColorKey.SLIDER_HANDLE_HIGHLIGHT,
                SimpleGuiThemeConfig.ColorKey.SLIDER_HANDLE_DISABLED,
                SimpleGuiThemeConfig.ColorKey.SLIDER_HANDLE_BORDER,
                SimpleGuiThemeConfig.ColorKey.SCROLLER_TRACK,
                SimpleGuiThemeConfig.ColorKey.SCROLLER_TRACK_BORDER,
                SimpleGuiThemeConfig.ColorKey.SCROLLER_THUMB,
                SimpleGuiThemeConfig.ColorKey.SCROLLER_THUMB_DISABLED,
                SimpleGuiThemeConfig.ColorKey.SCROLLER_THUMB_BORDER);

        addColorEntries(builder, "color_picker",
                SimpleGuiThemeConfig.ColorKey.COLOR_COMPONENT_FILL,
                SimpleGuiThemeConfig.ColorKey.COLOR_COMPONENT_BORDER,
                SimpleGuiThemeConfig.ColorKey.COLOR_COMPONENT_HOVER_BORDER,
                SimpleGuiThemeConfig.ColorKey.COLOR_PREVIEW_BORDER,
                SimpleGuiThemeConfig.ColorKey.COLOR_SWATCH_BORDER,
                SimpleGuiThemeConfig.ColorKey.COLOR_SWATCH_SELECTED_BORDER,
                SimpleGuiThemeConfig.ColorKey.COLOR_SWATCH_HOVER_BORDER);

        // Component::translatable serves as the TranslationResolver, turning each translation key
        // into a translatable component.
        return new SimpleGuiConfigScreen(parent, builder.build(), Component::translatable, true);
    }

    private static void addColorEntries(
            SimpleGuiDefinition.Builder builder,
            String tabId,
            SimpleGuiThemeConfig.ColorKey... keys
    ) {
        // Each setting captures its own key, so its getter reads and its setter writes that one
        // theme colour; with no keys nothing is added.
        for (SimpleGuiThemeConfig.ColorKey key : keys) {
            builder.addEntry(new SimpleGuiDefinition.ColorSetting(
                    tabId,
                    key.translationKey(),
                    () -> SimpleGuiThemeConfig.color(key),
                    value -> SimpleGuiThemeConfig.setColor(key, value),
                    true
            ));
        }
    }
}
