package JP.BrileTec.font.client;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.GlyphProvider;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the default font's glyph provider from the active profile's TTF/OTF file: java.awt reads the font at
 * renderSize * oversample pixels to the em, and each glyph's advance is measured back in GUI units (renderSize to the em).
 */
final class FontSystemGlyphLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("font-runtime");

    private FontSystemGlyphLoader() {
    }

    static GlyphProvider.Conditional loadConditionalProvider(FontProfile profile, FontRenderMode mode) {
        Path path = profile == null ? null : profile.filePath();
        if (path == null) {
            return null;
        }
        double runtimeSize = mode.effectiveRuntimeSize(FontStorage.userSizeToRuntimeSize(profile.size));
        int renderSize = mode.computeRenderSize(runtimeSize);
        float oversample = mode.computeOversample(runtimeSize, renderSize);
        try (InputStream input = Files.newInputStream(path)) {
            Font font = Font.createFont(Font.TRUETYPE_FONT, input).deriveFont(renderSize * oversample);
            LOGGER.info("Loaded runtime font {} at size {} with oversample {}", path.getFileName(), renderSize, oversample);
            return new GlyphProvider.Conditional(new AwtGlyphProvider(font, oversample));
        } catch (Exception exception) {
            LOGGER.warn("Could not load font file {}", path, exception);
            return null;
        }
    }

    private static final class AwtGlyphProvider implements GlyphProvider {
        private final Font font;
        private final float oversample;
        private final FontRenderContext renderContext = new FontRenderContext(null, true, true);
        private final Map<Integer, GlyphInfo> glyphs = new ConcurrentHashMap<>();

        private AwtGlyphProvider(Font font, float oversample) {
            this.font = font;
            this.oversample = oversample;
        }

        @Override
        public GlyphInfo getGlyph(int codepoint) {
            if (!font.canDisplay(codepoint)) {
                return null;
            }
            return glyphs.computeIfAbsent(codepoint, ignored -> {
                float advance = (float) font.getStringBounds(Character.toString(codepoint), renderContext).getWidth() / oversample;
                return () -> advance;
            });
        }
    }
}
