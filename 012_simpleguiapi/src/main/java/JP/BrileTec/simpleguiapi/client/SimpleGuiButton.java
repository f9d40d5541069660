/*
 * Draws a Minecraft button in the library's theme colors instead of the vanilla look: a
 * state-dependent fill, two one-pixel outlines and a scrolling label. Both the vanilla
 * renderContents hook and the bridge method lead into renderCompatibilityContents. The bridge
 * method draws nothing and returns false while the button is hidden. The press callback is a plain
 * Runnable wrapped into the button's OnPress, and package code sets the selected state with
 * setSelected.
 */
package JP.BrileTec.simpleguiapi.client;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class SimpleGuiButton extends Button implements SimpleGuiButtonBridge {
    private static final int TEXT_HORIZONTAL_PADDING = 4;
    /**
     * Only affects which fill color key is chosen; it does not change input handling.
     */
    private boolean selected;

    SimpleGuiButton(int x, int y, int width, int height, Component message, Runnable onPress) {
        super(x, y, width, height, message, createOnPress(onPress), Button.DEFAULT_NARRATION);
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderCompatibilityContents(graphics, mouseX, mouseY, partialTick);
    }

    public void renderCompatibilityContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int width = getWidth();
        int height = getHeight();
        graphics.fill(x, y, x + width, y + height, fillColor(mouseX, mouseY));
        drawOutline(graphics, x, y, width, height, SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_OUTER));
        // The inner outline is inset by one pixel on each side, so it needs at least 3x3; a 20x10
        // button gets an 18x8 inner frame at x+1, y+1.
        if (width > 2 && height > 2) {
            drawOutline(graphics, x + 1, y + 1, width - 2, height - 2, SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_INNER));
        }
        renderCompatibilityLabel(graphics, SimpleGuiThemeConfig.color(active ? SimpleGuiThemeConfig.ColorKey.BUTTON_TEXT : SimpleGuiThemeConfig.ColorKey.BUTTON_DISABLED_TEXT));
    }

    @Override
    public boolean simpleguiapi$renderCompatibilityContents(Object graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return false;
        }
        renderCompatibilityContents((GuiGraphics) graphics, mouseX, mouseY, partialTick);
        return true;
    }

    private int fillColor(int mouseX, int mouseY) {
        // Keyboard focus counts as hovered, but the raw pointer test is passed separately as the
        // last argument, so the theme can tell focus apart from mouse hover.
        boolean hovered = isPointerInside(mouseX, mouseY) || isFocused();
        return SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.buttonFillColorKey(
                active,
                selected,
                hovered,
                isPointerInside(mouseX, mouseY)
        ));
    }

    private void renderCompatibilityLabel(GuiGraphics graphics, int color) {
        renderScrollingString(graphics, Minecraft.getInstance().font, TEXT_HORIZONTAL_PADDING, color);
    }

    /**
     * Uses half-open bounds, so with x=10 and width=20 the pointer counts as inside for 10 through
     * 29.
     */
    private boolean isPointerInside(int mouseX, int mouseY) {
        return mouseX >= getX() && mouseX < getX() + getWidth() && mouseY >= getY() && mouseY < getY() + getHeight();
    }

    private static OnPress createOnPress(Runnable onPress) {
        // A null callback fails here, at construction, rather than later on press; the Button
        // argument OnPress receives is ignored.
        Runnable action = Objects.requireNonNull(onPress, "onPress");
        return ignored -> action.run();
    }

    /**
     * Four fills, each one pixel thick: top, bottom, left and right. The side strips span the full
     * height, so the corners are drawn twice.
     */
    private static void drawOutline(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width - 1, y, x + width, y + height, color);
    }
}
