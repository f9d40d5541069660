// Stand-in for Minecraft's GlyphInfo: a glyph's advance in GUI units (bold glyphs are drawn twice, one offset apart).
package com.mojang.blaze3d.font;

public interface GlyphInfo {
    float getAdvance();

    default float getAdvance(boolean bold) {
        return getAdvance() + (bold ? getBoldOffset() : 0.0F);
    }

    default float getBoldOffset() {
        return 1.0F;
    }
}
