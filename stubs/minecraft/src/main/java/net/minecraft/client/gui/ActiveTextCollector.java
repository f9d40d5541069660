// Stand-in for Minecraft's ActiveTextCollector: draws widget labels into the GuiGraphics it came from.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class ActiveTextCollector {
    private final GuiGraphics graphics;

    ActiveTextCollector(GuiGraphics graphics) {
        this.graphics = graphics;
    }

    public void accept(Component text, int x, int y, int color) {
        graphics.drawString(graphics.font(), text, x, y, color, true);
    }
}
