// Stand-in for Minecraft's GuiGraphics: records what is drawn (filled rectangles, text, textures, items) instead of
// rendering it, so that a frame can be printed and checked; text keeps its shadow and bold flags and its colour.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    public List<String> drawn() {
        return drawn;
    }

    Font font() {
        return Minecraft.getInstance().font;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d %d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        // A colour set on the component replaces the colour's red, green and blue; its alpha stays.
        int shown = text instanceof MutableComponent component && component.color() != null
                ? color & 0xFF000000 | component.color() : color;
        Font.PreparedText prepared = font.prepareText(text.getString(), x, y, shown, shadow, false);
        drawn.add("text \"" + prepared.text() + "\" at " + x + "," + y
                + (prepared.dropShadow() ? " shadow" : "") + (prepared.bold() ? " bold" : "")
                + String.format(" #%08X", prepared.color()));
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawString(font, Component.literal(text), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        drawn.add("texture " + texture + " at " + x + "," + y + " size " + width + "x" + height);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add("item " + stack + " at " + x + "," + y);
    }

    public ActiveTextCollector textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
        return new ActiveTextCollector(this);
    }

    public enum HoveredTextEffects {
        NONE
    }
}
