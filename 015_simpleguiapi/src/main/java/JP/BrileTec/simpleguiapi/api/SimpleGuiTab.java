package JP.BrileTec.simpleguiapi.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Definition for one tab shown by a tabbed {@link SimpleGuiDefinition} screen.
 *
 * <p>Example:</p>
 * <pre>{@code
 * SimpleGuiTab all = SimpleGuiTab.allTab("all", "simpleguiapi.tab.all", 4);
 * SimpleGuiTab view = SimpleGuiTab.of("view", "simpleguiapi.tab.view");
 * }</pre>
 *
 * @param id unique tab id used to resolve messages and assign entries
 * @param translationKey translation key shown on the tab button
 * @param all whether entries without an explicit tab belong to this tab
 * @param widthUnits equal-width layout units used by the tab button
 */
@Environment(EnvType.CLIENT)
public record SimpleGuiTab(String id, String translationKey, boolean all, int widthUnits) {
    /**
     * Default width measured in equally sized layout units.
     */
    private static final int DEFAULT_WIDTH_UNITS = 6;

    /**
     * Creates a tab definition using the default equal width.
     *
     * @param id unique tab id used to resolve messages and assign entries
     * @param translationKey translation key shown on the tab button
     * @param all whether entries without an explicit tab belong to this tab
     */
    public SimpleGuiTab(String id, String translationKey, boolean all) {
        // Tabs created without a width get 6 units. For example, the settings screen passes 4
        // explicitly.
        this(id, translationKey, all, DEFAULT_WIDTH_UNITS);
    }

    /**
     * Canonical constructor validating tab ids and layout units.
     */
    public SimpleGuiTab {
        // Blank ids and keys fail here, at construction, instead of when the tab is drawn. Whether
        // ids are unique across tabs is not checked here.
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Tab id must not be blank.");
        }
        if (translationKey == null || translationKey.isBlank()) {
            throw new IllegalArgumentException("Tab translationKey must not be blank.");
        }
        // Widths start at 1, so every tab button has a nonzero share of the layout.
        if (widthUnits < 1) {
            throw new IllegalArgumentException("Tab widthUnits must be at least 1.");
        }
    }

    /**
     * Creates a regular tab using the default equal width.
     *
     * @param id unique tab id
     * @param translationKey label translation key
     * @return tab definition
     */
    public static SimpleGuiTab of(String id, String translationKey) {
        return of(id, translationKey, DEFAULT_WIDTH_UNITS);
    }

    /**
     * Creates a regular tab with a specific width.
     *
     * @param id unique tab id
     * @param translationKey label translation key
     * @param widthUnits equal-width layout units
     * @return tab definition
     */
    public static SimpleGuiTab of(String id, String translationKey, int widthUnits) {
        // Regular tabs never collect entries that have no explicit tab.
        return new SimpleGuiTab(id, translationKey, false, widthUnits);
    }

    /**
     * Creates an All tab using the default equal width.
     *
     * @param id unique tab id reserved for unassigned entries
     * @param translationKey label translation key
     * @return all-tab definition
     */
    public static SimpleGuiTab allTab(String id, String translationKey) {
        return allTab(id, translationKey, DEFAULT_WIDTH_UNITS);
    }

    /**
     * Creates an All tab with a specific width.
     *
     * @param id unique tab id reserved for unassigned entries
     * @param translationKey label translation key
     * @param widthUnits equal-width layout units
     * @return all-tab definition
     */
    public static SimpleGuiTab allTab(String id, String translationKey, int widthUnits) {
        // Only this factory and the three-argument constructor can set all to true.
        return new SimpleGuiTab(id, translationKey, true, widthUnits);
    }
}
