// Stand-in for Minecraft's GlyphProvider: a source of glyphs for the code points it covers.
package com.mojang.blaze3d.font;

public interface GlyphProvider extends AutoCloseable {
    /** The glyph for a code point, or null when this provider does not cover it. */
    GlyphInfo getGlyph(int codepoint);

    @Override
    default void close() {
    }

    /** A provider in a font's provider list. */
    record Conditional(GlyphProvider provider) {
    }
}
