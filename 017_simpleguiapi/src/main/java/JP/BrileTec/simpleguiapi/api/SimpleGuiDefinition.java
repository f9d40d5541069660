/*
 * Holds a client-side settings screen as one immutable value: a title key, tabs, setting rows, tab
 * controls, overlay panels, callbacks and the translation keys for shared labels. Callers get a
 * Builder from builder(titleKey), add entries, controls, overlays and tabs, then call build().
 * build() inserts a fallback tab when none was added, requires at least one entry and snapshots
 * every list. Each setting wraps getter and setter lambdas supplied by the caller, so reads and
 * writes go to the caller's own state on every call. Reset defaults are captured from the getter
 * when each setting is constructed.
 */
package JP.BrileTec.simpleguiapi.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Instances come only from Builder.build(). Every list field is an unmodifiable copy, so a built
 * definition does not change when the Builder is reused.
 */
@Environment(EnvType.CLIENT)
public final class SimpleGuiDefinition {
    /**
     * Translation key for the screen title. The Builder constructor throws on null or blank, so
     * this is never blank.
     */
    private final String titleKey;
    private final List<SimpleGuiTab> tabs;
    private final List<TabControl> controls;
    private final List<SettingEntry> entries;
    private final List<OverlayPanel> overlays;
    /**
     * Never null, because Builder.callbacks replaces null with SimpleGuiCallbacks.noop().
     */
    private final SimpleGuiCallbacks callbacks;
    /**
     * These five label keys start with the defaults set in the Builder constructor. BooleanSetting
     * reads the on/off keys, and KeyBindSetting and InputComboSetting read pressKeyValueKey while
     * capturing a key.
     */
    private final String resetButtonKey;
    private final String keyCaptureHintKey;
    private final String onValueKey;
    private final String offValueKey;
    private final String pressKeyValueKey;

    /**
     * List.copyOf takes unmodifiable snapshots of the builder's ArrayLists. Items added to the
     * Builder after build() therefore do not appear here, and the accessors below can hand out the
     * lists directly.
     */
    private SimpleGuiDefinition(Builder builder) {
        this.titleKey = builder.titleKey;
        this.tabs = List.copyOf(builder.tabs);
        this.controls = List.copyOf(builder.controls);
        this.entries = List.copyOf(builder.entries);
        this.overlays = List.copyOf(builder.overlays);
        this.callbacks = builder.callbacks;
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
        return titleKey;
    }

    public List<SimpleGuiTab> tabs() {
        return tabs;
    }

    public List<SettingEntry> entries() {
        return entries;
    }

    public List<TabControl> controls() {
        return controls;
    }

    public SimpleGuiCallbacks callbacks() {
        return callbacks;
    }

    public List<OverlayPanel> overlays() {
        return overlays;
    }

    public String resetButtonKey() {
        return resetButtonKey;
    }

    public String keyCaptureHintKey() {
        return keyCaptureHintKey;
    }

    public String onValueKey() {
        return onValueKey;
    }

    public String offValueKey() {
        return offValueKey;
    }

    public String pressKeyValueKey() {
        return pressKeyValueKey;
    }

    /**
     * Base for one row in a tab. Each subclass decides the displayed value and what
     * increment/decrement do. The width is an integer from 1 to 12 units.
     */
    @Environment(EnvType.CLIENT)
    public static abstract class SettingEntry {
        private final String tabId;
        private final String translationKey;
        private final int widthUnits;

        /**
         * Uses 12 width units, the largest value the checked constructor accepts.
         */
        protected SettingEntry(String tabId, String translationKey) {
            this(tabId, translationKey, 12);
        }

        protected SettingEntry(String tabId, String translationKey, int widthUnits) {
            // Checks run in order (tabId, translationKey, widthUnits), and the first failure
            // throws IllegalArgumentException. A width of 0 or 13 is rejected, while 1 and 12
            // pass.
            if (tabId == null || tabId.isBlank()) {
                throw new IllegalArgumentException("tabId must not be blank.");
            }
            if (translationKey == null || translationKey.isBlank()) {
                throw new IllegalArgumentException("translationKey must not be blank.");
            }
            if (widthUnits < 1 || widthUnits > 12) {
                throw new IllegalArgumentException("widthUnits must be between 1 and 12.");
            }
            this.tabId = tabId;
            this.translationKey = translationKey;
            this.widthUnits = widthUnits;
        }

        public String tabId() {
            return tabId;
        }

        public String translationKey() {
            return translationKey;
        }

        public int widthUnits() {
            return widthUnits;
        }

        /**
         * The base row is always visible, and no subclass in this file overrides this.
         */
        public boolean isVisible() {
            return true;
        }

        /**
         * capturingKey lets key-entry rows show the press-key prompt instead of their value. The
         * other subclasses ignore it.
         */
        public abstract class_2561 valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey);

        /**
         * largeStep means five steps for DoubleSetting and EnumSetting. BooleanSetting and
         * ActionSetting ignore it, and the remaining subclasses do nothing.
         */
        public abstract void increment(boolean largeStep);

        public abstract void decrement(boolean largeStep);

        /**
         * Every row uses the same packed color 0xFFFFFFFF unless overridden. Only
         * InputComboSetting overrides it, and only when it has a color supplier.
         */
        public int valueColor() {
            return 0xFFFFFFFF;
        }

        /**
         * Returns whether a reset was performed. The base does nothing and returns false, so
         * ActionSetting, which doesn't override this, reports false.
         */
        public boolean resetToDefaultValue() {
            return false;
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class BooleanSetting extends SettingEntry {
        private final BooleanSupplier getter;
        private final Consumer<Boolean> setter;
        private final boolean defaultValue;

        public BooleanSetting(String tabId, String translationKey, BooleanSupplier getter, Consumer<Boolean> setter) {
            super(tabId, translationKey);
            this.getter = Objects.requireNonNull(getter, "getter");
            this.setter = Objects.requireNonNull(setter, "setter");
            // The default is the getter's value at construction time. A reset restores that value,
            // not the value at any later point.
            this.defaultValue = this.getter.getAsBoolean();
        }

        @Override
        public class_2561 valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            // The label comes from the definition's on/off keys, so each definition can rename
            // them through the Builder.
            return tr.tr(getter.getAsBoolean() ? definition.onValueKey() : definition.offValueKey());
        }

        @Override
        public void increment(boolean largeStep) {
            // Flips the current value regardless of largeStep. It reads then writes, so the result
            // depends on the caller's state at that moment.
            setter.accept(!getter.getAsBoolean());
        }

        @Override
        public void decrement(boolean largeStep) {
            // Decrement is the same flip, so both directions toggle.
            increment(largeStep);
        }

        public boolean getValue() {
            return getter.getAsBoolean();
        }

        public void setValue(boolean value) {
            setter.accept(value);
        }

        @Override
        public boolean resetToDefaultValue() {
            setter.accept(defaultValue);
            return true;
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class DoubleSetting extends SettingEntry {
        private final DoubleSupplier getter;
        private final DoubleConsumer setter;
        /**
         * The distance moved by one small adjustment. A large adjustment moves five steps, so with
         * step 0.5 it moves 2.5.
         */
        private final double step;
        private final double min;
        private final double max;
        /**
         * A pattern applied with String.format under Locale.ROOT, for example "%.2f".
         */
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
            // The starting value is passed through class_3532.method_15350 with min and max, the
            // same call used on every write, and kept as the reset target.
            this.defaultValue = class_3532.method_15350(this.getter.getAsDouble(), this.min, this.max);
        }

        @Override
        public class_2561 valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            // Shows the getter's current value as returned, formatted with the format pattern,
            // with no bounding applied for display.
            return class_2561.method_43470(formatValue(getter.getAsDouble()));
        }

        @Override
        public void increment(boolean largeStep) {
            // A large step is five small steps. With step 0.1, a large increment adds 0.5 before
            // bounding.
            adjust(largeStep ? 5 : 1);
        }

        @Override
        public void decrement(boolean largeStep) {
            adjust(largeStep ? -5 : -1);
        }

        public double normalized() {
            // An empty or inverted range returns 0.0, which avoids dividing by zero or by a
            // negative span.
            if (max <= min) {
                return 0.0;
            }
            // Maps the value onto 0..1 before bounding. With min 0, max 10 and value 2.5, the
            // result is (2.5 - 0) / (10 - 0) = 0.25.
            return class_3532.method_15350((getter.getAsDouble() - min) / (max - min), 0.0, 1.0);
        }

        /**
         * Inverse of normalized(). With min 0 and max 10, an input of 0.25 gives 0 + 10 * 0.25 =
         * 2.5. Both the input and the result pass through method_15350.
         */
        public void setNormalized(double normalized) {
            double clamped = class_3532.method_15350(normalized, 0.0, 1.0);
            double next = min + (max - min) * clamped;
            setter.accept(class_3532.method_15350(next, min, max));
        }

        public double getValue() {
            return getter.getAsDouble();
        }

        public void setValue(double value) {
            setter.accept(class_3532.method_15350(value, min, max));
        }

        public double min() {
            return min;
        }

        public double max() {
            return max;
        }

        /**
         * Locale.ROOT makes the decimal separator '.' regardless of the user's locale. The same
         * format string is applied to any value passed in, not only the current one.
         */
        public String formatValue(double value) {
            return String.format(Locale.ROOT, format, value);
        }

        /**
         * Reads the current value, adds step times amount, bounds the result with min and max,
         * then writes it. With value 2.0, step 0.5 and amount -1, the result is 1.5 before
         * bounding.
         */
        private void adjust(int amount) {
            double oldValue = getter.getAsDouble();
            double nextValue = oldValue + step * amount;
            nextValue = class_3532.method_15350(nextValue, min, max);
            setter.accept(nextValue);
        }

        @Override
        public boolean resetToDefaultValue() {
            setter.accept(defaultValue);
            return true;
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class ColorSetting extends SettingEntry {
        private final IntSupplier getter;
        private final IntConsumer setter;
        private final boolean alphaEnabled;
        /**
         * The raw value at construction, including any top byte. Reset writes it back through
         * setRawColorValue, so without alpha the top byte is still dropped.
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
        public class_2561 valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            // Shows red, green, blue and then alpha. A raw value of 0x80112233 displays as
            // "#11223380" with alpha enabled and as "#112233" without it.
            return class_2561.method_43470(alphaEnabled
                    ? String.format(Locale.ROOT, "#%02X%02X%02X%02X", red(), green(), blue(), alpha())
                    : String.format(Locale.ROOT, "#%06X", getColorValue()));
        }

        /**
         * Color rows ignore increment and decrement. Changes only arrive through the setters
         * below.
         */
        @Override
        public void increment(boolean largeStep) {
        }

        @Override
        public void decrement(boolean largeStep) {
        }

        /**
         * Drops the top byte: 0x80112233 becomes 0x112233.
         */
        public int getColorValue() {
            return getRawColorValue() & 0xFFFFFF;
        }

        /**
         * With alpha enabled, the current alpha is kept and only the low 24 bits are replaced. A
         * raw value of 0x80FF0000 with an input of 0x00FF00 becomes 0x8000FF00. Without alpha, the
         * result is just 0x00FF00.
         */
        public void setColorValue(int value) {
            if (alphaEnabled) {
                setter.accept((getRawColorValue() & 0xFF000000) | (value & 0xFFFFFF));
            } else {
                setter.accept(value & 0xFFFFFF);
            }
        }

        public int getRawColorValue() {
            return getter.getAsInt();
        }

        /**
         * Without alpha, the top byte is cleared, so 0xFF123456 is stored as 0x123456.
         */
        public void setRawColorValue(int value) {
            setter.accept(alphaEnabled ? value : (value & 0xFFFFFF));
        }

        public boolean alphaEnabled() {
            return alphaEnabled;
        }

        /**
         * The unsigned shift plus the mask yields 0..255 even when the packed int is negative. For
         * 0x80112233 the result is 0x80.
         */
        public int alpha() {
            return (getRawColorValue() >>> 24) & 0xFF;
        }

        public int red() {
            return (getRawColorValue() >>> 16) & 0xFF;
        }

        public int green() {
            return (getRawColorValue() >>> 8) & 0xFF;
        }

        public int blue() {
            return getRawColorValue() & 0xFF;
        }

        /**
         * Replaces only the top byte. The input is masked to 0..255 first, so 0x180 stores 0x80.
         * Because the write goes through setRawColorValue, the new alpha is dropped when alpha is
         * disabled.
         */
        public void setAlpha(int value) {
            setRawColorValue((getRawColorValue() & 0x00FFFFFF) | ((value & 0xFF) << 24));
        }

        @Override
        public boolean resetToDefaultValue() {
            setRawColorValue(defaultRawColorValue);
            return true;
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class KeyBindSetting extends SettingEntry {
        private final class_304 keyBinding;

        public KeyBindSetting(String tabId, String translationKey, class_304 keyBinding) {
            this(tabId, translationKey, keyBinding, 12);
        }

        /**
         * Each construction calls SimpleGuiKeyBindingRegistry.register with the binding. The
         * requireNonNull check runs first, so a null binding throws before anything is registered.
         */
        public KeyBindSetting(String tabId, String translationKey, class_304 keyBinding, int widthUnits) {
            super(tabId, translationKey, widthUnits);
            this.keyBinding = Objects.requireNonNull(keyBinding, "keyBinding");
            SimpleGuiKeyBindingRegistry.register(this.keyBinding);
        }

        @Override
        public class_2561 valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            // While a key is being captured, the row shows the press-key prompt from the
            // definition instead of the bound key.
            if (capturingKey) {
                return tr.tr(definition.pressKeyValueKey());
            }
            return getDisplayText();
        }

        /**
         * Stepping has no effect. Rebinding goes through setBoundKey or the reset methods.
         */
        @Override
        public void increment(boolean largeStep) {
        }

        @Override
        public void decrement(boolean largeStep) {
        }

        public class_304 keyBinding() {
            return keyBinding;
        }

        public void setBoundKey(class_3675.class_306 key) {
            keyBinding.method_1422(key);
        }

        /**
         * Rebinds to the key returned by method_1429 on the binding.
         */
        public void resetToDefault() {
            keyBinding.method_1422(keyBinding.method_1429());
        }

        @Override
        public boolean resetToDefaultValue() {
            resetToDefault();
            return true;
        }

        /**
         * Starts from the localized name of the bound key. Only when that name is a "scancode."
         * placeholder does it try GLFW, and then a single hard-coded code. Any
         * IllegalArgumentException in the lookup falls back to the binding's method_16007 text.
         */
        private class_2561 getDisplayText() {
            try {
                class_3675.class_306 key = class_3675.method_15981(keyBinding.method_1428());
                class_2561 localized = key.method_27445();
                String localizedString = localized.getString();
                // The localized text is returned as-is unless the key type is class_307.field_1671
                // and the text starts with "scancode.". Only that combination goes on to the name
                // lookups below.
                if (key.method_1442() != class_3675.class_307.field_1671 || !localizedString.startsWith("scancode.")) {
                    return localized;
                }

                // Passing GLFW_KEY_UNKNOWN makes glfwGetKeyName look the name up by the scancode
                // given as the second argument. It may return null, which is checked next.
                String keyName = GLFW.glfwGetKeyName(GLFW.GLFW_KEY_UNKNOWN, key.method_1444());
                if (keyName != null && !keyName.isBlank()) {
                    return class_2561.method_43470(keyName);
                }

                // When GLFW gives no usable name, code 115 is shown as a backslash. Every other
                // code keeps the localized text.
                if (key.method_1444() == 115) {
                    return class_2561.method_43470("\\");
                }
                return localized;
            } catch (IllegalArgumentException ignored) {
                return keyBinding.method_16007();
            }
        }
    }

    @Environment(EnvType.CLIENT)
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
            // A null default is stored as an empty string, so a reset then writes "".
            this.defaultCombo = defaultCombo == null ? "" : defaultCombo;
            // May be null, in which case valueColor() falls back to the base color.
            this.colorSupplier = colorSupplier;
        }

        @Override
        public class_2561 valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            if (capturingKey) {
                return tr.tr(definition.pressKeyValueKey());
            }
            String combo = comboString();
            // A null or blank combo is shown as "-" rather than as an empty value.
            return class_2561.method_43470(combo.isBlank() ? "-" : combo);
        }

        @Override
        public void increment(boolean largeStep) {
        }

        @Override
        public void decrement(boolean largeStep) {
        }

        @Override
        public int valueColor() {
            return colorSupplier == null ? super.valueColor() : colorSupplier.getAsInt();
        }

        /**
         * A null from the getter is returned as "", so callers never see null.
         */
        public String comboString() {
            String value = getter.get();
            return value == null ? "" : value;
        }

        /**
         * null is written to the caller as "".
         */
        public void setComboString(String combo) {
            setter.accept(combo == null ? "" : combo);
        }

        public void resetToDefault() {
            setter.accept(defaultCombo);
        }

        @Override
        public boolean resetToDefaultValue() {
            resetToDefault();
            return true;
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class EnumSetting<T> extends SettingEntry {
        private final Supplier<T> getter;
        private final Consumer<T> setter;
        private final List<T> values;
        private final Function<T, class_2561> formatter;
        private final T defaultValue;

        public EnumSetting(
                String tabId,
                String translationKey,
                Supplier<T> getter,
                Consumer<T> setter,
                List<T> values,
                Function<T, class_2561> formatter
        ) {
            super(tabId, translationKey);
            this.getter = Objects.requireNonNull(getter, "getter");
            this.setter = Objects.requireNonNull(setter, "setter");
            // The list is copied, so later changes to the caller's list have no effect.
            // List.copyOf throws NullPointerException on null elements, and an empty list is
            // rejected next.
            this.values = List.copyOf(Objects.requireNonNull(values, "values"));
            if (this.values.isEmpty()) {
                throw new IllegalArgumentException("values must not be empty.");
            }
            // Optional. When it is null, the value text is String.valueOf of the current value.
            this.formatter = formatter;
            T initialValue = this.getter.get();
            // The default is the starting value if it appears in the list, otherwise the first
            // element.
            this.defaultValue = this.values.contains(initialValue) ? initialValue : this.values.getFirst();
        }

        @Override
        public class_2561 valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            T value = getter.get();
            if (formatter != null) {
                // A formatter that returns null also falls back to String.valueOf.
                class_2561 formatted = formatter.apply(value);
                if (formatted != null) {
                    return formatted;
                }
            }
            return class_2561.method_43470(String.valueOf(value));
        }

        @Override
        public void increment(boolean largeStep) {
            step(largeStep ? 5 : 1);
        }

        @Override
        public void decrement(boolean largeStep) {
            step(largeStep ? -5 : -1);
        }

        /**
         * Moves through the list and wraps at both ends.
         */
        private void step(int amount) {
            int size = values.size();
            if (size == 0) {
                return;
            }
            T current = getter.get();
            int index = values.indexOf(current);
            // A current value that is not in the list counts as index 0, so +1 from an unknown
            // value selects the second element.
            if (index < 0) {
                index = 0;
            }
            // Java's % keeps the sign of the dividend, so size is added before the second modulo
            // to keep the index non-negative. With size 3, index 1 and amount -5: -4 % 3 = -1,
            // then (-1 + 3) % 3 = 2.
            int normalized = ((index + amount) % size + size) % size;
            setter.accept(values.get(normalized));
        }

        /**
         * Reports 0 for a value not in the list, matching how step() treats it.
         */
        public int currentIndex() {
            T current = getter.get();
            int index = values.indexOf(current);
            return index < 0 ? 0 : index;
        }

        /**
         * The index is passed through class_3532.method_15340 with 0 and size - 1 before the value
         * is read and written.
         */
        public void setIndex(int index) {
            if (values.isEmpty()) {
                return;
            }
            int clamped = class_3532.method_15340(index, 0, values.size() - 1);
            setter.accept(values.get(clamped));
        }

        @Override
        public boolean resetToDefaultValue() {
            setter.accept(defaultValue);
            return true;
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class ActionSetting extends SettingEntry {
        private final Runnable action;
        private final String valueTranslationKey;

        public ActionSetting(String tabId, String translationKey, String valueTranslationKey, Runnable action) {
            super(tabId, translationKey);
            this.action = Objects.requireNonNull(action, "action");
            this.valueTranslationKey = Objects.requireNonNull(valueTranslationKey, "valueTranslationKey");
        }

        @Override
        public class_2561 valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            // The text always comes from the fixed valueTranslationKey, never from any state.
            return tr.tr(valueTranslationKey);
        }

        @Override
        public void increment(boolean largeStep) {
            action.run();
        }

        @Override
        public void decrement(boolean largeStep) {
            action.run();
        }
    }

    @Environment(EnvType.CLIENT)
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
            return tabId;
        }

        public String id() {
            return id;
        }

        public int widthUnits() {
            return widthUnits;
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class ButtonControl extends TabControl {
        private final Supplier<class_2561> labelSupplier;
        private final Runnable action;
        private final BooleanSupplier activeSupplier;

        public ButtonControl(String tabId, String id, int widthUnits, Supplier<class_2561> labelSupplier, Runnable action) {
            this(tabId, id, widthUnits, labelSupplier, action, () -> true);
        }

        public ButtonControl(String tabId, String id, int widthUnits, Supplier<class_2561> labelSupplier, Runnable action, BooleanSupplier activeSupplier) {
            super(tabId, id, widthUnits);
            this.labelSupplier = Objects.requireNonNull(labelSupplier, "labelSupplier");
            this.action = Objects.requireNonNull(action, "action");
            // A null activeSupplier is replaced with one that always returns true.
            this.activeSupplier = activeSupplier == null ? () -> true : activeSupplier;
        }

        public class_2561 label() {
            return labelSupplier.get();
        }

        public void press() {
            action.run();
        }

        public boolean active() {
            return activeSupplier.getAsBoolean();
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class TextFieldControl extends TabControl {
        private final Supplier<class_2561> messageSupplier;
        private final Supplier<class_2561> suggestionSupplier;
        private final Supplier<String> getter;
        private final Consumer<String> setter;
        private final int maxLength;
        /**
         * Exposed through refreshEntriesOnChange(). This class itself does nothing with it.
         */
        private final boolean refreshEntriesOnChange;

        public TextFieldControl(
                String tabId,
                String id,
                int widthUnits,
                Supplier<class_2561> messageSupplier,
                Supplier<class_2561> suggestionSupplier,
                Supplier<String> getter,
                Consumer<String> setter,
                int maxLength,
                boolean refreshEntriesOnChange
        ) {
            super(tabId, id, widthUnits);
            // The limit must be at least 1. The class only stores it and does not apply it when
            // setting a value.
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

        public class_2561 message() {
            return messageSupplier.get();
        }

        public class_2561 suggestion() {
            return suggestionSupplier.get();
        }

        public String value() {
            // A null from the getter is returned as "".
            String value = getter.get();
            return value == null ? "" : value;
        }

        public void setValue(String value) {
            setter.accept(value == null ? "" : value);
        }

        public int maxLength() {
            return maxLength;
        }

        public boolean refreshEntriesOnChange() {
            return refreshEntriesOnChange;
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class SliderControl extends TabControl {
        private final Supplier<class_2561> labelSupplier;
        private final DoubleSupplier getter;
        private final DoubleConsumer setter;
        private final double min;
        private final double max;
        private final BooleanSupplier activeSupplier;

        public SliderControl(
                String tabId,
                String id,
                int widthUnits,
                Supplier<class_2561> labelSupplier,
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
                Supplier<class_2561> labelSupplier,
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

        public class_2561 label() {
            return labelSupplier.get();
        }

        public boolean active() {
            return activeSupplier.getAsBoolean();
        }

        public double normalized() {
            // An empty or inverted range reports 0.0. With min -1 and max 1, a value of 0 maps to
            // (0 + 1) / 2 = 0.5.
            if (max <= min) {
                return 0.0;
            }
            return class_3532.method_15350((getter.getAsDouble() - min) / (max - min), 0.0, 1.0);
        }

        public void setNormalized(double normalized) {
            double clamped = class_3532.method_15350(normalized, 0.0, 1.0);
            // With min -1 and max 1, an input of 0.5 gives -1 + 2 * 0.5 = 0. Both ends pass
            // through method_15350.
            double next = min + (max - min) * clamped;
            setter.accept(class_3532.method_15350(next, min, max));
        }
    }

    @Environment(EnvType.CLIENT)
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

    @Environment(EnvType.CLIENT)
    public static final class OverlayPanel {
        private final String id;
        private final String tabId;
        private final Supplier<class_2561> titleSupplier;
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
                Supplier<class_2561> titleSupplier,
                int baseWidth,
                int baseHeight,
                OverlayAnchor anchor,
                int offsetX,
                int offsetY,
                int padding,
                BooleanSupplier visibleSupplier,
                OverlayRenderer renderer
        ) {
            // Delegates with a null interaction handler, which the full constructor replaces with
            // one whose methods all return false.
            this(
                    id,
                    tabId,
                    titleSupplier,
                    baseWidth,
                    baseHeight,
                    anchor,
                    offsetX,
                    offsetY,
                    padding,
                    visibleSupplier,
                    renderer,
                    null
            );
        }

        public OverlayPanel(
                String id,
                String tabId,
                Supplier<class_2561> titleSupplier,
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
            // id, titleSupplier, size and padding throw IllegalArgumentException. anchor and
            // renderer are checked further down with requireNonNull, which throws
            // NullPointerException instead. The minimum size is 48 by 36.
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
            // A blank tabId is stored as null, so readers only need to test for null.
            this.tabId = tabId == null || tabId.isBlank() ? null : tabId;
            this.titleSupplier = titleSupplier;
            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;
            this.anchor = Objects.requireNonNull(anchor, "anchor");
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.padding = padding;
            // A null visibility supplier becomes one that always returns true.
            this.visibleSupplier = visibleSupplier == null ? () -> true : visibleSupplier;
            this.renderer = Objects.requireNonNull(renderer, "renderer");
            // An empty anonymous handler inherits the interface defaults, so every event returns
            // false and callers never need a null check.
            this.interactionHandler = interactionHandler == null ? new OverlayInteractionHandler() {} : interactionHandler;
        }

        /**
         * Shortcut with zero offsets, padding 8, always visible and the default handler that does
         * nothing.
         */
        public static OverlayPanel aboveCenter(String id, String tabId, Supplier<class_2561> titleSupplier, int baseWidth, int baseHeight, OverlayRenderer renderer) {
            return new OverlayPanel(id, tabId, titleSupplier, baseWidth, baseHeight, OverlayAnchor.ABOVE_CENTER, 0, 0, 8, () -> true, renderer, null);
        }

        public String id() {
            return id;
        }

        public String tabId() {
            return tabId;
        }

        public class_2561 title() {
            return titleSupplier.get();
        }

        public int baseWidth() {
            return baseWidth;
        }

        public int baseHeight() {
            return baseHeight;
        }

        public OverlayAnchor anchor() {
            return anchor;
        }

        public int offsetX() {
            return offsetX;
        }

        public int offsetY() {
            return offsetY;
        }

        public int padding() {
            return padding;
        }

        public boolean isVisible() {
            return visibleSupplier.getAsBoolean();
        }

        public OverlayRenderer renderer() {
            return renderer;
        }

        public OverlayInteractionHandler interactionHandler() {
            return interactionHandler;
        }
    }

    @Environment(EnvType.CLIENT)
    @FunctionalInterface
    public interface OverlayRenderer {
        void render(OverlayRenderContext context);
    }

    @Environment(EnvType.CLIENT)
    public interface OverlayInteractionHandler {
        default boolean mouseClicked(OverlayRenderContext context, class_11909 click) {
            return false;
        }

        default boolean mouseScrolled(OverlayRenderContext context, double horizontalAmount, double verticalAmount) {
            return false;
        }

        default boolean mouseDragged(OverlayRenderContext context, class_11909 click, double deltaX, double deltaY) {
            return false;
        }

        default boolean keyPressed(OverlayRenderContext context, class_11908 input) {
            return false;
        }

        default boolean charTyped(OverlayRenderContext context, class_11905 input) {
            return false;
        }
    }

    @Environment(EnvType.CLIENT)
    public record OverlayRenderContext(
            class_332 drawContext,
            class_327 textRenderer,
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
         * Both edges are inclusive. With x 10 and width 100, mouseX values of 10 and 110 both
         * count as over the panel.
         */
        public boolean isMouseOverPanel() {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }

        /**
         * Uses the same inclusive edges, but on the content rectangle instead of the full panel.
         */
        public boolean isMouseOverContent() {
            return mouseX >= contentX && mouseX <= contentX + contentWidth
                    && mouseY >= contentY && mouseY <= contentY + contentHeight;
        }

        public int textWidth(class_2561 text) {
            return textRenderer.method_27525(text);
        }

        public int fontHeight() {
            return textRenderer.field_2000;
        }

        public void fill(int left, int top, int right, int bottom, int color) {
            drawContext.method_25294(left, top, right, bottom, color);
        }

        public void drawText(class_2561 text, int x, int y, int color, boolean shadow) {
            drawContext.method_51439(textRenderer, text, x, y, color, shadow);
        }

        public void drawCenteredText(class_2561 text, int centerX, int y, int color) {
            drawContext.method_27534(textRenderer, text, centerX, y, color);
        }

        /**
         * Passes class_10799.field_56883, starts sampling at u = v = 0, and gives textureWidth and
         * textureHeight both as the region size and the full texture size, drawn into width by
         * height.
         */
        public void drawTexture(class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
            drawContext.method_25302(class_10799.field_56883, texture, x, y, 0.0F, 0.0F, width, height, textureWidth, textureHeight, textureWidth, textureHeight);
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Builder {
        private final String titleKey;
        private final List<SimpleGuiTab> tabs;
        private final List<TabControl> controls;
        private final List<SettingEntry> entries;
        private final List<OverlayPanel> overlays;
        private SimpleGuiCallbacks callbacks;
        private String resetButtonKey;
        private String keyCaptureHintKey;
        private String onValueKey;
        private String offValueKey;
        private String pressKeyValueKey;

        /**
         * The defaults are assigned before the title check, but a blank or null title still throws
         * before any Builder is returned.
         */
        private Builder(String titleKey) {
            this.tabs = new ArrayList<>();
            this.controls = new ArrayList<>();
            this.entries = new ArrayList<>();
            this.overlays = new ArrayList<>();
            this.callbacks = SimpleGuiCallbacks.noop();
            this.resetButtonKey = "simpleguiapi.button.reset";
            this.keyCaptureHintKey = "simpleguiapi.hint.key_capture";
            this.onValueKey = "simpleguiapi.value.on";
            this.offValueKey = "simpleguiapi.value.off";
            this.pressKeyValueKey = "simpleguiapi.value.press_key";
            if (titleKey == null || titleKey.isBlank()) {
                throw new IllegalArgumentException("titleKey must not be blank.");
            }
            this.titleKey = titleKey;
        }

        /**
         * Single adds reject null immediately and return this for chaining. The list order is kept
         * in the built definition.
         */
        public Builder addTab(SimpleGuiTab tab) {
            tabs.add(Objects.requireNonNull(tab, "tab"));
            return this;
        }

        public Builder addEntry(SettingEntry entry) {
            entries.add(Objects.requireNonNull(entry, "entry"));
            return this;
        }

        public Builder addControl(TabControl control) {
            controls.add(Objects.requireNonNull(control, "control"));
            return this;
        }

        public Builder addOverlay(OverlayPanel overlay) {
            overlays.add(Objects.requireNonNull(overlay, "overlay"));
            return this;
        }

        /**
         * Only the list itself is null-checked here. A null element is caught later, when
         * List.copyOf in the definition constructor throws NullPointerException.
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
            // null restores the noop callbacks instead of storing null.
            this.callbacks = callbacks == null ? SimpleGuiCallbacks.noop() : callbacks;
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

        public SimpleGuiDefinition build() {
            // When no tab was added, an "all" tab from SimpleGuiTab.allTab is put into the
            // builder's own list. A second build() call then finds it present and does not add
            // another.
            if (tabs.isEmpty()) {
                tabs.add(SimpleGuiTab.allTab("all", "simpleguiapi.tab.all"));
            }
            // At least one entry is required. Controls and overlays may be empty.
            if (entries.isEmpty()) {
                throw new IllegalStateException("At least one setting entry is required.");
            }
            return new SimpleGuiDefinition(this);
        }
    }
}
