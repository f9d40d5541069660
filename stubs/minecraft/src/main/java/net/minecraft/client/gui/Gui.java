// Stand-in for Minecraft's Gui: the in-game HUD drawn over the world each frame (here it draws nothing of its own).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class Gui {
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
    }
}
