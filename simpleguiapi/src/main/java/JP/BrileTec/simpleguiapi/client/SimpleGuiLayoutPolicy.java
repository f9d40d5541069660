package JP.BrileTec.simpleguiapi.client;

/**
 * Layout sizing rules expressed in a reference GUI-scale coordinate system.
 */
final class SimpleGuiLayoutPolicy {

    /** GUI scale used as the reference coordinate space. */
    static final int REFERENCE_GUI_SCALE = 2;

    /** Upper bound for the panel scale. */
    static final float MAX_PANEL_SCALE = 1.25F;

    /** Keep the logical UI coordinate system identical across GUI scales. */
    static final float CONTENT_SCALE = 1.0F;

    /** Reference-scale upper bound for the height of one list/setting row. */
    static final int REFERENCE_MAX_ENTRY_HEIGHT = 24;

    /** Vertical slider inset in reference coordinates. */
    static final int SETTING_SLIDER_VERTICAL_INSET = 2;

    private SimpleGuiLayoutPolicy() {
    }

    /**
     * Content taller than the reference cap still widens the row, but the available height is
     * applied last and can clip it. For example, row 30, content 10, available 100 and scale 2
     * give 24.
     */
    static int entryHeight(
            int scaledRowHeight,
            int minimumContentHeight,
            int availableHeight,
            int guiScale) {
        int safeRowHeight = Math.max(1, scaledRowHeight);
        int safeAvailableHeight = Math.max(1, availableHeight);
        /*
         * The row is capped at the reference row height for the given GUI scale,
         * grows only as far as the content needs, and never exceeds the
         * available height.
         */
        int referenceHeight = Math.min(safeRowHeight, referenceSize(REFERENCE_MAX_ENTRY_HEIGHT, guiScale));
        int contentHeight = Math.max(1, minimumContentHeight);
        int preferredHeight = Math.max(referenceHeight, contentHeight);
        return Math.min(preferredHeight, safeAvailableHeight);
    }

    /**
     * Converts a size at reference scale 2 into the given scale. For 24, scale 4 gives 12, scale 3
     * gives 16 and scale 1 gives 48.
     */
    static int referenceSize(int referenceLogicalSize, int guiScale) {
        int safeReferenceLogicalSize = Math.max(1, referenceLogicalSize);
        int effectiveGuiScale = Math.max(1, guiScale);
        return Math.max(1, Math.round(safeReferenceLogicalSize * (REFERENCE_GUI_SCALE / (float) effectiveGuiScale)));
    }

    static int layoutGuiScale(int currentGuiScale, boolean referenceScaleApplied) {
        return referenceScaleApplied
                ? REFERENCE_GUI_SCALE
                : Math.max(1, currentGuiScale);
    }

    /**
     * Rounds a possibly fractional GUI scale to a positive integer, falling
     * back to the reference scale for null or non-finite values.
     */
    static int normalizeWindowGuiScale(Number guiScale) {
        if (guiScale == null) {
            return REFERENCE_GUI_SCALE;
        }
        double value = guiScale.doubleValue();
        if (!Double.isFinite(value)) {
            return REFERENCE_GUI_SCALE;
        }
        // For example, 1.5 rounds to 2, and 0.3 rounds to 0, which is raised to 1.
        return Math.max(1, (int) Math.round(value));
    }

    static boolean requiresWindowLayoutRefresh(
            int currentScreenWidth,
            int currentScreenHeight,
            int lastWidth,
            int lastHeight,
            int lastGuiScale,
            int windowWidth,
            int windowHeight,
            int windowGuiScale) {
        return currentScreenWidth != windowWidth
                || currentScreenHeight != windowHeight
                || lastWidth != windowWidth
                || lastHeight != windowHeight
                || lastGuiScale != windowGuiScale;
    }

    static float maximumPanelScale(float widthScale, float heightScale) {
        // The result always lies in [0.1, 1.25], even when both inputs are below 0.1.
        return Math.max(0.1F, Math.min(MAX_PANEL_SCALE, Math.min(widthScale, heightScale)));
    }

    static int visibleRowCount(int availableHeight, int entryHeight) {
        // Floors, and still reports one row when a single entry is taller than the space.
        return Math.max(1, Math.max(1, availableHeight) / Math.max(1, entryHeight));
    }

    static int sliderInset(int rowHeight, int scaledInset) {
        int safeRowHeight = Math.max(1, rowHeight);
        int requestedInset = Math.max(0, scaledInset);
        // The inset is capped at (row - 1) / 2 so at least one pixel of slider height remains. For
        // example, row 5 with inset 4 gives an inset of 2 and a height of 1.
        return Math.min(requestedInset, Math.max(0, (safeRowHeight - 1) / 2));
    }

    static int sliderHeight(int rowHeight, int scaledInset) {
        int safeRowHeight = Math.max(1, rowHeight);
        int inset = sliderInset(safeRowHeight, scaledInset);
        return Math.max(1, safeRowHeight - inset * 2);
    }
}
