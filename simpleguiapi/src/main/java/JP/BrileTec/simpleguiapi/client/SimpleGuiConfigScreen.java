package JP.BrileTec.simpleguiapi.client;

import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.ButtonControl;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.ColorSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.DoubleSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.InputComboSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.ItemListEntry;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.KeyBindSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.OverlayPanel;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.OverlayRenderContext;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.SettingEntry;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.SliderControl;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.TabControl;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.TextFieldControl;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;
import JP.BrileTec.simpleguiapi.api.TranslationResolver;
import JP.BrileTec.simpleguiapi.client.SimpleGuiThemeConfig.ColorKey;
import JP.BrileTec.simpleguiapi.compat.GLFW;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Settings screen built from a {@link SimpleGuiDefinition}: the title, the tabs, the current tab's controls and
 * entries, the Apply/Reset/Cancel buttons, overlay panels, and popups for colours and profiles.
 * Apply and Cancel run their callback and return to the parent screen; closing the screen cancels.
 */
public class SimpleGuiConfigScreen extends Screen {
    private static final int PANEL_WIDTH = 440;
    private static final int PANEL_HEIGHT = 340;
    private static final int MARGIN = 8;
    private static final int PADDING = 8;
    private static final int GAP = 2;
    private static final int BUTTON_HEIGHT = 20;
    private static final int SEARCH_HEIGHT = 16;
    private static final int STATUS_HEIGHT = 12;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int RESET_WIDTH = 12;
    private static final int HANDLE_WIDTH = 6;
    private static final int POPUP_WIDTH = 240;
    private static final int POPUP_ROW_HEIGHT = 14;
    private static final int SWATCH_SIZE = 12;
    private static final int PROFILE_ROWS = 6;
    private static final String RESET_GLYPH = "\u21ba";
    private static final String[] COMPONENT_NAMES = {"R", "G", "B", "A"};
    private static final int[] SWATCHES = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };
    private static final int[] COMBO_MODIFIERS = {
            GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_LEFT_SUPER
    };

    private final Screen parent;
    private final SimpleGuiDefinition definition;
    private final TranslationResolver translations;
    private final boolean searchable;
    private final List<List<SettingEntry>> lines = new ArrayList<>();
    private final Map<TabControl, AbstractWidget> controlWidgets = new LinkedHashMap<>();
    private final Map<SliderControl, Box> sliders = new LinkedHashMap<>();
    private final List<Integer> comboKeys = new ArrayList<>();

    private String tabId;
    private int scroll;
    private String search = "";
    private String focusedField;
    private EditBox searchBox;
    private SettingEntry selected;
    private SettingEntry capturing;
    private ColorSetting picker;
    private Drag drag;
    private boolean shiftDown;
    private GuiGraphics lastGraphics;
    private int lastMouseX;
    private int lastMouseY;

    private boolean profilesOpen;
    private String profileName;
    private String profileEditing;
    private boolean deleteArmed;
    private int profileScroll;
    private Component profileStatus = Component.empty();
    private EditBox profileNameBox;

    private int guiScale;
    private int layoutWidth;
    private int layoutHeight;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int innerX;
    private int innerWidth;
    private int listY;
    private int rowHeight;
    private int visibleRows;
    private int statusY;

    public SimpleGuiConfigScreen(Screen parent, SimpleGuiDefinition definition, TranslationResolver translations) {
        this(parent, definition, translations, false);
    }

    /**
     * @param searchable whether a search box filters the entries (the library's theme settings screen has one)
     */
    public SimpleGuiConfigScreen(Screen parent, SimpleGuiDefinition definition, TranslationResolver translations, boolean searchable) {
        super(SimpleGuiTranslations.resolve(translations.tr(definition.titleKey()), definition.titleKey()));
        this.parent = parent;
        this.definition = definition;
        this.translations = key -> SimpleGuiTranslations.resolve(translations.tr(key), key);
        this.searchable = searchable;
        this.tabId = definition.tabs().getFirst().id();
    }

    public Screen parentScreen() {
        return parent;
    }

    /** Takes over what the user saw on the screen this one replaces: tab, scroll position, search and focused field. */
    public void inheritViewState(SimpleGuiConfigScreen previous) {
        this.tabId = previous.tabId;
        this.scroll = previous.scroll;
        this.search = previous.search;
        this.focusedField = previous.focusedField();
    }

    @Override
    public void onClose() {
        definition.callbacks().onCancel();
        returnToParent();
    }

    @Override
    protected void init() {
        SimpleGuiThemeConfig.load(minecraft);
        guiScale = SimpleGuiLayoutPolicy.normalizeWindowGuiScale(minecraft.getWindow().getGuiScale());
        layoutWidth = width;
        layoutHeight = height;
        float scale = SimpleGuiLayoutPolicy.maximumPanelScale(
                (width - MARGIN * 2) / (float) PANEL_WIDTH, (height - MARGIN * 2) / (float) PANEL_HEIGHT);
        panelWidth = Math.min(width, Math.round(PANEL_WIDTH * scale));
        panelHeight = Math.min(height, Math.round(PANEL_HEIGHT * scale));
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        innerX = panelX + PADDING;
        innerWidth = panelWidth - PADDING * 2;
        controlWidgets.clear();
        sliders.clear();
        if (currentTab() == null) {
            tabId = definition.tabs().getFirst().id();
        }

        int y = layoutControls(layoutTabs(panelY + PADDING + font.lineHeight + 6));
        searchBox = null;
        if (searchable) {
            searchBox = addMain(textField(innerX, y, innerWidth, SEARCH_HEIGHT, Component.translatable("gui.recipebook.search_hint"),
                    64, search, value -> {
                        search = value;
                        scroll = 0;
                        refreshEntries();
                    }));
            y += SEARCH_HEIGHT + GAP * 2;
        }
        int buttonsY = panelY + panelHeight - PADDING - BUTTON_HEIGHT;
        statusY = buttonsY - STATUS_HEIGHT;
        listY = y;
        int listHeight = Math.max(1, statusY - GAP - y);
        rowHeight = SimpleGuiLayoutPolicy.entryHeight(Math.round(SimpleGuiLayoutPolicy.REFERENCE_MAX_ENTRY_HEIGHT * scale),
                font.lineHeight + 4, listHeight, guiScale);
        visibleRows = SimpleGuiLayoutPolicy.visibleRowCount(listHeight, rowHeight);
        layoutBottomButtons(buttonsY);
        refreshEntries();

        if (picker != null) {
            Box popup = pickerBox();
            addRenderableWidget(new SimpleGuiButton(popup.x + PADDING, popup.bottom() - PADDING - BUTTON_HEIGHT,
                    popup.width - PADDING * 2, BUTTON_HEIGHT, Component.translatable("gui.done"), this::closePicker));
        } else if (profilesOpen) {
            initProfiles();
        } else {
            restoreFocus();
        }
    }

    private int layoutTabs(int y) {
        int units = 0;
        for (SimpleGuiTab tab : definition.tabs()) {
            int widthUnits = Math.min(12, tab.widthUnits());
            if (units + widthUnits > 12) {
                units = 0;
                y += BUTTON_HEIGHT + GAP;
            }
            SimpleGuiButton button = addMain(new SimpleGuiButton(gridX(units, innerWidth), y, gridWidth(units, widthUnits, innerWidth),
                    BUTTON_HEIGHT, translations.tr(tab.translationKey()), () -> selectTab(tab.id())));
            button.setSelected(tab.id().equals(tabId));
            units += widthUnits;
        }
        return y + BUTTON_HEIGHT + GAP * 2;
    }

    private int layoutControls(int y) {
        int units = 0;
        boolean any = false;
        for (TabControl control : definition.controls()) {
            if (!control.tabId().equals(tabId)) {
                continue;
            }
            if (units + control.widthUnits() > 12) {
                units = 0;
                y += BUTTON_HEIGHT + GAP;
            }
            int x = gridX(units, innerWidth);
            int width = gridWidth(units, control.widthUnits(), innerWidth);
            if (control instanceof ButtonControl button) {
                controlWidgets.put(control, addMain(new SimpleGuiButton(x, y, width, BUTTON_HEIGHT,
                        button.label(translations), button::press)));
            } else if (control instanceof TextFieldControl field) {
                EditBox box = textField(x, y, width, BUTTON_HEIGHT, field.suggestion(), field.maxLength(), field.value(), value -> {
                    field.setValue(value);
                    if (field.refreshEntriesOnChange()) {
                        refreshEntries();
                    }
                });
                box.setMessage(field.message());
                controlWidgets.put(control, addMain(box));
            } else if (control instanceof SliderControl slider) {
                sliders.put(slider, new Box(x, y, width, BUTTON_HEIGHT));
            }
            units += control.widthUnits();
            any = true;
        }
        return any ? y + BUTTON_HEIGHT + GAP * 2 : y;
    }

    private void layoutBottomButtons(int y) {
        Map<Component, Runnable> buttons = new LinkedHashMap<>();
        buttons.put(Component.translatable("gui.done"), this::apply);
        buttons.put(translations.tr(definition.resetButtonKey()), this::reset);
        buttons.put(Component.translatable("gui.cancel"), this::onClose);
        if (definition.hasReloadButton()) {
            buttons.put(translations.tr(definition.reloadButtonKey()), definition::reload);
        }
        if (definition.profileStateCodec() != null) {
            buttons.put(translations.tr("simpleguiapi.profile.button"), this::openProfiles);
        }
        if (picker == null && !profilesOpen) {
            addButtonRow(buttons, innerX, y, innerWidth);
        }
    }

    private void addButtonRow(Map<Component, Runnable> buttons, int x, int y, int width) {
        int buttonWidth = (width - GAP * (buttons.size() - 1)) / buttons.size();
        for (Map.Entry<Component, Runnable> button : buttons.entrySet()) {
            addRenderableWidget(new SimpleGuiButton(x, y, buttonWidth, BUTTON_HEIGHT, button.getKey(), button.getValue()));
            x += buttonWidth + GAP;
        }
    }

    private EditBox textField(int x, int y, int width, int height, Component hint, int maxLength, String value, Consumer<String> responder) {
        EditBox box = new EditBox(font, x, y, width, height, hint);
        box.setMaxLength(maxLength);
        box.setValue(value);
        box.setHint(hint.copy().withColor(color(ColorKey.SEARCH_HINT_TEXT) & 0xFFFFFF));
        box.setResponder(responder);
        return box;
    }

    private <T extends AbstractWidget> T addMain(T widget) {
        return picker == null && !profilesOpen ? addRenderableWidget(widget) : widget;
    }

    private void restoreFocus() {
        if (searchBox != null && "search".equals(focusedField)) {
            setFocused(searchBox);
        }
        controlWidgets.forEach((control, widget) -> {
            if (control.id().equals(focusedField)) {
                setFocused(widget);
            }
        });
    }

    private String focusedField() {
        if (picker != null || profilesOpen) {
            return focusedField;
        }
        if (searchBox != null && getFocused() == searchBox) {
            return "search";
        }
        for (Map.Entry<TabControl, AbstractWidget> entry : controlWidgets.entrySet()) {
            if (entry.getValue() == getFocused()) {
                return entry.getKey().id();
            }
        }
        return null;
    }

    private void rebuild() {
        focusedField = focusedField();
        rebuildWidgets();
    }

    private void selectTab(String id) {
        tabId = id;
        scroll = 0;
        rebuild();
    }

    private void apply() {
        definition.callbacks().onApply();
        returnToParent();
    }

    private void reset() {
        definition.callbacks().onReset();
        refreshEntries();
    }

    private void returnToParent() {
        if (minecraft != null && minecraft.screen == this) {
            minecraft.setScreen(parent);
        }
    }

    private SimpleGuiTab currentTab() {
        for (SimpleGuiTab tab : definition.tabs()) {
            if (tab.id().equals(tabId)) {
                return tab;
            }
        }
        return null;
    }

    private void refreshEntries() {
        lines.clear();
        SimpleGuiTab tab = currentTab();
        String query = search.trim().toLowerCase(Locale.ROOT);
        List<SettingEntry> line = new ArrayList<>();
        int units = 0;
        for (SettingEntry entry : definition.entries()) {
            if (!(tab.all() || entry.tabId().equals(tab.id())) || !entry.isVisible() || !matches(entry, query)) {
                continue;
            }
            if (units + entry.widthUnits() > 12) {
                lines.add(line);
                line = new ArrayList<>();
                units = 0;
            }
            line.add(entry);
            units += entry.widthUnits();
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        scroll = Mth.clamp(scroll, 0, maxScroll());
    }

    private boolean matches(SettingEntry entry, String query) {
        if (query.isEmpty()) {
            return true;
        }
        List<String> terms = new ArrayList<>(List.of(label(entry).getString()));
        if (entry instanceof ItemListEntry item) {
            terms.addAll(item.searchTerms());
        }
        return terms.stream().anyMatch(term -> term.toLowerCase(Locale.ROOT).contains(query));
    }

    private Component label(SettingEntry entry) {
        return entry instanceof ItemListEntry item ? item.displayName() : translations.tr(entry.translationKey());
    }

    private int maxScroll() {
        return Math.max(0, lines.size() - visibleRows);
    }

    private int gridX(int units, int width) {
        return innerX + units * width / 12;
    }

    private int gridWidth(int units, int widthUnits, int width) {
        return gridX(units + widthUnits, width) - gridX(units, width) - GAP;
    }

    private List<Cell> cells() {
        List<Cell> cells = new ArrayList<>();
        int listWidth = innerWidth - SCROLLBAR_WIDTH - GAP;
        for (int row = 0; row < visibleRows && scroll + row < lines.size(); row++) {
            int units = 0;
            for (SettingEntry entry : lines.get(scroll + row)) {
                cells.add(new Cell(entry, new Box(gridX(units, listWidth), listY + row * rowHeight,
                        gridWidth(units, entry.widthUnits(), listWidth), rowHeight - GAP)));
                units += entry.widthUnits();
            }
        }
        return cells;
    }

    private Box valueBox(Box cell) {
        return new Box(cell.x + cell.width / 2, cell.y, cell.width / 2 - RESET_WIDTH - GAP, cell.height);
    }

    private Box sliderBox(Box cell) {
        Box value = valueBox(cell);
        int inset = SimpleGuiLayoutPolicy.referenceSize(SimpleGuiLayoutPolicy.SETTING_SLIDER_VERTICAL_INSET, guiScale);
        return new Box(value.x, value.y + SimpleGuiLayoutPolicy.sliderInset(value.height, inset), value.width,
                SimpleGuiLayoutPolicy.sliderHeight(value.height, inset));
    }

    private Box swatchBox(Box cell) {
        Box value = valueBox(cell);
        return new Box(value.right() - 16, value.y + 4, 16, value.height - 8);
    }

    private Box resetBox(Box cell) {
        return new Box(cell.right() - RESET_WIDTH, cell.y, RESET_WIDTH, cell.height);
    }

    private Box scrollbar() {
        return new Box(innerX + innerWidth - SCROLLBAR_WIDTH, listY, SCROLLBAR_WIDTH, visibleRows * rowHeight - GAP);
    }

    // Rendering

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        lastGraphics = graphics;
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        Window window = minecraft.getWindow();
        if (SimpleGuiLayoutPolicy.requiresWindowLayoutRefresh(width, height, layoutWidth, layoutHeight, guiScale,
                window.getGuiScaledWidth(), window.getGuiScaledHeight(),
                SimpleGuiLayoutPolicy.normalizeWindowGuiScale(window.getGuiScale()))) {
            resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        syncControls();
        super.render(graphics, mouseX, mouseY, delta);
        if (getFocused() instanceof EditBox box && box.visible) {
            int x = box.getX() + 4 + font.width(box.getValue().substring(0, box.getCursorPosition()));
            int y = box.getY() + (box.getHeight() - 8) / 2;
            graphics.fill(x, y - 1, x + 1, y + font.lineHeight, color(ColorKey.CARET));
        }
        if (picker == null && !profilesOpen) {
            for (Cell cell : cells()) {
                if (resetBox(cell.box).contains(mouseX, mouseY)) {
                    Component tooltip = translations.tr("simpleguiapi.tooltip.reset_setting");
                    graphics.fill(mouseX + 6, mouseY - 14, mouseX + 10 + font.width(tooltip), mouseY - 2, color(ColorKey.POPUP_FILL));
                    graphics.drawString(font, tooltip, mouseX + 8, mouseY - 12, color(ColorKey.ENTRY_LABEL_TEXT), false);
                }
            }
        }
    }

    private void syncControls() {
        controlWidgets.forEach((control, widget) -> {
            if (control instanceof ButtonControl button) {
                widget.setMessage(button.label(translations));
                widget.active = button.active();
            } else if (control instanceof TextFieldControl field && widget instanceof EditBox box
                    && !box.isFocused() && !box.getValue().equals(field.value())) {
                box.setValue(field.value());
            }
        });
        if (searchBox != null) {
            searchBox.setTextColor(color(ColorKey.SEARCH_TEXT));
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        super.renderBackground(graphics, mouseX, mouseY, delta);
        graphics.fill(0, 0, width, height, color(ColorKey.SCREEN_OVERLAY));
        drawFrame(graphics, new Box(panelX, panelY, panelWidth, panelHeight),
                ColorKey.PANEL_FILL, ColorKey.PANEL_BORDER_OUTER, ColorKey.PANEL_BORDER_INNER);
        graphics.drawCenteredString(font, title, width / 2, panelY + PADDING, color(ColorKey.TITLE_TEXT));
        sliders.forEach((slider, box) -> drawSlider(graphics, box, slider.normalized(), slider.active(),
                box.contains(mouseX, mouseY), slider.label(translations),
                color(slider.active() ? ColorKey.BUTTON_TEXT : ColorKey.BUTTON_DISABLED_TEXT)));
        for (Cell cell : cells()) {
            drawCell(graphics, cell, mouseX, mouseY);
        }
        drawScrollbar(graphics);
        if (lines.isEmpty() && !search.isBlank()) {
            graphics.drawCenteredString(font, translations.tr("simpleguiapi.search.no_results"), width / 2, listY + 8,
                    color(ColorKey.SEARCH_EMPTY_TEXT));
        }
        if (capturing != null) {
            graphics.drawCenteredString(font, translations.tr(definition.keyCaptureHintKey()), width / 2, statusY + 2,
                    color(ColorKey.ENTRY_VALUE_TEXT));
        }
        for (Overlay overlay : overlays(graphics, mouseX, mouseY, delta)) {
            OverlayRenderContext context = overlay.context;
            drawFrame(graphics, new Box(context.x(), context.y(), context.width(), context.height()),
                    ColorKey.POPUP_FILL, ColorKey.POPUP_BORDER_OUTER, ColorKey.POPUP_BORDER_INNER);
            Component panelTitle = overlay.panel.title();
            if (panelTitle != null) {
                graphics.drawString(font, panelTitle, context.x() + context.padding(), context.y() + context.padding(),
                        color(ColorKey.TITLE_TEXT), false);
            }
            overlay.panel.renderer().render(context);
        }
        if (picker != null) {
            drawPicker(graphics, mouseX, mouseY);
        } else if (profilesOpen) {
            drawProfiles(graphics, mouseX, mouseY);
        }
    }

    private void drawCell(GuiGraphics graphics, Cell cell, int mouseX, int mouseY) {
        Box box = cell.box;
        SettingEntry entry = cell.entry;
        boolean hovered = entry == selected || box.contains(mouseX, mouseY);
        drawFrame(graphics, box, hovered ? ColorKey.ENTRY_HOVER_FILL : ColorKey.ENTRY_FILL,
                ColorKey.ENTRY_BORDER_OUTER, ColorKey.ENTRY_BORDER_INNER);
        int textY = box.y + (box.height - 8) / 2;
        int labelX = box.x + 6;
        if (entry instanceof ItemListEntry item) {
            graphics.renderItem(item.itemStack(), box.x + 4, box.y + (box.height - 16) / 2);
            labelX += 18;
            Component detail = item.detail();
            if (!detail.getString().isEmpty()) {
                textY = box.y + (box.height - font.lineHeight * 2) / 2;
                graphics.drawString(font, detail, labelX, textY + font.lineHeight, color(ColorKey.ENTRY_DISABLED_TEXT), false);
            }
        }
        graphics.drawString(font, label(entry), labelX, textY, color(ColorKey.ENTRY_LABEL_TEXT), false);

        textY = box.y + (box.height - 8) / 2;
        Box value = valueBox(box);
        Component valueText = entry instanceof ItemListEntry item
                ? translations.tr(item.isSelected() ? definition.onValueKey() : definition.offValueKey())
                : entry.valueText(translations, definition, entry == capturing);
        int valueColor = entry.valueColor() == 0xFFFFFFFF ? color(ColorKey.ENTRY_VALUE_TEXT) : entry.valueColor();
        if (entry instanceof DoubleSetting setting) {
            Box slider = sliderBox(box);
            drawSlider(graphics, slider, setting.normalized(), true, slider.contains(mouseX, mouseY), valueText, valueColor);
        } else {
            int right = value.right();
            if (entry instanceof ColorSetting setting) {
                Box swatch = swatchBox(box);
                graphics.fill(swatch.x, swatch.y, swatch.right(), swatch.bottom(), opaque(setting));
                outline(graphics, swatch, color(ColorKey.COLOR_SWATCH_BORDER));
                right = swatch.x - 4;
            }
            graphics.drawString(font, valueText, right - font.width(valueText), textY, valueColor, false);
        }
        graphics.drawString(font, Component.literal(RESET_GLYPH), box.right() - RESET_WIDTH + 2, textY,
                color(ColorKey.ENTRY_VALUE_TEXT), false);
    }

    private void drawSlider(GuiGraphics graphics, Box box, double normalized, boolean active, boolean hovered, Component label, int textColor) {
        graphics.fill(box.x, box.y, box.right(), box.bottom(), color(!active ? ColorKey.SLIDER_TRACK_DISABLED
                : hovered ? ColorKey.SLIDER_TRACK_HIGHLIGHT : ColorKey.SLIDER_TRACK));
        Box handle = new Box(box.x + (int) Math.round(normalized * (box.width - HANDLE_WIDTH)), box.y, HANDLE_WIDTH, box.height);
        graphics.fill(handle.x, handle.y, handle.right(), handle.bottom(), color(!active ? ColorKey.SLIDER_HANDLE_DISABLED
                : hovered ? ColorKey.SLIDER_HANDLE_HIGHLIGHT : ColorKey.SLIDER_HANDLE));
        outline(graphics, handle, color(ColorKey.SLIDER_HANDLE_BORDER));
        graphics.drawCenteredString(font, label, box.x + box.width / 2, box.y + (box.height - 8) / 2, textColor);
    }

    private void drawScrollbar(GuiGraphics graphics) {
        Box track = scrollbar();
        graphics.fill(track.x, track.y, track.right(), track.bottom(), color(ColorKey.SCROLLER_TRACK));
        outline(graphics, track, color(ColorKey.SCROLLER_TRACK_BORDER));
        int thumbHeight = lines.isEmpty() ? track.height : Math.max(8, track.height * Math.min(visibleRows, lines.size()) / lines.size());
        int thumbY = track.y + (maxScroll() == 0 ? 0 : (track.height - thumbHeight) * scroll / maxScroll());
        Box thumb = new Box(track.x, thumbY, track.width, thumbHeight);
        graphics.fill(thumb.x, thumb.y, thumb.right(), thumb.bottom(),
                color(maxScroll() == 0 ? ColorKey.SCROLLER_THUMB_DISABLED : ColorKey.SCROLLER_THUMB));
        outline(graphics, thumb, color(ColorKey.SCROLLER_THUMB_BORDER));
    }

    private void drawFrame(GuiGraphics graphics, Box box, ColorKey fill, ColorKey outer, ColorKey inner) {
        graphics.fill(box.x, box.y, box.right(), box.bottom(), color(fill));
        outline(graphics, box, color(outer));
        outline(graphics, new Box(box.x + 1, box.y + 1, box.width - 2, box.height - 2), color(inner));
    }

    private static void outline(GuiGraphics graphics, Box box, int color) {
        graphics.fill(box.x, box.y, box.right(), box.y + 1, color);
        graphics.fill(box.x, box.bottom() - 1, box.right(), box.bottom(), color);
        graphics.fill(box.x, box.y, box.x + 1, box.bottom(), color);
        graphics.fill(box.right() - 1, box.y, box.right(), box.bottom(), color);
    }

    private static int color(ColorKey key) {
        return SimpleGuiThemeConfig.color(key);
    }

    private static int opaque(ColorSetting setting) {
        return setting.alphaEnabled() ? setting.getRawColorValue() : 0xFF000000 | setting.getColorValue();
    }

    // Input

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        if (capturing != null) {
            if (capturing instanceof KeyBindSetting setting) {
                bind(setting, InputConstants.Type.MOUSE.getOrCreate(event.button()));
            }
            capturing = null;
            return true;
        }
        if (picker != null || profilesOpen) {
            if (!super.mouseClicked(event, doubleClick)) {
                if (picker != null) {
                    clickPicker(mouseX, mouseY);
                } else {
                    clickProfiles(mouseX, mouseY);
                }
            }
            if (profilesOpen && profileEditing != null) {
                setFocused(profileNameBox);
            }
            return true;
        }
        for (Overlay overlay : overlays(lastGraphics, (int) mouseX, (int) mouseY, 0.0F)) {
            if (overlay.context.isMouseOverPanel() && overlay.panel.interactionHandler().mouseClicked(overlay.context, event)) {
                return true;
            }
        }
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        for (Map.Entry<SliderControl, Box> slider : sliders.entrySet()) {
            Box box = slider.getValue();
            if (box.contains(mouseX, mouseY) && slider.getKey().active()) {
                startDrag((x, y) -> slider.getKey().setNormalized(sliderValue(box, x)), mouseX, mouseY);
                return true;
            }
        }
        Box track = scrollbar();
        if (track.contains(mouseX, mouseY)) {
            startDrag((x, y) -> scroll = Mth.clamp((int) Math.round((y - track.y) * maxScroll() / Math.max(1, track.height)),
                    0, maxScroll()), mouseX, mouseY);
            return true;
        }
        for (Cell cell : cells()) {
            if (cell.box.contains(mouseX, mouseY)) {
                setFocused(null);
                clickCell(cell, mouseX, mouseY, event.button(), large(event.modifiers()));
                return true;
            }
        }
        return false;
    }

    private void clickCell(Cell cell, double mouseX, double mouseY, int button, boolean large) {
        SettingEntry entry = cell.entry;
        selected = entry;
        if (resetBox(cell.box).contains(mouseX, mouseY)) {
            entry.resetToDefaultValue();
        } else if (entry instanceof KeyBindSetting || entry instanceof InputComboSetting) {
            capturing = entry;
            comboKeys.clear();
        } else if (entry instanceof DoubleSetting setting) {
            Box slider = sliderBox(cell.box);
            if (slider.contains(mouseX, mouseY)) {
                startDrag((x, y) -> setting.setNormalized(sliderValue(slider, x)), mouseX, mouseY);
            }
        } else if (entry instanceof ColorSetting setting
                && (!(entry instanceof ItemListEntry) || swatchBox(cell.box).contains(mouseX, mouseY))) {
            picker = setting;
            rebuild();
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            entry.decrement(large);
        } else {
            entry.increment(large);
        }
    }

    private void startDrag(Drag drag, double mouseX, double mouseY) {
        this.drag = drag;
        drag.to(mouseX, mouseY);
    }

    private static double sliderValue(Box box, double mouseX) {
        return (mouseX - box.x - HANDLE_WIDTH / 2.0) / Math.max(1, box.width - HANDLE_WIDTH);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (drag != null) {
            drag.to(event.x(), event.y());
            return true;
        }
        if (picker == null && !profilesOpen) {
            for (Overlay overlay : overlays(lastGraphics, (int) event.x(), (int) event.y(), 0.0F)) {
                if (overlay.context.isMouseOverPanel()
                        && overlay.panel.interactionHandler().mouseDragged(overlay.context, event, dragX, dragY)) {
                    return true;
                }
            }
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        drag = null;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int direction = (int) Math.signum(scrollY);
        if (picker != null) {
            Box popup = pickerBox();
            for (int i = 0; i < components(); i++) {
                if (bar(popup, i).contains(mouseX, mouseY)) {
                    setComponent(picker, i, component(picker, i) + direction * (shiftDown ? 16 : 1));
                }
            }
            return true;
        }
        if (profilesOpen) {
            profileScroll = Mth.clamp(profileScroll - direction, 0, Math.max(0, profileNames().size() - PROFILE_ROWS));
            return true;
        }
        for (Overlay overlay : overlays(lastGraphics, (int) mouseX, (int) mouseY, 0.0F)) {
            if (overlay.context.isMouseOverPanel()
                    && overlay.panel.interactionHandler().mouseScrolled(overlay.context, scrollX, scrollY)) {
                return true;
            }
        }
        for (Cell cell : cells()) {
            if (cell.entry instanceof DoubleSetting setting && sliderBox(cell.box).contains(mouseX, mouseY)) {
                if (direction > 0) {
                    setting.increment(shiftDown);
                } else if (direction < 0) {
                    setting.decrement(shiftDown);
                }
                return true;
            }
        }
        scroll = Mth.clamp(scroll - direction, 0, maxScroll());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == GLFW.GLFW_KEY_LEFT_SHIFT) {
            shiftDown = true;
        }
        if (capturing != null) {
            capture(event);
            return true;
        }
        if (picker != null && key == GLFW.GLFW_KEY_ESCAPE) {
            closePicker();
            return true;
        }
        if (profilesOpen && key == GLFW.GLFW_KEY_ESCAPE) {
            closeProfilesView();
            return true;
        }
        if (profilesOpen && profileEditing != null && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) {
            saveProfile();
            return true;
        }
        if (picker == null && !profilesOpen) {
            for (Overlay overlay : overlays(lastGraphics, lastMouseX, lastMouseY, 0.0F)) {
                if (overlay.panel.interactionHandler().keyPressed(overlay.context, event)) {
                    return true;
                }
            }
        }
        if (super.keyPressed(event)) {
            return true;
        }
        if (selected != null && !(getFocused() instanceof EditBox) && picker == null && !profilesOpen
                && (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) && cells().stream().anyMatch(cell -> cell.entry == selected)) {
            if (key == GLFW.GLFW_KEY_UP) {
                selected.increment(large(event.modifiers()));
            } else {
                selected.decrement(large(event.modifiers()));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_LEFT_SHIFT) {
            shiftDown = false;
        }
        return super.keyReleased(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (capturing != null || picker != null) {
            return true;
        }
        if (!profilesOpen) {
            for (Overlay overlay : overlays(lastGraphics, lastMouseX, lastMouseY, 0.0F)) {
                if (overlay.panel.interactionHandler().charTyped(overlay.context, event)) {
                    return true;
                }
            }
        }
        return super.charTyped(event);
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        for (Overlay overlay : overlays(lastGraphics, lastMouseX, lastMouseY, 0.0F)) {
            if (overlay.panel.interactionHandler().filesDropped(overlay.context, paths)) {
                return;
            }
        }
        definition.callbacks().onFilesDrop(paths);
    }

    private boolean large(int modifiers) {
        return shiftDown || (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    private void capture(KeyEvent event) {
        int key = event.key();
        if (capturing instanceof KeyBindSetting setting) {
            bind(setting, key == GLFW.GLFW_KEY_ESCAPE ? InputConstants.UNKNOWN
                    : key == GLFW.GLFW_KEY_UNKNOWN ? InputConstants.Type.SCANCODE.getOrCreate(event.scancode())
                    : InputConstants.Type.KEYSYM.getOrCreate(key));
        } else if (capturing instanceof InputComboSetting setting) {
            for (int modifier : COMBO_MODIFIERS) {
                if (key == modifier) {
                    if (!comboKeys.contains(key)) {
                        comboKeys.add(key);
                    }
                    return;
                }
            }
            StringBuilder combo = new StringBuilder();
            if (key != GLFW.GLFW_KEY_ESCAPE) {
                comboKeys.add(key);
                for (int comboKey : comboKeys) {
                    combo.append(combo.isEmpty() ? "" : "+")
                            .append(InputConstants.Type.KEYSYM.getOrCreate(comboKey).getDisplayName().getString());
                }
            }
            setting.setComboString(combo.toString());
        }
        capturing = null;
        comboKeys.clear();
    }

    private void bind(KeyBindSetting setting, InputConstants.Key key) {
        setting.setBoundKey(key);
        KeyMapping.resetMapping();
        minecraft.options.save();
    }

    // Overlays

    private List<Overlay> overlays(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        List<Overlay> overlays = new ArrayList<>();
        for (OverlayPanel panel : definition.overlays()) {
            if (!panel.isVisible() || (panel.tabId() != null && !panel.tabId().equals(tabId))) {
                continue;
            }
            int width = Math.min(panel.baseWidth(), this.width);
            int height = Math.min(panel.baseHeight(), this.height);
            int x = switch (panel.anchor()) {
                case ABOVE_LEFT, BELOW_LEFT -> panelX;
                case ABOVE_CENTER, CENTER, BELOW_CENTER -> panelX + (panelWidth - width) / 2;
                case ABOVE_RIGHT, BELOW_RIGHT -> panelX + panelWidth - width;
                case LEFT_CENTER -> panelX - width - MARGIN;
                case RIGHT_CENTER -> panelX + panelWidth + MARGIN;
            };
            int y = switch (panel.anchor()) {
                case ABOVE_LEFT, ABOVE_CENTER, ABOVE_RIGHT -> panelY - height - MARGIN;
                case BELOW_LEFT, BELOW_CENTER, BELOW_RIGHT -> panelY + panelHeight + MARGIN;
                default -> panelY + (panelHeight - height) / 2;
            };
            x = Mth.clamp(x + panel.offsetX(), 0, this.width - width);
            y = Mth.clamp(y + panel.offsetY(), 0, this.height - height);
            int padding = panel.padding();
            int contentY = y + padding + (panel.title() != null ? font.lineHeight + 4 : 0);
            overlays.add(new Overlay(panel, new OverlayRenderContext(graphics, font, translations, definition, mouseX, mouseY,
                    delta, x, y, width, height, x + padding, contentY, Math.max(0, width - padding * 2),
                    Math.max(0, y + height - padding - contentY), padding)));
        }
        return overlays;
    }

    // Colour picker

    private int components() {
        return picker.alphaEnabled() ? 4 : 3;
    }

    private Box pickerBox() {
        int height = PADDING * 2 + font.lineHeight + 4 + 20 + (picker.alphaEnabled() ? 4 : 3) * POPUP_ROW_HEIGHT
                + 2 * (SWATCH_SIZE + GAP) + 4 + BUTTON_HEIGHT;
        return new Box((width - POPUP_WIDTH) / 2, (this.height - height) / 2, POPUP_WIDTH, height);
    }

    private Box bar(Box popup, int index) {
        return new Box(popup.x + PADDING + 12, popup.y + PADDING + font.lineHeight + 4 + 20 + index * POPUP_ROW_HEIGHT,
                popup.width - PADDING * 2 - 12, POPUP_ROW_HEIGHT - 3);
    }

    private Box swatch(Box popup, int index) {
        return new Box(popup.x + PADDING + (index % 8) * (SWATCH_SIZE + GAP),
                bar(popup, components()).y + 2 + (index / 8) * (SWATCH_SIZE + GAP), SWATCH_SIZE, SWATCH_SIZE);
    }

    private static int component(ColorSetting setting, int index) {
        return index == 3 ? setting.alpha() : (setting.getColorValue() >> (16 - index * 8)) & 0xFF;
    }

    private static void setComponent(ColorSetting setting, int index, int value) {
        int clamped = Mth.clamp(value, 0, 255);
        int shift = 16 - index * 8;
        if (index == 3) {
            setting.setAlpha(clamped);
        } else {
            setting.setColorValue((setting.getColorValue() & ~(0xFF << shift)) | (clamped << shift));
        }
    }

    private void drawPicker(GuiGraphics graphics, int mouseX, int mouseY) {
        Box popup = pickerBox();
        drawPopup(graphics, popup, label(picker));
        Box preview = new Box(popup.x + PADDING, popup.y + PADDING + font.lineHeight + 4, 32, 16);
        graphics.fill(preview.x, preview.y, preview.right(), preview.bottom(), opaque(picker));
        outline(graphics, preview, color(ColorKey.COLOR_PREVIEW_BORDER));
        graphics.drawString(font, picker.valueText(translations, definition, false), preview.right() + 6, preview.y + 4,
                color(ColorKey.ENTRY_VALUE_TEXT), false);
        for (int i = 0; i < components(); i++) {
            Box bar = bar(popup, i);
            int value = component(picker, i);
            graphics.fill(bar.x, bar.y, bar.right(), bar.bottom(), color(ColorKey.COLOR_COMPONENT_FILL));
            graphics.fill(bar.x, bar.y, bar.x + value * bar.width / 255, bar.bottom(), i == 3 ? 0xFFFFFFFF : 0xFF000000 | 0xFF << (16 - i * 8));
            outline(graphics, bar, color(bar.contains(mouseX, mouseY) ? ColorKey.COLOR_COMPONENT_HOVER_BORDER : ColorKey.COLOR_COMPONENT_BORDER));
            graphics.drawString(font, Component.literal(COMPONENT_NAMES[i]), popup.x + PADDING, bar.y + 1, color(ColorKey.ENTRY_LABEL_TEXT), false);
            graphics.drawCenteredString(font, Component.literal(Integer.toString(value)), bar.x + bar.width / 2, bar.y + 1,
                    color(ColorKey.ENTRY_VALUE_TEXT));
        }
        for (int i = 0; i < SWATCHES.length; i++) {
            Box swatch = swatch(popup, i);
            graphics.fill(swatch.x, swatch.y, swatch.right(), swatch.bottom(), 0xFF000000 | SWATCHES[i]);
            outline(graphics, swatch, color(picker.getColorValue() == SWATCHES[i] ? ColorKey.COLOR_SWATCH_SELECTED_BORDER
                    : swatch.contains(mouseX, mouseY) ? ColorKey.COLOR_SWATCH_HOVER_BORDER : ColorKey.COLOR_SWATCH_BORDER));
        }
    }

    private void clickPicker(double mouseX, double mouseY) {
        Box popup = pickerBox();
        for (int i = 0; i < components(); i++) {
            Box bar = bar(popup, i);
            if (bar.contains(mouseX, mouseY)) {
                int index = i;
                ColorSetting setting = picker;
                startDrag((x, y) -> setComponent(setting, index, (int) Math.round((x - bar.x) * 255 / Math.max(1, bar.width - 1))),
                        mouseX, mouseY);
                return;
            }
        }
        for (int i = 0; i < SWATCHES.length; i++) {
            if (swatch(popup, i).contains(mouseX, mouseY)) {
                picker.setColorValue(SWATCHES[i]);
                return;
            }
        }
        if (!popup.contains(mouseX, mouseY)) {
            closePicker();
        }
    }

    private void closePicker() {
        picker = null;
        drag = null;
        rebuild();
    }

    private void drawPopup(GuiGraphics graphics, Box popup, Component title) {
        drawFrame(graphics, popup, ColorKey.POPUP_FILL, ColorKey.POPUP_BORDER_OUTER, ColorKey.POPUP_BORDER_INNER);
        graphics.drawCenteredString(font, title, popup.x + popup.width / 2, popup.y + PADDING, color(ColorKey.TITLE_TEXT));
    }

    // Profiles: named snapshots of the definition's ProfileStateCodec, kept in config/simpleguiapi_profiles/

    private void openProfiles() {
        profilesOpen = true;
        profileEditing = null;
        deleteArmed = false;
        profileStatus = Component.empty();
        rebuild();
    }

    private void closeProfilesView() {
        if (profileEditing != null) {
            profileEditing = null;
        } else {
            profilesOpen = false;
        }
        deleteArmed = false;
        rebuild();
    }

    private Box profilesBox() {
        int height = PADDING * 2 + font.lineHeight + 6 + PROFILE_ROWS * POPUP_ROW_HEIGHT + STATUS_HEIGHT + BUTTON_HEIGHT;
        return new Box((width - POPUP_WIDTH) / 2, (this.height - height) / 2, POPUP_WIDTH, height);
    }

    private Box profileRow(Box popup, int row) {
        return new Box(popup.x + PADDING, popup.y + PADDING + font.lineHeight + 6 + row * POPUP_ROW_HEIGHT,
                popup.width - PADDING * 2, POPUP_ROW_HEIGHT - GAP);
    }

    private void initProfiles() {
        Box popup = profilesBox();
        Map<Component, Runnable> buttons = new LinkedHashMap<>();
        if (profileEditing != null) {
            Box field = profileRow(popup, 1);
            profileNameBox = addRenderableWidget(textField(field.x, field.y, field.width, SEARCH_HEIGHT,
                    translations.tr("simpleguiapi.profile.name_hint"), 64, profileEditing, value -> {
                    }));
            setFocused(profileNameBox);
            buttons.put(translations.tr("simpleguiapi.profile.save"), this::saveProfile);
        } else {
            buttons.put(translations.tr("simpleguiapi.profile.new"), () -> editProfile(""));
            buttons.put(translations.tr("simpleguiapi.profile.load"), this::loadProfile);
            buttons.put(translations.tr("simpleguiapi.profile.edit"), () -> editProfile(profileName));
            buttons.put(translations.tr(deleteArmed ? "simpleguiapi.profile.delete_confirm" : "simpleguiapi.profile.delete"),
                    this::deleteProfile);
        }
        buttons.put(translations.tr("simpleguiapi.profile.close"), this::closeProfilesView);
        addButtonRow(buttons, popup.x + PADDING, popup.bottom() - PADDING - BUTTON_HEIGHT, popup.width - PADDING * 2);
    }

    private void drawProfiles(GuiGraphics graphics, int mouseX, int mouseY) {
        Box popup = profilesBox();
        drawPopup(graphics, popup, translations.tr(profileEditing == null ? "simpleguiapi.profile.title"
                : profileEditing.isEmpty() ? "simpleguiapi.profile.save_title" : "simpleguiapi.profile.edit_title"));
        if (profileEditing != null) {
            Box label = profileRow(popup, 0);
            graphics.drawString(font, translations.tr("simpleguiapi.profile.name"), label.x, label.y + 2,
                    color(ColorKey.ENTRY_LABEL_TEXT), false);
        } else {
            List<String> names = profileNames();
            if (names.isEmpty()) {
                graphics.drawCenteredString(font, translations.tr("simpleguiapi.profile.none"), popup.x + popup.width / 2,
                        profileRow(popup, 0).y + 2, color(ColorKey.SEARCH_EMPTY_TEXT));
            }
            for (int row = 0; row < PROFILE_ROWS && profileScroll + row < names.size(); row++) {
                Box box = profileRow(popup, row);
                String name = names.get(profileScroll + row);
                graphics.fill(box.x, box.y, box.right(), box.bottom(), color(name.equals(profileName) || box.contains(mouseX, mouseY)
                        ? ColorKey.ENTRY_HOVER_FILL : ColorKey.ENTRY_FILL));
                graphics.drawString(font, Component.literal(name), box.x + 4, box.y + 2, color(ColorKey.ENTRY_LABEL_TEXT), false);
            }
        }
        graphics.drawCenteredString(font, profileStatus, popup.x + popup.width / 2,
                profileRow(popup, PROFILE_ROWS).y + 1, color(ColorKey.ENTRY_VALUE_TEXT));
    }

    private void clickProfiles(double mouseX, double mouseY) {
        if (profileEditing != null) {
            return;
        }
        List<String> names = profileNames();
        Box popup = profilesBox();
        for (int row = 0; row < PROFILE_ROWS && profileScroll + row < names.size(); row++) {
            if (profileRow(popup, row).contains(mouseX, mouseY)) {
                profileName = names.get(profileScroll + row);
                deleteArmed = false;
                rebuild();
            }
        }
    }

    private void editProfile(String name) {
        if (name == null) {
            profileStatus = translations.tr("simpleguiapi.profile.error.missing");
            return;
        }
        profileEditing = name;
        profileStatus = translations.tr("simpleguiapi.profile.enter_name");
        rebuild();
    }

    private void saveProfile() {
        String name = profileNameBox.getValue().trim();
        Map<String, Map<String, String>> profiles = readProfiles();
        if (profiles == null) {
            profileStatus = translations.tr("simpleguiapi.profile.error.read");
        } else if (name.isEmpty()) {
            profileStatus = translations.tr("simpleguiapi.profile.error.name");
        } else if (!name.equals(profileEditing) && profiles.containsKey(name)) {
            profileStatus = translations.tr("simpleguiapi.profile.error.duplicate");
        } else {
            boolean created = profileEditing.isEmpty();
            Map<String, String> state = created ? definition.profileStateCodec().capture() : profiles.remove(profileEditing);
            profiles.put(name, state == null ? Map.of() : state);
            if (!writeProfiles(profiles)) {
                profileStatus = translations.tr("simpleguiapi.profile.error.write");
                return;
            }
            profileStatus = translations.tr(created ? "simpleguiapi.profile.saved" : "simpleguiapi.profile.renamed");
            profileName = name;
            profileEditing = null;
            rebuild();
        }
    }

    private void loadProfile() {
        Map<String, Map<String, String>> profiles = readProfiles();
        if (profiles == null) {
            profileStatus = translations.tr("simpleguiapi.profile.error.read");
        } else if (profileName == null || !profiles.containsKey(profileName)) {
            profileStatus = translations.tr("simpleguiapi.profile.error.missing");
        } else {
            try {
                definition.profileStateCodec().restore(profiles.get(profileName));
            } catch (RuntimeException exception) {
                profileStatus = translations.tr("simpleguiapi.profile.error.load");
                return;
            }
            profilesOpen = false;
            rebuild();
        }
    }

    private void deleteProfile() {
        Map<String, Map<String, String>> profiles = readProfiles();
        if (profiles == null) {
            profileStatus = translations.tr("simpleguiapi.profile.error.read");
            return;
        }
        if (profileName == null || !profiles.containsKey(profileName)) {
            profileStatus = translations.tr("simpleguiapi.profile.error.missing");
            return;
        }
        if (!deleteArmed) {
            deleteArmed = true;
            profileStatus = translations.tr("simpleguiapi.profile.confirm_delete");
        } else {
            profiles.remove(profileName);
            profileStatus = translations.tr(writeProfiles(profiles) ? "simpleguiapi.profile.deleted" : "simpleguiapi.profile.error.write");
            profileName = null;
            deleteArmed = false;
        }
        rebuild();
    }

    private List<String> profileNames() {
        Map<String, Map<String, String>> profiles = readProfiles();
        return profiles == null ? List.of() : List.copyOf(profiles.keySet());
    }

    private Path profilesPath() {
        String file = definition.titleKey().replaceAll("[^A-Za-z0-9._-]", "_") + ".json";
        return minecraft.gameDirectory.toPath().resolve("config").resolve("simpleguiapi_profiles").resolve(file);
    }

    private Map<String, Map<String, String>> readProfiles() {
        Map<String, Map<String, String>> profiles = new TreeMap<>();
        Path path = profilesPath();
        if (!Files.exists(path)) {
            return profiles;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> profile : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                Map<String, String> state = new TreeMap<>();
                profile.getValue().getAsJsonObject().entrySet().forEach(value -> state.put(value.getKey(), value.getValue().getAsString()));
                profiles.put(profile.getKey(), state);
            }
            return profiles;
        } catch (IOException | RuntimeException exception) {
            return null;
        }
    }

    private boolean writeProfiles(Map<String, Map<String, String>> profiles) {
        JsonObject json = new JsonObject();
        profiles.forEach((name, state) -> {
            JsonObject values = new JsonObject();
            state.forEach(values::addProperty);
            json.add(name, values);
        });
        try {
            Files.createDirectories(profilesPath().getParent());
            Files.writeString(profilesPath(), new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    private interface Drag {
        void to(double mouseX, double mouseY);
    }

    private record Box(int x, int y, int width, int height) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }

        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }
    }

    private record Cell(SettingEntry entry, Box box) {
    }

    private record Overlay(OverlayPanel panel, OverlayRenderContext context) {
    }
}
