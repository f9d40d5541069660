/*
 * Renders a font preview panel into an overlay: a bordered box, a line giving the profile's size
 * and weight, and then a sample of the selected font file drawn with Java AWT. The sample text is
 * fitted by a binary search over point sizes with per-character wrapping, drawn into an
 * oversampled ARGB bitmap, scaled down to the panel size, converted to a NativeImage and
 * registered as one dynamic texture under a fixed identifier. A fingerprint of font path, size,
 * weight, render mode id and panel size caches that texture, so it is rebuilt only when one of
 * these changes. releaseTexture drops both the texture and the fingerprint, so close or invalidate
 * forces a rebuild on the next render.
 */
package JP.BrileTec.font.fabric.client;

import JP.BrileTec.font.client.FontProfile;
import JP.BrileTec.font.client.FontRenderMode;
import JP.BrileTec.font.client.FontRuntime;
import JP.BrileTec.font.client.FontStorage;
import JP.BrileTec.font.compat.MinecraftApiCompat;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

final class FontPreviewOverlay implements AutoCloseable, SimpleGuiDefinition.OverlayInteractionHandler {
    /**
     * Every rebuilt preview is registered under this one identifier and releaseTexture unregisters
     * it, so this overlay holds at most one preview texture through its single texture field.
     */
    private static final Object PREVIEW_TEXTURE_ID = MinecraftApiCompat.identifier("font", "preview/runtime");
    /**
     * Three sample lines separated by newlines; previewLines splits them back apart before
     * wrapping.
     */
    private static final String DEFAULT_PREVIEW_TEXT = "abcdefghijklmnopqrstuvwxyz\nABCDEFGHIJKLMNOPQRSTUVWXYZ\n1234567890.:,;'\"(!?)+-*/=";
    private static final int META_COLOR = 0xFFE4E4E4;
    private static final int BOX_COLOR = 0xB0101010;
    private static final int BOX_BORDER_COLOR = 0x66FFFFFF;
    private static final int INNER_PADDING = 8;
    private static final int SECTION_GAP = 6;

    /**
     * The runtime size is multiplied by this to get the target preview point size, so a runtime
     * size of 9 aims for 36 points.
     */
    private static final float PREVIEW_RUNTIME_POINT_SCALE = 4.0F;
    private static final float MIN_PREVIEW_POINT_SIZE = 2.0F;
    /**
     * Each step halves the search range, so 12 steps narrow a range from 2 to 36 points down to
     * about 34 / 4096 of a point.
     */
    private static final int FIT_SEARCH_STEPS = 12;
    private static final float MIN_PREVIEW_OVERSAMPLE = 0.25F;
    private static final float MAX_PREVIEW_OVERSAMPLE = 10.0F;
    /**
     * Caps either side of the oversampled bitmap, which limits the oversample factor for wide or
     * tall panels.
     */
    private static final int MAX_PREVIEW_BITMAP_SIDE = 4096;

    private DynamicTexture texture;
    /**
     * Empty means nothing is cached; ensureTexture reuses the texture only when this matches the
     * new fingerprint and the texture is non-null.
     */
    private String fingerprint = "";

    static String defaultPreviewText() {
        return DEFAULT_PREVIEW_TEXT;
    }

    /**
     * Draws the frame and meta line every frame, then shows a message in place of the sample when
     * there is no profile, the profile is invalid or the image cannot be built.
     */
    void render(SimpleGuiDefinition.OverlayRenderContext context, FontProfile profile) {
        int previewX = context.contentX();
        int previewY = context.contentY();
        int previewWidth = context.contentWidth();
        int previewHeight = context.contentHeight();
        int previewRight = previewX + previewWidth;
        int previewBottom = previewY + previewHeight;

        drawBox(context, previewX, previewY, previewRight, previewBottom, BOX_COLOR, BOX_BORDER_COLOR);

        if (profile == null) {
            // Releasing here keeps a stale preview from staying registered while nothing is
            // selected.
            releaseTexture();
            drawCenteredMessage(context, previewX, previewY, previewWidth, previewHeight, Component.translatable("label.font.preview_select"));
            return;
        }

        int metaX = previewX + INNER_PADDING;
        int metaY = previewY + SECTION_GAP;
        Component meta = Component.translatable(
            "label.font.preview_meta",
            Component.literal(FontSimpleGuiScreen.formatSize(profile.size)),
            Component.translatable(profile.weight > 0 ? "font.weight.bold" : "font.weight.normal")
        );
        context.drawText(meta, metaX, metaY, META_COLOR, true);

        // The layout is taken after the meta line because the sample area starts below its font
        // height.
        PreviewLayout layout = getLayout(context);
        if (!profile.isValid()) {
            releaseTexture();
            drawCenteredMessage(context, layout.previewLeft(), layout.previewTop(), layout.previewWidth(), layout.previewHeight(), Component.translatable("label.font.preview_invalid"));
            return;
        }

        if (!ensureTexture(profile, layout.previewWidth(), layout.previewHeight())) {
            drawCenteredMessage(context, layout.previewLeft(), layout.previewTop(), layout.previewWidth(), layout.previewHeight(), Component.translatable("label.font.preview_invalid"));
            return;
        }

        // Texture and destination sizes are both the layout size, which equals the size the image
        // was built at, so the bitmap is drawn one to one.
        MinecraftApiCompat.drawTexture(
            context,
            PREVIEW_TEXTURE_ID,
            layout.previewLeft(),
            layout.previewTop(),
            layout.previewWidth(),
            layout.previewHeight(),
            layout.previewWidth(),
            layout.previewHeight()
        );
    }

    /**
     * The four one-pixel border strips are filled inside the rectangle after the fill, so the
     * border sits on top of the background without enlarging the box.
     */
    private void drawBox(SimpleGuiDefinition.OverlayRenderContext context, int left, int top, int right, int bottom, int fillColor, int borderColor) {
        context.fill(left, top, right, bottom, fillColor);
        context.fill(left, top, right, top + 1, borderColor);
        context.fill(left, bottom - 1, right, bottom, borderColor);
        context.fill(left, top, left + 1, bottom, borderColor);
        context.fill(right - 1, top, right, bottom, borderColor);
    }

    /**
     * The sample area starts below a gap, the meta text height and a second gap; with contentY 20
     * and a font height of 9, previewTop is 20 + 6 + 9 + 6 = 41.
     */
    private PreviewLayout getLayout(SimpleGuiDefinition.OverlayRenderContext context) {
        int left = context.contentX() + INNER_PADDING;
        int right = context.contentX() + context.contentWidth() - INNER_PADDING;
        int previewTop = context.contentY() + SECTION_GAP + context.fontHeight() + SECTION_GAP;
        int previewBottom = context.contentY() + context.contentHeight() - INNER_PADDING;
        return new PreviewLayout(left, previewTop, right, previewBottom);
    }

    private void drawCenteredMessage(SimpleGuiDefinition.OverlayRenderContext context, int x, int y, int width, int height, Component message) {
        // Math.max keeps the message at the top edge instead of above it when the area is shorter
        // than one text line.
        int textY = y + Math.max(0, (height - context.fontHeight()) / 2);
        context.drawCenteredText(message, x + width / 2, textY, 0xFFFFFFFF);
    }

    /**
     * Returns true when a usable texture is registered, reusing the cached one on a fingerprint
     * match and otherwise building, registering and uploading a new one.
     */
    private boolean ensureTexture(FontProfile profile, int width, int height) {
        String nextFingerprint = buildFingerprint(profile, width, height);
        if (nextFingerprint.equals(this.fingerprint) && this.texture != null) {
            return true;
        }

        NativeImage image = buildPreviewImage(profile, width, height);
        if (image == null) {
            releaseTexture();
            return false;
        }

        // The old texture is closed before the new one is created, so a replaced preview does not
        // keep its native image.
        releaseTexture();
        this.texture = MinecraftApiCompat.dynamicTexture(image, "font_preview");
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            releaseTexture();
            return false;
        }

        MinecraftApiCompat.registerTexture(client, PREVIEW_TEXTURE_ID, this.texture);
        // The fingerprint is stored only after registration and upload, so a failure on any
        // earlier step leaves it empty and the next render tries again.
        this.texture.upload();
        this.fingerprint = nextFingerprint;
        return true;
    }

    /**
     * Returns null on a missing path or on any exception, such as an unreadable file or a file AWT
     * cannot parse as TrueType.
     */
    private NativeImage buildPreviewImage(FontProfile profile, int width, int height) {
        Path path = profile.filePath();
        if (path == null) {
            return null;
        }

        try (InputStream input = Files.newInputStream(path)) {
            Font baseFont = Font.createFont(Font.TRUETYPE_FONT, input);
            int style = profile.weight > 0 ? Font.BOLD : Font.PLAIN;
            FontRenderMode renderMode = FontRuntime.getRenderMode();
            // The user size is first mapped to the runtime size and then adjusted by the active
            // render mode, the same size the preview is scaled from.
            double runtimeSize = renderMode.effectiveRuntimeSize(FontStorage.userSizeToRuntimeSize(profile.size));
            PreviewModeProfile previewProfile = PreviewModeProfile.of(renderMode);

            int displayPadding = INNER_PADDING;
            // Math.max keeps the fitting area at least one pixel even when the panel is narrower
            // than twice the padding.
            int displayAvailableWidth = Math.max(1, width - displayPadding * 2);
            int displayAvailableHeight = Math.max(1, height - displayPadding * 2);
            float targetPointSize = computeTargetPreviewPointSize(runtimeSize);
            // Fitting runs at oversample 1.0, so the chosen point size, line gap and wrapped lines
            // are all in display pixels.
            FittedPreviewText fittedDisplay = fitPreviewText(
                baseFont,
                style,
                1.0F,
                previewLines(),
                displayAvailableWidth,
                displayAvailableHeight,
                targetPointSize,
                previewProfile
            );

            // The oversample is chosen after fitting because it depends on the fitted point size.
            float oversample = computePreviewOversample(renderMode, fittedDisplay.pointSize(), width, height);
            int scaledWidth = Math.max(1, Math.round(width * oversample));
            int scaledHeight = Math.max(1, Math.round(height * oversample));
            BufferedImage highResImage = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = highResImage.createGraphics();
            try {
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                graphics.setClip(0, 0, scaledWidth, scaledHeight);
                // Applied after the fixed hints above, so the profile's text antialiasing,
                // rendering and fractional metrics values override them.
                applyRenderHints(graphics, previewProfile);

                // Padding and line gap are scaled by the same factor as the font, so the
                // oversampled layout matches the one measured at display size.
                int textPadding = Math.max(1, Math.round(displayPadding * oversample));
                int lineGap = Math.max(1, Math.round(fittedDisplay.lineGap() * oversample));
                Font font = baseFont.deriveFont(style, fittedDisplay.pointSize() * oversample);
                graphics.setFont(font);
                FontMetrics metrics = graphics.getFontMetrics();

                int x = textPadding;
                // y is a baseline, so the first line starts one ascent below the top padding.
                int y = textPadding + metrics.getAscent();
                for (String line : fittedDisplay.lines()) {
                    // Lines whose descent would cross the bottom padding are skipped, which
                    // happens when even the minimum point size does not fit.
                    if (y + metrics.getDescent() > scaledHeight - textPadding) {
                        break;
                    }
                    // The shadow is offset 2 pixels in oversampled space, so after downscaling its
                    // offset shrinks or grows by the oversample factor.
                    graphics.setColor(new Color(0, 0, 0, 180));
                    graphics.drawString(line, x + 2, y + 2);
                    graphics.setColor(Color.WHITE);
                    graphics.drawString(line, x, y);
                    y += metrics.getHeight() + lineGap;
                }
            } finally {
                graphics.dispose();
            }

            // The bitmap is scaled back to the panel size, so the texture always matches the
            // layout no matter which oversample was used.
            return toNativeImage(downscale(highResImage, width, height, previewProfile.interpolationHint()));
        } catch (Exception ignored) {
            return null;
        }
    }

    private String[] previewLines() {
        return DEFAULT_PREVIEW_TEXT.split("\n", -1);
    }

    private float computeTargetPreviewPointSize(double runtimeSize) {
        // Very small runtime sizes are raised to the minimum; a runtime size of 0.3 gives 1.2,
        // which becomes 2.
        return Math.max(MIN_PREVIEW_POINT_SIZE, (float) runtimeSize * PREVIEW_RUNTIME_POINT_SCALE);
    }

    /**
     * Uses the ratio of the mode's fixed pixel size to the display point size, capped at 4,
     * clamped between 0.25 and a ceiling from the bitmap side limit. For a 400 by 200 panel the
     * ceiling is min(10, 4096/400 = 10.24, 4096/200 = 20.48) = 10; if the fixed pixel size were 16
     * and the point size 32, the result is 0.5 and the bitmap is 200 by 100.
     */
    private float computePreviewOversample(FontRenderMode renderMode, float displayPointSize, int width, int height) {
        float safeDisplayPointSize = Math.max(MIN_PREVIEW_POINT_SIZE, displayPointSize);
        float fixedPixelRatio = renderMode.fixedPixelSize() / safeDisplayPointSize;

        float maxByWidth = width <= 0 ? MIN_PREVIEW_OVERSAMPLE : (float) MAX_PREVIEW_BITMAP_SIDE / width;
        float maxByHeight = height <= 0 ? MIN_PREVIEW_OVERSAMPLE : (float) MAX_PREVIEW_BITMAP_SIDE / height;
        // The outer max keeps the ceiling at or above the floor, so the clamp below always has a
        // valid range.
        float maxSafeOversample = Math.max(
            MIN_PREVIEW_OVERSAMPLE,
            Math.min(MAX_PREVIEW_OVERSAMPLE, Math.min(maxByWidth, maxByHeight))
        );

        return Mth.clamp(Math.min(4.0F, fixedPixelRatio), MIN_PREVIEW_OVERSAMPLE, maxSafeOversample);
    }

    /**
     * Binary search between the minimum and target point sizes for the largest size whose wrapped
     * text fits the available height; only width is enforced by wrapping, so height decides each
     * step. With a target of 36, the first probe is 19; if it fits, the next probe is 27.5,
     * otherwise 10.5.
     */
    private FittedPreviewText fitPreviewText(
        Font baseFont,
        int style,
        float oversample,
        String[] sourceLines,
        int availableWidth,
        int availableHeight,
        float targetPointSize,
        PreviewModeProfile previewProfile
    ) {
        float minSize = MIN_PREVIEW_POINT_SIZE;
        float low = minSize;
        float high = Math.max(minSize, targetPointSize);

        // Seeding with the minimum size means there is always a result, even when no probed size
        // fits.
        FittedPreviewText best = measurePreviewText(baseFont, style, oversample, sourceLines, availableWidth, minSize, previewProfile);
        for (int i = 0; i < FIT_SEARCH_STEPS; i++) {
            float mid = (low + high) * 0.5F;
            FittedPreviewText measured = measurePreviewText(baseFont, style, oversample, sourceLines, availableWidth, mid, previewProfile);
            if (measured.totalHeight() <= availableHeight) {
                best = measured;
                low = mid;
            } else {
                high = mid;
            }
        }

        // best changes only on a fit, so this branch is reached only when the minimum-size seed
        // itself overflows; that layout is still returned and the renderer drops overflowing
        // lines.
        if (best.totalHeight() > availableHeight) {
            return measurePreviewText(baseFont, style, oversample, sourceLines, availableWidth, minSize, previewProfile);
        }
        return best;
    }

    /**
     * Measures text at one point size through a 1 by 1 image that only provides FontMetrics with
     * the same hints used for drawing. The gap is 12 percent of the point size, at least 1: 20
     * points gives 2.4, rounded to 2, and three lines of height 24 total 3 * 24 + 2 * 2 = 76.
     */
    private FittedPreviewText measurePreviewText(
        Font baseFont,
        int style,
        float oversample,
        String[] sourceLines,
        int availableWidth,
        float pointSize,
        PreviewModeProfile previewProfile
    ) {
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = probe.createGraphics();
        try {
            applyRenderHints(graphics, previewProfile);
            Font font = baseFont.deriveFont(style, pointSize * oversample);
            graphics.setFont(font);
            FontMetrics metrics = graphics.getFontMetrics();

            List<String> wrappedLines = wrapLinesToWidth(sourceLines, metrics, availableWidth);

            int lineCount = Math.max(1, wrappedLines.size());
            int lineGap = Math.max(1, Math.round(Math.max(1.0F, pointSize * 0.12F) * oversample));
            int totalHeight = lineCount * metrics.getHeight() + Math.max(0, lineCount - 1) * lineGap;
            return new FittedPreviewText(pointSize, lineGap, wrappedLines, totalHeight);
        } finally {
            graphics.dispose();
        }
    }

    /**
     * Wraps per code point rather than per word, so surrogate pairs stay whole. Characters are
     * added until the line is wider than the limit; the one that overflowed starts the next line.
     * With a width of 50 and 10-pixel glyphs, abcdef becomes abcde and f. Empty source lines stay
     * as empty lines.
     */
    private List<String> wrapLinesToWidth(String[] sourceLines, FontMetrics metrics, int maxWidth) {
        List<String> wrapped = new ArrayList<>();
        int safeWidth = Math.max(1, maxWidth);
        for (String sourceLine : sourceLines) {
            String line = sourceLine == null ? "" : sourceLine;
            if (line.isEmpty()) {
                wrapped.add("");
                continue;
            }

            StringBuilder current = new StringBuilder();
            for (int offset = 0; offset < line.length(); ) {
                int codePoint = line.codePointAt(offset);
                int codePointLength = Character.charCount(codePoint);
                current.appendCodePoint(codePoint);

                if (metrics.stringWidth(current.toString()) > safeWidth) {
                    current.setLength(Math.max(0, current.length() - codePointLength));
                    if (!current.isEmpty()) {
                        wrapped.add(current.toString());
                    }
                    current.setLength(0);
                    current.appendCodePoint(codePoint);
                    // A single code point wider than the whole limit is emitted on a line of its
                    // own, so the loop always advances.
                    if (metrics.stringWidth(current.toString()) > safeWidth) {
                        wrapped.add(current.toString());
                        current.setLength(0);
                    }
                }

                offset += codePointLength;
            }
            wrapped.add(current.toString());
        }
        if (wrapped.isEmpty()) {
            wrapped.add("");
        }
        return wrapped;
    }

    /**
     * Shared by measuring and drawing, so wrap widths measured during fitting agree with the drawn
     * glyphs.
     */
    private void applyRenderHints(Graphics2D graphics, PreviewModeProfile previewProfile) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, previewProfile.textAntialiasHint());
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, previewProfile.renderingHint());
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, previewProfile.fractionalMetricsHint());
    }

    /**
     * Scales with the profile's interpolation hint; only QUALITY uses bicubic, the others
     * bilinear.
     */
    private BufferedImage downscale(BufferedImage source, int width, int height, Object interpolationHint) {
        BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = output.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolationHint);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            graphics.drawImage(source, 0, 0, width, height, null);
        } finally {
            graphics.dispose();
        }
        return output;
    }

    /**
     * Copies pixels one at a time, converting each from AWT ARGB order to the ABGR order passed to
     * the native image setter.
     */
    private NativeImage toNativeImage(BufferedImage image) {
        NativeImage nativeImage = new NativeImage(image.getWidth(), image.getHeight(), true);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                MinecraftApiCompat.setNativeImagePixelAbgr(nativeImage, x, y, argbToAbgr(image.getRGB(x, y)));
            }
        }
        return nativeImage;
    }

    private int argbToAbgr(int argb) {
        int alpha = argb >>> 24 & 0xFF;
        int red = argb >>> 16 & 0xFF;
        int green = argb >>> 8 & 0xFF;
        int blue = argb & 0xFF;
        // Only red and blue swap places: 0x80FF0000, half-transparent red, becomes 0x800000FF.
        return alpha << 24 | blue << 16 | green << 8 | red;
    }

    /**
     * Any change to path, size, weight, render mode or panel size gives a new key. Size is
     * formatted to two decimals with Locale.ROOT, so the key does not depend on the system locale
     * and differences below 0.005 do not force a rebuild.
     */
    private String buildFingerprint(FontProfile profile, int width, int height) {
        Path path = profile.filePath();
        return (path == null ? "" : path.toAbsolutePath().normalize())
            + "|" + String.format(Locale.ROOT, "%.2f", profile.size)
            + "|" + profile.weight
            + "|" + FontRuntime.getRenderMode().id
            + "|" + width
            + "x" + height;
    }

    /**
     * Can be called when nothing is held: the client is asked to release the identifier, closing
     * is skipped for a null texture, and the fingerprint is always cleared.
     */
    private void releaseTexture() {
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            MinecraftApiCompat.releaseTexture(client, PREVIEW_TEXTURE_ID);
        }
        if (this.texture != null) {
            this.texture.close();
            this.texture = null;
        }
        this.fingerprint = "";
    }

    @Override
    public void close() {
        releaseTexture();
    }

    /**
     * Forces the next render to rebuild the preview even when profile and panel size are
     * unchanged.
     */
    void invalidate() {
        releaseTexture();
    }

    /**
     * Width and height are at least 1, so a collapsed panel still gives a 1 by 1 image instead of
     * an empty one.
     */
    private record PreviewLayout(int previewLeft, int previewTop, int previewRight, int previewBottom) {
        private int previewWidth() {
            return Math.max(1, this.previewRight - this.previewLeft);
        }

        private int previewHeight() {
            return Math.max(1, this.previewBottom - this.previewTop);
        }
    }

    /**
     * Result of one measurement; pointSize and lineGap are in the units of the oversample used for
     * measuring, which is 1.0 here.
     */
    private record FittedPreviewText(float pointSize, int lineGap, List<String> lines, int totalHeight) {
    }

    /**
     * Maps each render mode to the AWT hints for text antialiasing, rendering, fractional metrics
     * and downscale interpolation.
     */
    private enum PreviewModeProfile {
        PERFORMANCE(RenderingHints.VALUE_TEXT_ANTIALIAS_GASP, RenderingHints.VALUE_RENDER_SPEED, RenderingHints.VALUE_FRACTIONALMETRICS_OFF, RenderingHints.VALUE_INTERPOLATION_BILINEAR),
        BALANCED(RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_RENDER_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_ON, RenderingHints.VALUE_INTERPOLATION_BILINEAR),
        QUALITY(RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_RENDER_QUALITY, RenderingHints.VALUE_FRACTIONALMETRICS_ON, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        private final Object textAntialiasHint;
        private final Object renderingHint;
        private final Object fractionalMetricsHint;
        private final Object interpolationHint;

        PreviewModeProfile(Object textAntialiasHint, Object renderingHint, Object fractionalMetricsHint, Object interpolationHint) {
            this.textAntialiasHint = textAntialiasHint;
            this.renderingHint = renderingHint;
            this.fractionalMetricsHint = fractionalMetricsHint;
            this.interpolationHint = interpolationHint;
        }

        private Object textAntialiasHint() {
            return this.textAntialiasHint;
        }

        private Object renderingHint() {
            return this.renderingHint;
        }

        private Object fractionalMetricsHint() {
            return this.fractionalMetricsHint;
        }

        private Object interpolationHint() {
            return this.interpolationHint;
        }

        /**
         * Any render mode other than PERFORMANCE or QUALITY gets the BALANCED hints.
         */
        private static PreviewModeProfile of(FontRenderMode renderMode) {
            return switch (renderMode) {
                case PERFORMANCE -> PERFORMANCE;
                case QUALITY -> QUALITY;
                default -> BALANCED;
            };
        }
    }
}
