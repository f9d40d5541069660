/*
 * Resolves display text for this library's translation keys, falling back to built-in English
 * strings when a key has no translation. Callers pass a possibly null component along with its
 * key. If the component already shows text other than the key, resolve returns it unchanged.
 * Otherwise it builds a new class_2561 from the matching FALLBACKS entry or, when there is no
 * entry, from the key itself. The class holds only static state and cannot be instantiated.
 */
package JP.BrileTec.simpleguiapi.client;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
final class SimpleGuiTranslations {
    /**
     * Immutable English text per key, built once at class load. Map.ofEntries throws if a key
     * repeats or a key or value is null, so adding a duplicate entry makes class initialization
     * fail. Keys not listed here get no fallback and are resolved from the key alone.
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
     * Private so the class serves only as a holder for static members.
     */
    private SimpleGuiTranslations() {
    }

    /**
     * A component whose getString() equals its own key counts as untranslated. For example, a
     * component for simpleguiapi.button.reset whose text is that key yields a new component from
     * "Reset", while a component that already reads a different string is returned as given.
     */
    static class_2561 resolve(class_2561 component, String key) {
        // A null component goes straight to the fallback lookup. In that case key must be
        // non-null, because get on the immutable map rejects null.
        if (component != null && !component.getString().equals(key)) {
            return component;
        }
        String fallback = FALLBACKS.get(key);
        if (fallback != null) {
            return class_2561.method_43470(fallback);
        }
        // There is neither a translated component nor a fallback, so the result is built from the
        // key through method_43471.
        return class_2561.method_43471(key);
    }
}
