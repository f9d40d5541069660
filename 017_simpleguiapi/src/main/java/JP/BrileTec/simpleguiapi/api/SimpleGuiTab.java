package JP.BrileTec.simpleguiapi.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Tab metadata.
 *
 * @param id tab id
 * @param translationKey translation key for the tab label
 * @param all whether this tab is an aggregate view that should show every entry
 * @param widthUnits relative width compared with other tabs (1 or greater)
 */
@Environment(EnvType.CLIENT)
public record SimpleGuiTab(String id, String translationKey, boolean all, int widthUnits) {
	/**
	 * Width used by the constructor and factories that take no widthUnits.
	 */
	private static final int DEFAULT_WIDTH_UNITS = 6;

	public SimpleGuiTab(String id, String translationKey, boolean all) {
		this(id, translationKey, all, DEFAULT_WIDTH_UNITS);
	}

	/**
	 * Every constructor and factory passes through this check. A blank id or translationKey, or
	 * widthUnits below 1, throws IllegalArgumentException.
	 */
	public SimpleGuiTab {
		if (id == null || id.isBlank()) {
			throw new IllegalArgumentException("Tab id must not be blank.");
		}

		if (translationKey == null || translationKey.isBlank()) {
			throw new IllegalArgumentException("Tab translationKey must not be blank.");
		}

		if (widthUnits < 1) {
			throw new IllegalArgumentException("Tab widthUnits must be at least 1.");
		}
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
