/*
 * Describes one tab of a config screen by id, translation key, whether it is the all tab, and a
 * width in units. Construction rejects a blank id or key and any width below 1. The factories
 * default the width to 6 units and set the all flag, false for of and true for allTab.
 */
package JP.BrileTec.simpleguiapi.api;

/**
 * Tab metadata shown by {@link SimpleGuiConfigScreen}.
 */
public record SimpleGuiTab(String id, String translationKey, boolean all, int widthUnits) {
    private static final int DEFAULT_WIDTH_UNITS = 6;

    public SimpleGuiTab(String id, String translationKey, boolean all) {
        this(id, translationKey, all, DEFAULT_WIDTH_UNITS);
    }

    /**
     * Every construction path, including the three-argument constructor and every factory, ends
     * here, so these checks hold for each instance.
     */
    public SimpleGuiTab(String id, String translationKey, boolean all, int widthUnits) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Tab id must not be blank.");
        }
        if (translationKey == null || translationKey.isBlank()) {
            throw new IllegalArgumentException("Tab translationKey must not be blank.");
        }
        if (widthUnits < 1) {
            throw new IllegalArgumentException("Tab widthUnits must be at least 1.");
        }
        this.id = id;
        this.translationKey = translationKey;
        this.all = all;
        this.widthUnits = widthUnits;
    }

    public static SimpleGuiTab of(String id, String translationKey) {
        return of(id, translationKey, DEFAULT_WIDTH_UNITS);
    }

    public static SimpleGuiTab of(String id, String translationKey, int widthUnits) {
        return new SimpleGuiTab(id, translationKey, false, widthUnits);
    }

    public static SimpleGuiTab allTab(String id, String translationKey) {
        return allTab(id, translationKey, DEFAULT_WIDTH_UNITS);
    }

    public static SimpleGuiTab allTab(String id, String translationKey, int widthUnits) {
        return new SimpleGuiTab(id, translationKey, true, widthUnits);
    }
}
