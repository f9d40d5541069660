/*
 * Each mode scales the requested text size, picks an integer raster size per GUI unit and the
 * oversample factor that goes with it. Ids are matched loosely for config values, and nextId steps
 * through the modes in declaration order.
 */
package JP.BrileTec.font.client;

/**
 * 文字をラスター化するGUI座標密度を管理する列挙型。
 */
public enum FontRenderMode {
    /** 低い内部解像度で描画する設定。 */
    PERFORMANCE("performance", 14, 2.0F, 2.0, false),

    /** 画質と性能の中間点を採る既定設定。 */
    BALANCED("balanced", 20, 4.0F, 1.0, false),

    /** 最大の高解像度バッファーを使う設定。 */
    QUALITY("quality", 22, 4.0F, 1.0, false);

    public static final FontRenderMode DEFAULT = BALANCED;

    public final String id;
    /**
     * Upper bound on the raster size, unless the size itself needs more.
     */
    private final int targetRenderSize;
    /**
     * Cap on the oversample factor, also multiplied into the requested size when sizing the
     * raster.
     */
    private final float maxOversample;
    private final double runtimeSizeMultiplier;
    private final boolean fixedPixelRaster;

    FontRenderMode(String id, int targetRenderSize, float maxOversample, double runtimeSizeMultiplier, boolean fixedPixelRaster) {
        this.id = id;
        this.targetRenderSize = targetRenderSize;
        this.maxOversample = maxOversample;
        this.runtimeSizeMultiplier = runtimeSizeMultiplier;
        this.fixedPixelRaster = fixedPixelRaster;
    }

    /**
     * モードの倍率を掛けた実効描画サイズを返す(下限0.5)。
     */
    public double effectiveRuntimeSize(double requestedSize) {
        // For PERFORMANCE, 3.0 becomes 6.0, and 0.2 becomes 0.4, which the floor raises to 0.5.
        return Math.max(0.5D, requestedSize * runtimeSizeMultiplier);
    }

    /**
     * GUI座標1単位あたりの内部ラスターサイズを決定する。
     */
    public int computeRenderSize(double runtimeSize) {
        // The result is never below the rounded-up runtime size, even when that exceeds the
        // target.
        int minimumRenderSize = Math.max(1, (int) Math.ceil(runtimeSize));
        if (fixedPixelRaster) {
            return minimumRenderSize;
        }
        int overscannedSize = Math.max(minimumRenderSize, (int) Math.ceil(runtimeSize * maxOversample));
        // For BALANCED: 3.2 gives max(4, min(20, 13)) = 13; 7 gives min(20, 28) = 20; 25 gives
        // max(25, 20) = 25.
        return Math.max(minimumRenderSize, Math.min(targetRenderSize, overscannedSize));
    }

    public int fixedPixelSize() {
        return targetRenderSize;
    }

    public float computeOversample(double runtimeSize, int renderSize) {
        if (fixedPixelRaster) {
            float basePixelScale = Math.max(1.0F, renderSize);
            float oversample = targetRenderSize / basePixelScale;
            return Math.min(maxOversample, oversample);
        }
        // For BALANCED, 13 / 3.2 is about 4.06, capped to 4.0; 20 / 7 is about 2.86; a result
        // below 1 is raised to 1.
        float oversample = Math.max(1.0F, (float) (renderSize / Math.max(0.5D, runtimeSize)));
        return Math.min(maxOversample, oversample);
    }

    public String translationKey() {
        return "font.render_mode." + id;
    }

    public static FontRenderMode fromId(String id) {
        if (id == null || id.isBlank()) {
            return DEFAULT;
        }
        // "ultra_quality" is accepted as another name for QUALITY.
        if ("ultra_quality".equalsIgnoreCase(id)) {
            return QUALITY;
        }
        for (FontRenderMode mode : values()) {
            if (mode.id.equalsIgnoreCase(id)) {
                return mode;
            }
        }
        return DEFAULT;
    }

    public static String nextId(String currentId) {
        FontRenderMode[] allModes = values();
        FontRenderMode currentMode = fromId(currentId);
        // Wraps from QUALITY back to PERFORMANCE; an unknown id counts as BALANCED, so its next
        // mode is QUALITY.
        int nextIndex = (currentMode.ordinal() + 1) % allModes.length;
        return allModes[nextIndex].id;
    }
}
