// Stand-in for Minecraft's FontSet: one font's provider list; a glyph comes from the first provider that covers it.
package net.minecraft.client.gui.font;

import java.util.List;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.GlyphProvider;

public class FontSet {
    private List<GlyphProvider.Conditional> providers = List.of();

    public void reload(List<GlyphProvider.Conditional> providers) {
        this.providers = List.copyOf(providers);
    }

    public GlyphInfo getGlyphInfo(int codepoint) {
        for (GlyphProvider.Conditional conditional : providers) {
            GlyphInfo glyph = conditional.provider().getGlyph(codepoint);
            if (glyph != null) {
                return glyph;
            }
        }
        return () -> 0.0F;
    }
}
