// Stand-in for Minecraft's Font: measures text through the glyph providers of its font set; prepared text
// keeps the drop-shadow and bold flags it is drawn with.
package net.minecraft.client.gui;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;
    private final FontSet fonts;

    public Font(FontSet fonts) {
        this.fonts = fonts;
    }

    public int width(String text) {
        return prepareText(text, 0, 0, 0, false, false).width();
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }

    public PreparedText prepareText(String text, float x, float y, int color, boolean dropShadow, boolean bold) {
        float width = 0.0F;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            width += fonts.getGlyphInfo(text.codePointAt(i)).getAdvance(bold);
        }
        return new PreparedText(text, x, y, color, dropShadow, bold, (int) Math.ceil(width));
    }

    public record PreparedText(String text, float x, float y, int color, boolean dropShadow, boolean bold, int width) {
    }
}
