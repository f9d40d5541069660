/*
 * Draws a themed button: a background fill chosen from its active, selected and hover or focus
 * state, a two-layer border, and a label coloured by whether the button is active. Label drawing
 * first looks by reflection for a void (GuiGraphics, Font, int) method declared on AbstractButton.
 * If one is found, the label is drawn through it; otherwise the built-in scrolling-string renderer
 * is used. The lookup is done once for the class and its result is shared by every instance. A
 * press runs the wrapped Runnable.
 */
package JP.BrileTec.simpleguiapi.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class SimpleGuiButton extends Button {
    private static final int TEXT_HORIZONTAL_PADDING = 4;
    /**
     * Set after the search even when nothing matched, so a failed lookup is never repeated and a
     * null method simply means the fallback renderer is used.
     */
    private static volatile boolean legacyLabelRendererResolved;
    private static volatile Method legacyLabelRenderer;

    /**
     * Passed to the theme's fill choice; changed only through setSelected.
     */
    private boolean selected;

    SimpleGuiButton(int x, int y, int width, int height, Component message, Runnable onPress) {
        super(x, y, width, height, message, createOnPress(onPress), DEFAULT_NARRATION);
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void renderContents(GuiGraphics context, int mouseX, int mouseY, float delta) {
        renderCompatibilityContents(context, mouseX, mouseY, delta);
    }

    public void renderCompatibilityContents(GuiGraphics context, int mouseX, int mouseY, float delta) {
        int x = getX();
        int y = getY();
        int width = getWidth();
        int height = getHeight();

        context.fill(x, y, x + width, y + height, fillColor(mouseX, mouseY));
        drawOutline(context, x, y, width, height,
                SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_OUTER));
        // The inner outline is skipped when there is no room; at width 2 it would have zero width.
        if (width > 2 && height > 2) {
            drawOutline(context, x + 1, y + 1, width - 2, height - 2,
                    SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_INNER));
        }

        int textColor = SimpleGuiThemeConfig.color(active
                ? SimpleGuiThemeConfig.ColorKey.BUTTON_TEXT
                : SimpleGuiThemeConfig.ColorKey.BUTTON_DISABLED_TEXT);
        if (renderLegacyScrollingLabel(context, textColor)) {
            return;
        }

        // withColor takes an RGB value, so the alpha byte is masked off; for example 0x80FFAA00
        // becomes 0xFFAA00.
        Component label = getMessage().copy().withColor(textColor & 0xFFFFFF);
        renderScrollingStringOverContents(context.textRendererForWidget(this, GuiGraphics.HoveredTextEffects.NONE),
                label, TEXT_HORIZONTAL_PADDING);
    }

    private int fillColor(int mouseX, int mouseY) {
        // Pointer containment is passed twice, once merged with focus, so the theme can tell mouse
        // hover apart from keyboard focus alone.
        boolean hoveredOrFocused = isPointerInside(mouseX, mouseY) || isFocused();
        return SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.buttonFillColorKey(
                active, selected, hoveredOrFocused, isPointerInside(mouseX, mouseY)));
    }

    private boolean renderLegacyScrollingLabel(GuiGraphics context, int textColor) {
        Method renderer = legacyLabelRenderer();
        if (renderer == null) {
            return false;
        }

        try {
            renderer.invoke(this, context, Minecraft.getInstance().font, textColor);
            return true;
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Unable to render a legacy Simple GUI API button label.", exception);
        } catch (InvocationTargetException exception) {
            // The cause is unwrapped so the exception carries the renderer's own failure rather
            // than the reflection wrapper.
            throw new IllegalStateException("Legacy Minecraft button label rendering failed.", exception.getCause());
        }
    }

    private static Method legacyLabelRenderer() {
        if (legacyLabelRendererResolved) {
            return legacyLabelRenderer;
        }

        // Double-checked locking: the volatile flag makes the unsynchronized fast path see the
        // stored method once the flag reads true.
        synchronized (SimpleGuiButton.class) {
            if (legacyLabelRendererResolved) {
                return legacyLabelRenderer;
            }

            // Only methods declared directly on AbstractButton are searched, and the first match
            // in reflection order is taken.
            for (Method candidate : AbstractButton.class.getDeclaredMethods()) {
                Class<?>[] parameterTypes = candidate.getParameterTypes();
                if (candidate.getReturnType() == void.class
                        && parameterTypes.length == 3
                        && parameterTypes[0] == GuiGraphics.class
                        && parameterTypes[1] == Font.class
                        && parameterTypes[2] == int.class) {
                    // Required because a matching method need not be public.
                    candidate.setAccessible(true);
                    legacyLabelRenderer = candidate;
                    break;
                }
            }
            legacyLabelRendererResolved = true;
            return legacyLabelRenderer;
        }
    }

    /**
     * Bounds are half-open: a button at x=10 with width 20 covers 10 to 29, so mouseX 30 is
     * outside.
     */
    private boolean isPointerInside(int mouseX, int mouseY) {
        return mouseX >= getX()
                && mouseX < getX() + getWidth()
                && mouseY >= getY()
                && mouseY < getY() + getHeight();
    }

    private static Button.OnPress createOnPress(Runnable onPress) {
        // A null action fails here at construction rather than later on the first press.
        Runnable action = Objects.requireNonNull(onPress, "onPress");
        return button -> action.run();
    }

    /**
     * Four one-pixel strips (top, bottom, left, right) whose corners overlap, drawn inside the
     * given rectangle.
     */
    private static void drawOutline(GuiGraphics context, int x, int y, int width, int height, int color) {
        context.fill(x, y, x + width, y + 1, color);
        context.fill(x, y + height - 1, x + width, y + height, color);
        context.fill(x, y, x + 1, y + height, color);
        context.fill(x + width - 1, y, x + width, y + height, color);
    }
}
