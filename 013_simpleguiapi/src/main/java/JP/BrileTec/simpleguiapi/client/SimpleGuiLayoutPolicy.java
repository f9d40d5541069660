/*
 * Holds pure static sizing rules that scale layout measurements relative to a reference GUI scale
 * of 2. It clamps every input to at least 1 so that zero or negative values cannot cause division
 * by zero or empty sizes.
 */
package JP.BrileTec.simpleguiapi.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class SimpleGuiLayoutPolicy {
	static final int REFERENCE_GUI_SCALE = 2;
	static final float MAX_PANEL_SCALE = 1.25F;
	static final float CONTENT_SCALE = 1.0F;
	static final int REFERENCE_MAX_ENTRY_HEIGHT = 24;
	static final int SETTING_SLIDER_VERTICAL_INSET = 2;

	private SimpleGuiLayoutPolicy() {
	}

	/**
	 * The preferred height is first capped at the scaled reference maximum, then raised to the
	 * minimum, then capped at maximumHeight, so maximumHeight wins if it is below the minimum. At
	 * guiScale 4 the reference is 12, so preferred 20, minimum 14 and maximum 30 gives 14.
	 */
	static int entryHeight(int preferredHeight, int minimumHeight, int maximumHeight, int guiScale) {
		int maximum = Math.max(1, maximumHeight);
		int scaledPreferred = referenceSize(REFERENCE_MAX_ENTRY_HEIGHT, guiScale);
		return Math.min(Math.max(Math.min(Math.max(1, preferredHeight), scaledPreferred),
				Math.max(1, minimumHeight)), maximum);
	}

	/**
	 * Scales by 2 divided by the current scale and rounds the result: a base of 24 gives 48 at
	 * scale 1, 16 at scale 3 and 12 at scale 4.
	 */
	static int referenceSize(int baseGuiScaleSize, int currentGuiScale) {
		return Math.max(1, Math.round(Math.max(1, baseGuiScaleSize)
				* (REFERENCE_GUI_SCALE / (float) Math.max(1, currentGuiScale))));
	}

	static int layoutGuiScale(int currentGuiScale, boolean normalized) {
		return normalized ? REFERENCE_GUI_SCALE : Math.max(1, currentGuiScale);
	}

	/**
	 * A null, NaN or infinite scale falls back to 2. Finite values are rounded, so 2.6 gives 3,
	 * while 0.2 rounds to 0 and is raised to 1.
	 */
	static int normalizeWindowGuiScale(Number reportedScale) {
		if (reportedScale == null || !Double.isFinite(reportedScale.doubleValue())) {
			return REFERENCE_GUI_SCALE;
		}
		return Math.max(1, (int) Math.round(reportedScale.doubleValue()));
	}

	static boolean requiresWindowLayoutRefresh(
			int layoutWidth,
			int layoutHeight,
			int screenWidth,
			int screenHeight,
			int layoutGuiScale,
			int scaledWidth,
			int scaledHeight,
			int windowGuiScale) {
		return layoutWidth != scaledWidth
				|| layoutHeight != scaledHeight
				|| screenWidth != scaledWidth
				|| screenHeight != scaledHeight
				|| layoutGuiScale != windowGuiScale;
	}

	/**
	 * Takes the smaller of the two scales, caps it at 1.25 and never returns less than 0.1.
	 */
	static float maximumPanelScale(float horizontalOuterScale, float verticalOuterScale) {
		return Math.max(0.1F, Math.min(MAX_PANEL_SCALE, Math.min(horizontalOuterScale, verticalOuterScale)));
	}

	static int visibleRowCount(int viewportHeight, int rowHeight) {
		return Math.max(1, Math.max(1, viewportHeight) / Math.max(1, rowHeight));
	}

	/**
	 * The inset is capped at (height - 1) / 2 so that the slider between the insets keeps at least
	 * one pixel. For height 5 with a preferred inset of 4, the cap is 2, leaving a slider height
	 * of 1.
	 */
	static int sliderInset(int entryHeight, int preferredInset) {
		int safeHeight = Math.max(1, entryHeight);
		int maximum = Math.max(0, (safeHeight - 1) / 2);
		return Math.min(Math.max(0, preferredInset), maximum);
	}

	static int sliderHeight(int entryHeight, int preferredInset) {
		int safeHeight = Math.max(1, entryHeight);
		return Math.max(1, safeHeight - sliderInset(safeHeight, preferredInset) * 2);
	}
}
