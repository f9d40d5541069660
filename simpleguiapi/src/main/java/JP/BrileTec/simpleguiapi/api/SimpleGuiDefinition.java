/*
 * Holds the immutable description of a settings screen: a title key, tabs, setting entries, tab
 * controls, overlay panels, callbacks, an optional profile codec, an optional reload action and
 * the translation keys used for shared labels. Definitions are made only through Builder, which
 * collects items into mutable lists; build() fills in a default tab and insists on at least one
 * entry before the private constructor freezes everything. Each setting entry and control wraps
 * caller-supplied getter and setter lambdas around state that lives elsewhere, so every read goes
 * back to that state. Most entries also capture their getter's value at construction time and use
 * it as the target of resetToDefaultValue. Overlay panels pair size, anchor and visibility data
 * with a renderer and an interaction handler, and receive an OverlayRenderContext that carries
 * drawing handles and panel geometry.
 */
package JP.BrileTec.simpleguiapi.api;

import JP.BrileTec.simpleguiapi.compat.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Only Builder.build() creates instances, so every definition has passed the builder's checks: a
 * non-blank title key, at least one tab and at least one setting entry.
 */
public final class SimpleGuiDefinition {
    private final String titleKey;
    private final List<SimpleGuiTab> tabs;
    private final List<TabControl> controls;
    private final List<SettingEntry> entries;
    private final List<OverlayPanel> overlays;
    private final SimpleGuiCallbacks callbacks;
    private final ProfileStateCodec profileStateCodec;
    /**
     * Stays null unless Builder.reloadButton was called, which sets this key and reloadAction
     * together, so both fields are either set or both null.
     */
    private final String reloadButtonKey;
    private final Runnable reloadAction;
    private final String resetButtonKey;
    /**
     * Each of these label keys starts from a Builder default under the "simpleguiapi." prefix and
     * can only be replaced with a non-null string.
     */
    private final String keyCaptureHintKey;
    private final String onValueKey;
    private final String offValueKey;
    private final String pressKeyValueKey;

    /**
     * List.copyOf gives unmodifiable snapshots, so later builder calls cannot change a built
     * definition and the accessors can hand the lists out directly. It also throws
     * NullPointerException on null elements, which catches nulls that arrived through the
     * Builder's addAll methods.
     */
    private SimpleGuiDefinition(Builder builder) {
        this.titleKey = builder.titleKey;
        this.tabs = List.copyOf(builder.tabs);
        this.controls = List.copyOf(builder.controls);
        this.entries = List.copyOf(builder.entries);
        this.overlays = List.copyOf(builder.overlays);
        this.callbacks = builder.callbacks;
        this.profileStateCodec = builder.profileStateCodec;
        this.reloadButtonKey = builder.reloadButtonKey;
        this.reloadAction = builder.reloadAction;
        this.resetButtonKey = builder.resetButtonKey;
        this.keyCaptureHintKey = builder.keyCaptureHintKey;
        this.onValueKey = builder.onValueKey;
        this.offValueKey = builder.offValueKey;
        this.pressKeyValueKey = builder.pressKeyValueKey;
    }

    public static Builder builder(String titleKey) {
        return new Builder(titleKey);
    }

    public String titleKey() {
        return this.titleKey;
    }

    public List<SimpleGuiTab> tabs() {
        return this.tabs;
    }

    public List<SettingEntry> entries() {
        return this.entries;
    }

    public List<TabControl> controls() {
        return this.controls;
    }

    public SimpleGuiCallbacks callbacks() {
        return this.callbacks;
    }

    public ProfileStateCodec profileStateCodec() {
        return this.profileStateCodec;
    }

    public List<OverlayPanel> overlays() {
        return this.overlays;
    }

    /**
     * True only when the builder's reloadButton method ran; it checks both fields even though that
     * method always sets them as a pair.
     */
    public boolean hasReloadButton() {
        return this.reloadButtonKey != null && this.reloadAction != null;
    }

    public String reloadButtonKey() {
        return this.reloadButtonKey;
    }

    /**
     * Does nothing when no reload action was configured, so callers need not check hasReloadButton
     * first.
     */
    public void reload() {
        if (this.reloadAction != null) {
            this.reloadAction.run();
        }
    }

    public String resetButtonKey() {
        return this.resetButtonKey;
    }

    public String keyCaptureHintKey() {
        return this.keyCaptureHintKey;
    }

    public String onValueKey() {
        return this.onValueKey;
    }

    public String offValueKey() {
        return this.offValueKey;
    }

    public String pressKeyValueKey() {
        return this.pressKeyValueKey;
    }

    /**
     * Turns the screen's state into a flat string map and back. The definition's
     * profileStateCodec() returns null when the builder never received one, so callers must handle
     * its absence.
     */
    public interface ProfileStateCodec {
        Map<String, String> capture();

        void restore(Map<String, String> state);
    }

    /**
     * Base for every row on a settings tab. The owning tab id and the label key must be non-blank,
     * and widthUnits must be a whole number from 1 to 12; the two-argument constructor uses the
     * full 12.
     */
    public static abstract class SettingEntry {
        private final String tabId;
        private final String translationKey;
        private final int widthUnits;

        protected SettingEntry(String tabId, String translationKey) {
            this(tabId, translationKey, 12);
        }

        protected SettingEntry(String tabId, String translationKey, int widthUnits) {
            if (tabId == null || tabId.isBlank()) {
                throw new IllegalArgumentException("tabId must not be blank.");
            }
            if (translationKey == null || translationKey.isBlank()) {
                throw new IllegalArgumentException("translationKey must not be blank.");
            }
            // Both bounds are inclusive: 1 and 12 pass, while 0 and 13 throw.
            if (widthUnits < 1 || widthUnits > 12) {
                throw new IllegalArgumentException("widthUnits must be between 1 and 12.");
            }
            this.tabId = tabId;
            this.translationKey = translationKey;
            this.widthUnits = widthUnits;
        }

        public String tabId() {
            return this.tabId;
        }

        public String translationKey() {
            return this.translationKey;
        }

        public int widthUnits() {
            return this.widthUnits;
        }

        /**
         * None of the subclasses here override this, so every entry defined in this file is always
         * visible.
         */
        public boolean isVisible() {
            return true;
        }

        /**
         * capturingKey is read only by the key-binding and input-combo entries, which show the
         * definition's press-key prompt while it is true.
         */
        public abstract Component valueText(TranslationResolver translations, SimpleGuiDefinition definition, boolean capturingKey);

        /**
         * large asks for a bigger jump; numeric and enum entries treat it as five steps, and the
         * toggling entries ignore it.
         */
        public abstract void increment(boolean large);

        public abstract void decrement(boolean large);

        /**
         * Opaque white packed as ARGB; only InputComboSetting supplies a different colour.
         */
        public int valueColor() {
            return 0xFFFFFFFF;
        }

        /**
         * Returning false means the entry has no default to restore; subclasses that override this
         * write their stored default and return true, while ActionSetting keeps this false.
         */
        public boolean resetToDefaultValue() {
            return false;
        }
    }

    /**
     * On/off entry; the stored value lives behind the getter and setter pair.
     */
    public static final class BooleanSetting extends SettingEntry {
        private final BooleanSupplier getter;
        private final Consumer<Boolean> setter;
        private final boolean defaultValue;

        public BooleanSetting(String tabId, String translationKey, BooleanSupplier getter, Consumer<Boolean> setter) {
            super(tabId, translationKey);
            this.getter = Objects.requireNonNull(getter, "getter");
            this.setter = Objects.requireNonNull(setter, "setter");
            // The default is whatever the getter returns at construction time, not a fixed
            // constant, so building the definition after loading the config makes reset restore
            // the loaded value.
            this.defaultValue = this.getter.getAsBoolean();
        }

        @Override
        public Component valueText(TranslationResolver translations, SimpleGuiDefinition definition, boolean capturingKey) {
            // The on and off words come from the definition's configurable keys, so every boolean
            // row in one screen shares the same labels.
            return translations.tr(this.getter.getAsBoolean() ? definition.onValueKey() : definition.offValueKey());
        }

        @Override
        public void increment(boolean large) {
            // Reads the current value and writes its inverse; the large flag has no effect on a
            // two-state value.
            this.setter.accept(!this.getter.getAsBoolean());
        }

        @Override
        public void decrement(boolean large) {
            // Both directions flip the value, so decrement behaves exactly like increment.
            this.increment(large);
        }

        public boolean getValue() {
            return this.getter.getAsBoolean();
        }

        public void setValue(boolean value) {
            this.setter.accept(value);
        }

        @Override
        public boolean resetToDefaultValue() {
            this.setter.accept(this.defaultValue);
            return true;
        }
    }

    /**
     * Numeric entry stepped by a fixed amount and kept within [min, max] on every write made
     * through this class.
     */
    public static final class DoubleSetting extends SettingEntry {
        private final DoubleSupplier getter;
        private final DoubleConsumer setter;
        private final double step;
        private final double min;
        private final double max;
        private final String format;
        private final double defaultValue;

        public DoubleSetting(
                String tabId,
                String translationKey,
                DoubleSupplier getter,
                DoubleConsumer setter,
                double step,
                double min,
                double max,
                String format
        ) {
            super(tabId, translationKey);
            this.getter = Objects.requireNonNull(getter, "getter");
            this.setter = Objects.requireNonNull(setter, "setter");
            this.step = step;
            this.min = min;
            this.max = max;
            this.format = Objects.requireNonNull(format, "format");
            // The captured default is clamped into the range. For example, a getter returning 12
            // with min 0 and max 10 stores 10 as the default.
            this.defaultValue = Mth.clamp(this.getter.getAsDouble(), this.min, this.max);
        }

        @Override
        public Component valueText(TranslationResolver translations, SimpleGuiDefinition definition, boolean capturingKey) {
            // The text is the current getter value run through the format pattern, not a
            // translation.
            return Component.literal(this.formatValue(this.getter.getAsDouble()));
        }

        @Override
        public void increment(boolean large) {
            // A large step moves five times the step size; adjust() multiplies the step by this
            // count.
            this.adjust(large ? 5 : 1);
        }

        @Override
        public void decrement(boolean large) {
            this.adjust(large ? -5 : -1);
        }

        /**
         * A range where max is not above min would divide by zero or invert, so it reports 0.
         * Otherwise, with min 0, max 10 and value 2.5, the result is 0.25, clamped to the range 0
         * to 1.
         */
        public double normalized() {
            if (this.max <= this.min) {
                return 0.0D;
            }
            return Mth.clamp((this.getter.getAsDouble() - this.min) / (this.max - this.min), 0.0D, 1.0D);
        }

        /**
         * This is the inverse of normalized(). With min 0 and max 10, an input of 0.25 stores 2.5,
         * and an input of 1.7 is first clamped to 1 and stores 10. The outer clamp keeps rounding
         * from leaving the range.
         */
        public void setNormalized(double normalized) {
            double clamped = Mth.clamp(normalized, 0.0D, 1.0D);
            this.setter.accept(Mth.clamp(this.min + (this.max - this.min) * clamped, this.min, this.max));
        }

        public double getValue() {
            return this.getter.getAsDouble();
        }

        /**
         * Clamped like every other write here, so callers may pass any double.
         */
        public void setValue(double value) {
            this.setter.accept(Mth.clamp(value, this.min, this.max));
        }

        public double min() {
            return this.min;
        }

        public double max() {
            return this.max;
        }

        /**
         * Locale.ROOT always gives a '.' decimal separator; "%.2f" turns 0.5 into "0.50". The
         * pattern must accept a double argument, or String.format throws when the value is first
         * shown.
         */
        public String formatValue(double value) {
            return String.format(Locale.ROOT, this.format, value);
        }

        /**
         * Example: with step 0.5, a current value of 9.8 and max 10, a large increment computes
         * 9.8 + 2.5 = 12.3, which is clamped to 10 before the setter runs.
         */
        private void adjust(int amount) {
            double oldValue = this.getter.getAsDouble();
            double nextValue = oldValue + this.step * amount;
            nextValue = Mth.clamp(nextValue, this.min, this.max);
            this.setter.accept(nextValue);
        }

        @Override
        public boolean resetToDefaultValue() {
            this.setter.accept(this.defaultValue);
            return true;
        }
    }

    /**
     * Colour entry stored as one packed int: bits 24 to 31 are read as alpha, then red, green and
     * blue down to bit 0. With alpha disabled, writes keep the top byte zero.
     */
    public static class ColorSetting extends SettingEntry {
        private final IntSupplier getter;
        private final IntConsumer setter;
        private final boolean alphaEnabled;
        /**
         * Captured raw, including any top byte. reset sends it through setRawColorValue, which
         * strips that byte again when alpha is disabled.
         */
        private final int defaultRawColorValue;

        public ColorSetting(String tabId, String translationKey, IntSupplier getter, IntConsumer setter) {
            this(tabId, translationKey, getter, setter, false);
        }

        public ColorSetting(String tabId, String translationKey, IntSupplier getter, IntConsumer setter, boolean alphaEnabled) {
            super(tabId, translationKey);
            this.getter = Objects.requireNonNull(getter, "getter");
            this.setter = Objects.requireNonNull(setter, "setter");
            this.alphaEnabled = alphaEnabled;
            this.defaultRawColorValue = this.getter.getAsInt();
        }

        @Override
        public Component valueText(TranslationResolver translations, SimpleGuiDefinition definition, boolean capturingKey) {
            // With alpha, the output is #RRGGBBAA with alpha last; without alpha, it is #RRGGBB
            // from the low 24 bits. For 0x80FF0000 these give "#FF000080" and "#FF0000".
            return Component.literal(this.alphaEnabled
                    ? String.format(
                            Locale.ROOT,
                            "#%02X%02X%02X%02X",
                            this.red(),
                            this.green(),
                            this.blue(),
                            this.alpha()
                    )
                    : String.format(Locale.ROOT, "#%06X", this.getColorValue())
            );
        }

        /**
         * Colours are not stepped; these are deliberate no-ops, and changes go through the colour
         * setters instead.
         */
        @Override
        public void increment(boolean large) {
        }

        @Override
        public void decrement(boolean large) {
        }

        /**
         * Drops the top byte, so 0x80112233 reads as 0x112233 whether or not alpha is enabled.
         */
        public int getColorValue() {
            return this.getRawColorValue() & 0x00FFFFFF;
        }

        /**
         * With alpha enabled, the current alpha byte is kept and only RGB is replaced. For
         * example, a current value of 0x80112233 and an input of 0xFFAABBCC store 0x80AABBCC.
         * Without alpha, the top byte is cleared.
         */
        public void setColorValue(int value) {
            if (this.alphaEnabled) {
                this.setter.accept((this.getRawColorValue() & 0xFF000000) | (value & 0x00FFFFFF));
            } else {
                this.setter.accept(value & 0x00FFFFFF);
            }
        }

        public int getRawColorValue() {
            return this.getter.getAsInt();
        }

        /**
         * The single write path that enforces the no-alpha rule; setAlpha and reset both pass
         * through it.
         */
        public void setRawColorValue(int value) {
            this.setter.accept(this.alphaEnabled ? value : value & 0x00FFFFFF);
        }

        public boolean alphaEnabled() {
            return this.alphaEnabled;
        }

        /**
         * The unsigned shift plus the mask yield 0 to 255 even when the packed int is negative
         * because its top bit is set.
         */
        public int alpha() {
            return (this.getRawColorValue() >>> 24) & 0xFF;
        }

        public int red() {
            return (this.getRawColorValue() >>> 16) & 0xFF;
        }

        public int green() {
            return (this.getRawColorValue() >>> 8) & 0xFF;
        }

        public int blue() {
            return this.getRawColorValue() & 0xFF;
        }

        /**
         * The input is masked to 8 bits, so 300 becomes 44. When alpha is disabled,
         * setRawColorValue clears the byte again, so the stored colour does not change.
         */
        public void setAlpha(int value) {
            this.setRawColorValue((this.getRawColorValue() & 0x00FFFFFF) | ((value & 0xFF) << 24));
        }

        /**
         * Resets only the colour; ItemListEntry adds its selection flag on top of this.
         */
        @Override
        public boolean resetToDefaultValue() {
            this.setRawColorValue(this.defaultRawColorValue);
            return true;
        }
    }

    /**
     * Row for a selectable item with a colour, built on ColorSetting with alpha disabled through
     * its four-argument constructor. The other suppliers add the item, name, detail text and
     * search terms.
     */
    public static final class ItemListEntry extends ColorSetting {
        private final Supplier<ItemStack> itemStackSupplier;
        private final Supplier<Component> displayNameSupplier;
        private final Supplier<Component> detailSupplier;
        private final BooleanSupplier selectedGetter;
        private final Consumer<Boolean> selectedSetter;
        private final Supplier<List<String>> searchTermsSupplier;
        private final boolean defaultSelected;

        public ItemListEntry(
                String tabId,
                String translationKey,
                Supplier<ItemStack> itemStackSupplier,
                Supplier<Component> displayNameSupplier,
                BooleanSupplier selectedGetter,
                Consumer<Boolean> selectedSetter,
                IntSupplier colorGetter,
                IntConsumer colorSetter
        ) {
            // The short form uses no detail text and no search terms.
            this(tabId, translationKey, itemStackSupplier, displayNameSupplier, Component::empty, selectedGetter, selectedSetter, colorGetter, colorSetter, List::of);
        }

        public ItemListEntry(
                String tabId,
                String translationKey,
                Supplier<ItemStack> itemStackSupplier,
                Supplier<Component> displayNameSupplier,
                Supplier<Component> detailSupplier,
                BooleanSupplier selectedGetter,
                Consumer<Boolean> selectedSetter,
                IntSupplier colorGetter,
                IntConsumer colorSetter,
                Supplier<List<String>> searchTermsSupplier
        ) {
            super(tabId, translationKey, colorGetter, colorSetter);
            this.itemStackSupplier = Objects.requireNonNull(itemStackSupplier, "itemStackSupplier");
            this.displayNameSupplier = Objects.requireNonNull(displayNameSupplier, "displayNameSupplier");
            // Detail and search suppliers may be null and fall back to empty ones, while the
            // remaining suppliers and the selection pair are required.
            this.detailSupplier = detailSupplier == null ? Component::empty : detailSupplier;
            this.selectedGetter = Objects.requireNonNull(selectedGetter, "selectedGetter");
            this.selectedSetter = Objects.requireNonNull(selectedSetter, "selectedSetter");
            this.searchTermsSupplier = searchTermsSupplier == null ? List::of : searchTermsSupplier;
            // Like the colour default, the default selection is the getter's value when the entry
            // is constructed.
            this.defaultSelected = this.selectedGetter.getAsBoolean();
        }

        /**
         * A supplier returning null is shown as ItemStack.EMPTY, so callers never receive null.
         */
        public ItemStack itemStack() {
            ItemStack stack = this.itemStackSupplier.get();
            return stack == null ? ItemStack.EMPTY : stack;
        }

        public Component displayName() {
            Component value = this.displayNameSupplier.get();
            // Falls back to the entry's own translation key when the supplier gives null.
            return value == null ? Component.translatable(this.translationKey()) : value;
        }

        public Component detail() {
            Component value = this.detailSupplier.get();
            return value == null ? Component.empty() : value;
        }

        /**
         * Null and blank terms are dropped, and the result is an unmodifiable copy; for example,
         * ["ore", null, " "] yields ["ore"]. A null or empty supply returns the shared empty list.
         */
        public List<String> searchTerms() {
            List<String> supplied = this.searchTermsSupplier.get();
            if (supplied == null || supplied.isEmpty()) {
                return List.of();
            }
            List<String> sanitized = new ArrayList<>(supplied.size());
            for (String term : supplied) {
                if (term != null && !term.isBlank()) {
                    sanitized.add(term);
                }
            }
            return List.copyOf(sanitized);
        }

        public boolean isSelected() {
            return this.selectedGetter.getAsBoolean();
        }

        public void setSelected(boolean selected) {
            this.selectedSetter.accept(selected);
        }

        public void toggleSelected() {
            this.setSelected(!this.isSelected());
        }

        /**
         * Both directions toggle the selection, replacing ColorSetting's no-ops, so stepping never
         * touches the colour.
         */
        @Override
        public void increment(boolean large) {
            this.toggleSelected();
        }

        @Override
        public void decrement(boolean large) {
            this.toggleSelected();
        }

        /**
         * Restores the selection first, then the colour through ColorSetting, whose result of true
         * is returned.
         */
        @Override
        public boolean resetToDefaultValue() {
            this.setSelected(this.defaultSelected);
            return super.resetToDefaultValue();
        }
    }

    /**
     * Row that shows and edits a Minecraft KeyMapping directly, rather than going through getter
     * and setter lambdas.
     */
    public static final class KeyBindSetting extends SettingEntry {
        private final KeyMapping keyBinding;

        public KeyBindSetting(String tabId, String translationKey, KeyMapping keyBinding) {
            this(tabId, translationKey, keyBinding, 12);
        }

        public KeyBindSetting(String tabId, String translationKey, KeyMapping keyBinding, int widthUnits) {
            super(tabId, translationKey, widthUnits);
            this.keyBinding = Objects.requireNonNull(keyBinding, "keyBinding");
            // Each constructed setting passes its mapping to SimpleGuiKeyBindingRegistry.register.
            SimpleGuiKeyBindingRegistry.register(this.keyBinding);
        }

        @Override
        public Component valueText(TranslationResolver translations, SimpleGuiDefinition definition, boolean capturingKey) {
            // While capture is in progress, the row shows the definition's press-key prompt
            // instead of the current binding.
            if (capturingKey) {
                return translations.tr(definition.pressKeyValueKey());
            }
            return this.getDisplayText();
        }

        @Override
        public void increment(boolean large) {
        }

        @Override
        public void decrement(boolean large) {
        }

        public KeyMapping keyBinding() {
            return this.keyBinding;
        }

        /**
         * Only changes the KeyMapping object; this class does nothing beyond that call.
         */
        public void setBoundKey(InputConstants.Key key) {
            this.keyBinding.setKey(key);
        }

        /**
         * The default comes from the mapping itself, not from a value captured at construction
         * time, unlike the other entries.
         */
        public void resetToDefault() {
            this.keyBinding.setKey(this.keyBinding.getDefaultKey());
        }

        @Override
        public boolean resetToDefaultValue() {
            this.resetToDefault();
            return true;
        }

        /**
         * Parses the mapping's save string back into an InputConstants.Key to get a display name.
         * Keys that are not scancodes, or whose name was already localised, are returned
         * unchanged.
         */
        private Component getDisplayText() {
            try {
                var key = InputConstants.getKey(this.keyBinding.saveString());
                Component localized = key.getDisplayName();
                String localizedString = localized.getString();

                // Continues only for scancode keys whose display text still starts with
                // "scancode.", which is the case where no readable name was found.
                if (!"SCANCODE".equals(key.getType().name()) || !localizedString.startsWith("scancode.")) {
                    return localized;
                }

                // Asks the project's GLFW compatibility class for a printable name for this
                // scancode, passing GLFW_KEY_UNKNOWN as the key code.
                String keyName = GLFW.glfwGetKeyName(GLFW.GLFW_KEY_UNKNOWN, key.getValue());
                if (keyName != null && !keyName.isBlank()) {
                    return Component.literal(keyName);
                }

                // When GLFW gives no name, scancode 115 alone is shown as a backslash; any other
                // unnamed scancode keeps the raw localised text.
                if (key.getValue() == 115) {
                    return Component.literal("\\");
                }

                return localized;
            } catch (IllegalArgumentException ignored) {
                return this.keyBinding.getTranslatedKeyMessage();
            }
        }
    }

    /**
     * Row holding an input combination as plain text behind a getter and setter. Blank values
     * display as "-", and the text colour can come from a supplier.
     */
    public static final class InputComboSetting extends SettingEntry {
        private final Supplier<String> getter;
        private final Consumer<String> setter;
        private final String defaultCombo;
        private final IntSupplier colorSupplier;

        public InputComboSetting(
                String tabId,
                String translationKey,
                Supplier<String> getter,
                Consumer<String> setter,
                String defaultCombo
        ) {
            this(tabId, translationKey, getter, setter, defaultCombo, null);
        }

        public InputComboSetting(
                String tabId,
                String translationKey,
                Supplier<String> getter,
                Consumer<String> setter,
                String defaultCombo,
                IntSupplier colorSupplier
        ) {
            super(tabId, translationKey);
            this.getter = Objects.requireNonNull(getter, "getter");
            this.setter = Objects.requireNonNull(setter, "setter");
            // A null default becomes the empty string, so reset then clears the combo.
            this.defaultCombo = defaultCombo == null ? "" : defaultCombo;
            // Optional; when it is null, valueColor falls back to the base white.
            this.colorSupplier = colorSupplier;
        }

        @Override
        public Component valueText(TranslationResolver translations, SimpleGuiDefinition definition, boolean capturingKey) {
            if (capturingKey) {
                return translations.tr(definition.pressKeyValueKey());
            }
            String combo = this.comboString();
            return Component.literal(combo.isBlank() ? "-" : combo);
        }

        @Override
        public void increment(boolean large) {
        }

        @Override
        public void decrement(boolean large) {
        }

        @Override
        public int valueColor() {
            // The supplier is called on every query, so the colour can follow live state.
            return this.colorSupplier == null ? super.valueColor() : this.colorSupplier.getAsInt();
        }

        /**
         * Null from the getter reads as "", which is why valueText can call isBlank safely.
         */
        public String comboString() {
            String value = this.getter.get();
            return value == null ? "" : value;
        }

        /**
         * Null input is stored as "", matching how comboString reads values.
         */
        public void setComboString(String combo) {
            this.setter.accept(combo == null ? "" : combo);
        }

        public void resetToDefault() {
            this.setter.accept(this.defaultCombo);
        }

        @Override
        public boolean resetToDefaultValue() {
            this.resetToDefault();
            return true;
        }
    }

    /**
     * Cycles through a fixed, ordered list of allowed values of any type. An optional formatter
     * turns each value into text.
     */
    public static final class EnumSetting<T> extends SettingEntry {
        private final Supplier<T> getter;
        private final Consumer<T> setter;
        private final List<T> values;
        private final Function<T, Component> formatter;
        private final T defaultValue;

        public EnumSetting(
                String tabId,
                String translationKey,
                Supplier<T> getter,
                Consumer<T> setter,
                List<T> values,
                Function<T, Component> formatter
        ) {
            super(tabId, translationKey);
            this.getter = Objects.requireNonNull(getter, "getter");
            this.setter = Objects.requireNonNull(setter, "setter");
            // The list is copied, so later changes by the caller do not matter. List.copyOf throws
            // NullPointerException if any value is null, and an empty list is rejected on the next
            // line.
            this.values = List.copyOf(Objects.requireNonNull(values, "values"));
            if (this.values.isEmpty()) {
                throw new IllegalArgumentException("values must not be empty.");
            }
            this.formatter = formatter;
            T initialValue = this.getter.get();
            // A current value outside the list is not kept as the default; the first listed value
            // is used instead.
            this.defaultValue = this.values.contains(initialValue) ? initialValue : this.values.getFirst();
        }

        @Override
        public Component valueText(TranslationResolver translations, SimpleGuiDefinition definition, boolean capturingKey) {
            // If the formatter's text looks like a translation key (a '.' after the first
            // character and no spaces), the entry tries to translate it and uses the result only
            // when it differs. "mode.fast" can be translated, while "1.5 blocks" and ".x" are
            // shown as they are.
            T value = this.getter.get();
            if (this.formatter != null) {
                Component formatted = this.formatter.apply(value);
                if (formatted != null) {
                    String rendered = formatted.getString();
                    if (rendered.indexOf('.') > 0 && rendered.indexOf(' ') < 0) {
                        Component resolved = translations.tr(rendered);
                        if (resolved != null && !resolved.getString().equals(rendered)) {
                            return resolved;
                        }
                    }
                    return formatted;
                }
            }
            // With no formatter, or a formatter that returns null, String.valueOf is used, so a
            // null current value shows as "null".
            return Component.literal(String.valueOf(value));
        }

        @Override
        public void increment(boolean large) {
            this.step(large ? 5 : 1);
        }

        @Override
        public void decrement(boolean large) {
            this.step(large ? -5 : -1);
        }

        /**
         * Moves by amount positions and wraps in both directions. With 3 values, index 0 and
         * amount -5: -5 % 3 is -2 in Java, adding 3 gives 1, and 1 % 3 is 1, so values[1] is
         * chosen.
         */
        private void step(int amount) {
            int size = this.values.size();
            if (size == 0) {
                return;
            }
            T current = this.getter.get();
            int index = this.values.indexOf(current);
            // A current value not in the list is treated as the first one, so stepping from it
            // still lands on a listed value.
            if (index < 0) {
                index = 0;
            }
            int normalized = ((index + amount) % size + size) % size;
            this.setter.accept(this.values.get(normalized));
        }

        /**
         * Uses the same rule: an unknown current value reports index 0.
         */
        public int currentIndex() {
            T current = this.getter.get();
            int index = this.values.indexOf(current);
            return index < 0 ? 0 : index;
        }

        /**
         * Clamps instead of wrapping, so with 3 values an index of 7 selects the last value and -1
         * selects the first.
         */
        public void setIndex(int index) {
            if (this.values.isEmpty()) {
                return;
            }
            int clamped = Mth.clamp(index, 0, this.values.size() - 1);
            this.setter.accept(this.values.get(clamped));
        }

        @Override
        public boolean resetToDefaultValue() {
            this.setter.accept(this.defaultValue);
            return true;
        }
    }

    /**
     * Row that runs an action when used; its value column shows a fixed translated label.
     */
    public static final class ActionSetting extends SettingEntry {
        private final Runnable action;
        private final String valueTranslationKey;

        public ActionSetting(String tabId, String translationKey, String valueTranslationKey, Runnable action) {
            super(tabId, translationKey);
            this.action = Objects.requireNonNull(action, "action");
            this.valueTranslationKey = Objects.requireNonNull(valueTranslationKey, "valueTranslationKey");
        }

        @Override
        public Component valueText(TranslationResolver translations, SimpleGuiDefinition definition, boolean capturingKey) {
            return translations.tr(this.valueTranslationKey);
        }

        /**
         * Both directions run the same action once; the entry keeps no value, and reset stays at
         * the base result of false.
         */
        @Override
        public void increment(boolean large) {
            this.action.run();
        }

        @Override
        public void decrement(boolean large) {
            this.action.run();
        }
    }

    /**
     * Base for interactive widgets placed on a tab next to the entries. It applies the same
     * non-blank and 1 to 12 width rules as SettingEntry, but has no default width and needs a
     * non-blank id.
     */
    public static abstract class TabControl {
        private final String tabId;
        private final String id;
        private final int widthUnits;

        protected TabControl(String tabId, String id, int widthUnits) {
            if (tabId == null || tabId.isBlank()) {
                throw new IllegalArgumentException("tabId must not be blank.");
            }
            if (id == null || id.isBlank()) {
                throw new IllegalArgumentException("id must not be blank.");
            }
            if (widthUnits < 1 || widthUnits > 12) {
                throw new IllegalArgumentException("widthUnits must be between 1 and 12.");
            }
            this.tabId = tabId;
            this.id = id;
            this.widthUnits = widthUnits;
        }

        public String tabId() {
            return this.tabId;
        }

        public String id() {
            return this.id;
        }

        public int widthUnits() {
            return this.widthUnits;
        }
    }

    public enum OverlayAnchor {
        ABOVE_LEFT,
        ABOVE_CENTER,
        ABOVE_RIGHT,
        LEFT_CENTER,
        CENTER,
        RIGHT_CENTER,
        BELOW_LEFT,
        BELOW_CENTER,
        BELOW_RIGHT
    }

    @FunctionalInterface
    public interface OverlayRenderer {
        void render(OverlayRenderContext context);
    }

    /**
     * Every callback returns false by default, so an implementation overrides only the events it
     * uses; OverlayPanel relies on these defaults when no handler is given.
     */
    public interface OverlayInteractionHandler {
        default boolean mouseClicked(OverlayRenderContext context, MouseButtonEvent click) {
            return false;
        }

        default boolean mouseScrolled(OverlayRenderContext context, double horizontalAmount, double verticalAmount) {
            return false;
        }

        default boolean mouseDragged(OverlayRenderContext context, MouseButtonEvent click, double deltaX, double deltaY) {
            return false;
        }

        default boolean keyPressed(OverlayRenderContext context, KeyEvent input) {
            return false;
        }

        default boolean charTyped(OverlayRenderContext context, CharacterEvent input) {
            return false;
        }

        default boolean filesDropped(OverlayRenderContext context, List<Path> paths) {
            return false;
        }
    }

    /**
     * Handed to overlay renderers and handlers. It carries the drawing and font handles, the mouse
     * position, the frame delta, the outer panel rectangle, the inner content rectangle and the
     * padding.
     */
    public record OverlayRenderContext(
            GuiGraphics drawContext,
            Font textRenderer,
            TranslationResolver translationResolver,
            SimpleGuiDefinition definition,
            int mouseX,
            int mouseY,
            float delta,
            int x,
            int y,
            int width,
            int height,
            int contentX,
            int contentY,
            int contentWidth,
            int contentHeight,
            int padding
    ) {
        /**
         * Edges are inclusive on every side: with x 10 and width 100, mouseX values from 10 to 110
         * count as over the panel.
         */
        public boolean isMouseOverPanel() {
            return this.mouseX >= this.x
                    && this.mouseX <= this.x + this.width
                    && this.mouseY >= this.y
                    && this.mouseY <= this.y + this.height;
        }

        /**
         * Same inclusive test, applied to the content rectangle instead of the whole panel.
         */
        public boolean isMouseOverContent() {
            return this.mouseX >= this.contentX
                    && this.mouseX <= this.contentX + this.contentWidth
                    && this.mouseY >= this.contentY
                    && this.mouseY <= this.contentY + this.contentHeight;
        }

        public int textWidth(Component text) {
            return this.textRenderer.width(text);
        }

        public int fontHeight() {
            return this.textRenderer.lineHeight;
        }

        public void fill(int left, int top, int right, int bottom, int color) {
            this.drawContext.fill(left, top, right, bottom, color);
        }

        public void drawText(Component text, int x, int y, int color, boolean shadow) {
            this.drawContext.drawString(this.textRenderer, text, x, y, color, shadow);
        }

        public void drawCenteredText(Component text, int centerX, int y, int color) {
            this.drawContext.drawCenteredString(this.textRenderer, text, centerX, y, color);
        }

        /**
         * Samples from the texture's top-left corner (u and v are 0) and passes textureWidth and
         * textureHeight both as the region size and as the full texture size, drawing into the
         * given width and height at x, y.
         */
        public void drawTexture(
                Identifier texture,
                int x,
                int y,
                int width,
                int height,
                int textureWidth,
                int textureHeight
        ) {
            this.drawContext.blit(
                    RenderPipelines.GUI_TEXTURED,
                    texture,
                    x,
                    y,
                    0.0F,
                    0.0F,
                    width,
                    height,
                    textureWidth,
                    textureHeight,
                    textureWidth,
                    textureHeight
            );
        }
    }

    /**
     * Describes one floating panel: its id, its owning tab, a title supplier, a minimum base size,
     * an anchor with offsets, padding, visibility, a renderer and an input handler.
     */
    public static final class OverlayPanel {
        private final String id;
        private final String tabId;
        private final Supplier<Component> titleSupplier;
        private final int baseWidth;
        private final int baseHeight;
        private final OverlayAnchor anchor;
        private final int offsetX;
        private final int offsetY;
        private final int padding;
        private final BooleanSupplier visibleSupplier;
        private final OverlayRenderer renderer;
        private final OverlayInteractionHandler interactionHandler;

        public OverlayPanel(
                String id,
                String tabId,
                Supplier<Component> titleSupplier,
                int baseWidth,
                int baseHeight,
                OverlayAnchor anchor,
                int offsetX,
                int offsetY,
                int padding,
                BooleanSupplier visibleSupplier,
                OverlayRenderer renderer
        ) {
            this(id, tabId, titleSupplier, baseWidth, baseHeight, anchor, offsetX, offsetY, padding, visibleSupplier, renderer, null);
        }

        public OverlayPanel(
                String id,
                String tabId,
                Supplier<Component> titleSupplier,
                int baseWidth,
                int baseHeight,
                OverlayAnchor anchor,
                int offsetX,
                int offsetY,
                int padding,
                BooleanSupplier visibleSupplier,
                OverlayRenderer renderer,
                OverlayInteractionHandler interactionHandler
        ) {
            // The id must be non-blank and the title supplier non-null; the base size must be at
            // least 48 by 36 and the padding zero or more. Anything else throws
            // IllegalArgumentException.
            if (id == null || id.isBlank()) {
                throw new IllegalArgumentException("overlay id must not be blank.");
            }
            if (titleSupplier == null) {
                throw new IllegalArgumentException("titleSupplier must not be null.");
            }
            if (baseWidth < 48) {
                throw new IllegalArgumentException("baseWidth must be at least 48.");
            }
            if (baseHeight < 36) {
                throw new IllegalArgumentException("baseHeight must be at least 36.");
            }
            if (padding < 0) {
                throw new IllegalArgumentException("padding must not be negative.");
            }
            this.id = id;
            // A null or blank tab id is stored as null, so tabId() returns either a real id or
            // null, never a blank string.
            this.tabId = tabId == null || tabId.isBlank() ? null : tabId;
            this.titleSupplier = titleSupplier;
            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;
            this.anchor = Objects.requireNonNull(anchor, "anchor");
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.padding = padding;
            // Without a visibility supplier the panel is always visible.
            this.visibleSupplier = visibleSupplier == null ? () -> true : visibleSupplier;
            this.renderer = Objects.requireNonNull(renderer, "renderer");
            // A null handler is replaced by an empty anonymous handler whose methods all return
            // false, so interactionHandler() never returns null.
            this.interactionHandler = interactionHandler == null ? new OverlayInteractionHandler() {} : interactionHandler;
        }

        /**
         * Shortcut for a panel anchored above centre with no offset, padding 8, always visible and
         * with the default do-nothing handler.
         */
        public static OverlayPanel aboveCenter(
                String id,
                String tabId,
                Supplier<Component> titleSupplier,
                int baseWidth,
                int baseHeight,
                OverlayRenderer renderer
        ) {
            return new OverlayPanel(
                    id,
                    tabId,
                    titleSupplier,
                    baseWidth,
                    baseHeight,
                    OverlayAnchor.ABOVE_CENTER,
                    0,
                    0,
                    8,
                    () -> true,
                    renderer,
                    null
            );
        }

        public String id() {
            return this.id;
        }

        public String tabId() {
            return this.tabId;
        }

        /**
         * Evaluated on every call, so the title can change while the screen is open.
         */
        public Component title() {
            return this.titleSupplier.get();
        }

        public int baseWidth() {
            return this.baseWidth;
        }

        public int baseHeight() {
            return this.baseHeight;
        }

        public OverlayAnchor anchor() {
            return this.anchor;
        }

        public int offsetX() {
            return this.offsetX;
        }

        public int offsetY() {
            return this.offsetY;
        }

        public int padding() {
            return this.padding;
        }

        public boolean isVisible() {
            return this.visibleSupplier.getAsBoolean();
        }

        public OverlayRenderer renderer() {
            return this.renderer;
        }

        public OverlayInteractionHandler interactionHandler() {
            return this.interactionHandler;
        }
    }

    /**
     * Clickable button whose label and enabled state are read from suppliers each time they are
     * asked for.
     */
    public static final class ButtonControl extends TabControl {
        private final Supplier<Component> labelSupplier;
        private final Runnable action;
        private final BooleanSupplier activeSupplier;

        public ButtonControl(String tabId, String id, int widthUnits, Supplier<Component> labelSupplier, Runnable action) {
            // Without an active supplier, the button is always enabled.
            this(tabId, id, widthUnits, labelSupplier, action, () -> true);
        }

        public ButtonControl(String tabId, String id, int widthUnits, Supplier<Component> labelSupplier, Runnable action, BooleanSupplier activeSupplier) {
            super(tabId, id, widthUnits);
            this.labelSupplier = Objects.requireNonNull(labelSupplier, "labelSupplier");
            this.action = Objects.requireNonNull(action, "action");
            this.activeSupplier = activeSupplier == null ? () -> true : activeSupplier;
        }

        public Component label() {
            return this.labelSupplier.get();
        }

        /**
         * Null labels become empty text, and a null resolver returns the label unchanged.
         * Otherwise it applies the same key check as EnumSetting: text like "menu.reset" is
         * translated if the translation differs, while text containing a space is kept.
         */
        public Component label(TranslationResolver translations) {
            Component supplied = this.label();
            if (supplied == null || translations == null) {
                return supplied == null ? Component.empty() : supplied;
            }
            String rendered = supplied.getString();
            if (rendered.indexOf('.') > 0 && rendered.indexOf(' ') < 0) {
                Component resolved = translations.tr(rendered);
                if (resolved != null && !resolved.getString().equals(rendered)) {
                    return resolved;
                }
            }
            return supplied;
        }

        public void press() {
            this.action.run();
        }

        public boolean active() {
            return this.activeSupplier.getAsBoolean();
        }
    }

    /**
     * Text input bound to a string getter and setter, with a message, a suggestion, a maximum
     * length of at least 1 and a flag stored for callers to read.
     */
    public static final class TextFieldControl extends TabControl {
        private final Supplier<Component> messageSupplier;
        private final Supplier<Component> suggestionSupplier;
        private final Supplier<String> getter;
        private final Consumer<String> setter;
        private final int maxLength;
        private final boolean refreshEntriesOnChange;

        public TextFieldControl(
                String tabId,
                String id,
                int widthUnits,
                Supplier<Component> messageSupplier,
                Supplier<Component> suggestionSupplier,
                Supplier<String> getter,
                Consumer<String> setter,
                int maxLength,
                boolean refreshEntriesOnChange
        ) {
            super(tabId, id, widthUnits);
            if (maxLength < 1) {
                throw new IllegalArgumentException("maxLength must be positive.");
            }
            this.messageSupplier = Objects.requireNonNull(messageSupplier, "messageSupplier");
            this.suggestionSupplier = Objects.requireNonNull(suggestionSupplier, "suggestionSupplier");
            this.getter = Objects.requireNonNull(getter, "getter");
            this.setter = Objects.requireNonNull(setter, "setter");
            this.maxLength = maxLength;
            this.refreshEntriesOnChange = refreshEntriesOnChange;
        }

        public Component message() {
            return this.messageSupplier.get();
        }

        public Component suggestion() {
            return this.suggestionSupplier.get();
        }

        /**
         * Null from the getter reads as "", matching setValue's handling of null.
         */
        public String value() {
            String value = this.getter.get();
            return value == null ? "" : value;
        }

        public void setValue(String value) {
            this.setter.accept(value == null ? "" : value);
        }

        public int maxLength() {
            return this.maxLength;
        }

        public boolean refreshEntriesOnChange() {
            return this.refreshEntriesOnChange;
        }
    }

    /**
     * Slider bound to a double getter and setter. It maps values to and from 0 to 1 the same way
     * DoubleSetting does; min and max are not checked against each other here.
     */
    public static final class SliderControl extends TabControl {
        private final Supplier<Component> labelSupplier;
        private final DoubleSupplier getter;
        private final DoubleConsumer setter;
        private final double min;
        private final double max;
        private final BooleanSupplier activeSupplier;

        public SliderControl(
                String tabId,
                String id,
                int widthUnits,
                Supplier<Component> labelSupplier,
                DoubleSupplier getter,
                DoubleConsumer setter,
                double min,
                double max
        ) {
            this(tabId, id, widthUnits, labelSupplier, getter, setter, min, max, () -> true);
        }

        public SliderControl(
                String tabId,
                String id,
                int widthUnits,
                Supplier<Component> labelSupplier,
                DoubleSupplier getter,
                DoubleConsumer setter,
                double min,
                double max,
                BooleanSupplier activeSupplier
        ) {
            super(tabId, id, widthUnits);
            this.labelSupplier = Objects.requireNonNull(labelSupplier, "labelSupplier");
            this.getter = Objects.requireNonNull(getter, "getter");
            this.setter = Objects.requireNonNull(setter, "setter");
            this.min = min;
            this.max = max;
            this.activeSupplier = activeSupplier == null ? () -> true : activeSupplier;
        }

        public Component label() {
            return this.labelSupplier.get();
        }

        public Component label(TranslationResolver translations) {
            Component supplied = this.label();
            if (supplied == null || translations == null) {
                return supplied == null ? Component.empty() : supplied;
            }
            String rendered = supplied.getString();
            if (rendered.indexOf('.') > 0 && rendered.indexOf(' ') < 0) {
                Component resolved = translations.tr(rendered);
                if (resolved != null && !resolved.getString().equals(rendered)) {
                    return resolved;
                }
            }
            return supplied;
        }

        public boolean active() {
            return this.activeSupplier.getAsBoolean();
        }

        /**
         * A range where max is not above min gives 0; otherwise, with min 0, max 4 and value 3, it
         * returns 0.75.
         */
        public double normalized() {
            if (this.max <= this.min) {
                return 0.0D;
            }
            return Mth.clamp((this.getter.getAsDouble() - this.min) / (this.max - this.min), 0.0D, 1.0D);
        }

        /**
         * This is the inverse of normalized(): with min 0 and max 4, an input of 0.75 stores 3,
         * and inputs outside 0 to 1 are clamped first.
         */
        public void setNormalized(double normalized) {
            double clamped = Mth.clamp(normalized, 0.0D, 1.0D);
            this.setter.accept(Mth.clamp(this.min + (this.max - this.min) * clamped, this.min, this.max));
        }
    }

    /**
     * Mutable collector for a definition; each add method returns the builder for chaining and
     * rejects a null argument.
     */
    public static final class Builder {
        private final String titleKey;
        private final List<SimpleGuiTab> tabs = new ArrayList<>();
        private final List<TabControl> controls = new ArrayList<>();
        private final List<SettingEntry> entries = new ArrayList<>();
        private final List<OverlayPanel> overlays = new ArrayList<>();
        /**
         * Starts as the no-op callbacks, and passing null later restores them, so a definition's
         * callbacks are never null.
         */
        private SimpleGuiCallbacks callbacks = SimpleGuiCallbacks.noop();
        /**
         * Has no default; the built definition keeps null here unless profileStateCodec was
         * called.
         */
        private ProfileStateCodec profileStateCodec;
        private String reloadButtonKey;
        private Runnable reloadAction;
        private String resetButtonKey = "simpleguiapi.button.reset";
        private String keyCaptureHintKey = "simpleguiapi.hint.key_capture";
        private String onValueKey = "simpleguiapi.value.on";
        private String offValueKey = "simpleguiapi.value.off";
        private String pressKeyValueKey = "simpleguiapi.value.press_key";

        private Builder(String titleKey) {
            if (titleKey == null || titleKey.isBlank()) {
                throw new IllegalArgumentException("titleKey must not be blank.");
            }
            this.titleKey = titleKey;
        }

        public Builder addTab(SimpleGuiTab tab) {
            this.tabs.add(Objects.requireNonNull(tab, "tab"));
            return this;
        }

        public Builder addEntry(SettingEntry entry) {
            this.entries.add(Objects.requireNonNull(entry, "entry"));
            return this;
        }

        public Builder addControl(TabControl control) {
            this.controls.add(Objects.requireNonNull(control, "control"));
            return this;
        }

        public Builder addOverlay(OverlayPanel overlay) {
            this.overlays.add(Objects.requireNonNull(overlay, "overlay"));
            return this;
        }

        /**
         * Only the list itself is checked here; a null element inside it passes, and then makes
         * List.copyOf throw when build() runs.
         */
        public Builder addOverlays(List<? extends OverlayPanel> overlays) {
            this.overlays.addAll(Objects.requireNonNull(overlays, "overlays"));
            return this;
        }

        public Builder addControls(List<? extends TabControl> controls) {
            this.controls.addAll(Objects.requireNonNull(controls, "controls"));
            return this;
        }

        public Builder addEntries(List<? extends SettingEntry> entries) {
            this.entries.addAll(Objects.requireNonNull(entries, "entries"));
            return this;
        }

        public Builder callbacks(SimpleGuiCallbacks callbacks) {
            this.callbacks = callbacks == null ? SimpleGuiCallbacks.noop() : callbacks;
            return this;
        }

        public Builder profileStateCodec(ProfileStateCodec profileStateCodec) {
            this.profileStateCodec = profileStateCodec;
            return this;
        }

        /**
         * The key must be non-blank and the action non-null, so hasReloadButton becomes true on
         * any definition built afterwards.
         */
        public Builder reloadButton(String reloadButtonKey, Runnable reloadAction) {
            if (reloadButtonKey == null || reloadButtonKey.isBlank()) {
                throw new IllegalArgumentException("reloadButtonKey must not be blank.");
            }
            this.reloadButtonKey = reloadButtonKey;
            this.reloadAction = Objects.requireNonNull(reloadAction, "reloadAction");
            return this;
        }

        public Builder resetButtonKey(String resetButtonKey) {
            this.resetButtonKey = Objects.requireNonNull(resetButtonKey, "resetButtonKey");
            return this;
        }

        public Builder keyCaptureHintKey(String keyCaptureHintKey) {
            this.keyCaptureHintKey = Objects.requireNonNull(keyCaptureHintKey, "keyCaptureHintKey");
            return this;
        }

        public Builder onValueKey(String onValueKey) {
            this.onValueKey = Objects.requireNonNull(onValueKey, "onValueKey");
            return this;
        }

        public Builder offValueKey(String offValueKey) {
            this.offValueKey = Objects.requireNonNull(offValueKey, "offValueKey");
            return this;
        }

        public Builder pressKeyValueKey(String pressKeyValueKey) {
            this.pressKeyValueKey = Objects.requireNonNull(pressKeyValueKey, "pressKeyValueKey");
            return this;
        }

        /**
         * The default "all" tab is added to the builder's own list before the entry check. A
         * failed or repeated build therefore keeps that tab, and later addTab calls append after
         * it. An empty entry list throws IllegalStateException.
         */
        public SimpleGuiDefinition build() {
            if (this.tabs.isEmpty()) {
                this.tabs.add(SimpleGuiTab.allTab("all", "simpleguiapi.tab.all"));
            }
            if (this.entries.isEmpty()) {
                throw new IllegalStateException("At least one setting entry is required.");
            }
            return new SimpleGuiDefinition(this);
        }
    }
}
