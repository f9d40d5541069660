/*
 * Draws a button in theme colours: a fill chosen from its enabled, selected and hover state, an
 * outer outline, an inset inner outline when there is room, and then the label. The label goes
 * through a legacy renderer on class_4264 when one is found by reflection. Otherwise a recoloured
 * copy of the text goes through method_75799. The same drawing runs from method_75752 and from the
 * bridge method the render mixin calls. The selected flag, set through setSelected, only affects
 * the fill colour.
 */
package JP.BrileTec.simpleguiapi.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4264;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public final class SimpleGuiButton extends class_4185 implements SimpleGuiButtonBridge {
    /**
     * Horizontal inset passed to method_75799 when the label is drawn without the legacy renderer.
     */
    private static final int TEXT_HORIZONTAL_PADDING = 4;
    /**
     * Set once the lookup has run, so a null legacyLabelRenderer afterwards means no match was
     * found and the search is not repeated.
     */
    private static volatile boolean legacyLabelRendererResolved;
    private static volatile Method legacyLabelRenderer;
    /**
     * Only read by fillColor; it does not change the outline or the text colour.
     */
    private boolean selected;

    SimpleGuiButton(int x, int y, int width, int height, class_2561 text, Runnable onPress) {
        // The callback is wrapped here, so a null onPress fails at construction rather than on the
        // first press.
        super(x, y, width, height, text, createOnPress(onPress), class_4185.field_40754);
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void method_75752(class_332 context, int mouseX, int mouseY, float delta) {
        renderCompatibilityContents(context, mouseX, mouseY, delta);
    }

    public void renderCompatibilityContents(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        int width = method_25368();
        int height = method_25364();

        context.method_25294(x, y, x + width, y + height,
                fillColor(mouseX, mouseY));
        drawOutline(context, x, y, width, height,
                SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_OUTER));
        // The inner outline is inset by one pixel on each side, so a width or height of 2 or less
        // would leave it with no size; a 2-pixel-wide button draws only the outer outline.
        if (width > 2 && height > 2) {
            drawOutline(context, x + 1, y + 1, width - 2, height - 2,
                    SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_INNER));
        }
        // field_22763 picks the normal text colour when true and the disabled text colour when
        // false.
        int textColor = SimpleGuiThemeConfig.color(field_22763
                ? SimpleGuiThemeConfig.ColorKey.BUTTON_TEXT
                : SimpleGuiThemeConfig.ColorKey.BUTTON_DISABLED_TEXT);
        // When the legacy renderer draws the label, the fallback path below is skipped so the
        // label is not drawn twice.
        if (renderLegacyScrollingLabel(context, textColor)) {
            return;
        }
        // The mask keeps only the low 24 bits, so the alpha byte is dropped; for example
        // 0xFFE0E0E0 becomes 0xE0E0E0.
        class_5250 text = method_25369().method_27661().method_54663(textColor & 0xffffff);
        method_75799(context.method_75787(this, class_332.class_12228.field_63850), text, TEXT_HORIZONTAL_PADDING);
    }

    @Override
    public boolean simpleguiapi$renderCompatibilityContents(
            Object context,
            int mouseX,
            int mouseY,
            float delta) {
        // When field_22764 is false nothing is drawn and false is returned, so the mixin lets the
        // original method run.
        if (!field_22764) {
            return false;
        }
        renderCompatibilityContents((class_332) context, mouseX, mouseY, delta);
        return true;
    }

    private int fillColor(int mouseX, int mouseY) {
        // Hover also counts method_25370(), while the pointer-inside test is passed on separately
        // so the theme can tell the two cases apart.
        boolean hover = isPointerInside(mouseX, mouseY) || method_25370();
        return SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.buttonFillColorKey(
                field_22763,
                selected,
                hover,
                isPointerInside(mouseX, mouseY)));
    }

    private boolean renderLegacyScrollingLabel(class_332 context, int textColor) {
        Method renderer = legacyLabelRenderer();
        if (renderer == null) {
            return false;
        }
        try {
            // Arguments match the signature searched for: this widget, the context, field_1772
            // from the class_310 instance as the class_327 parameter, and the text colour.
            renderer.invoke(this, context, class_310.method_1551().field_1772, textColor);
            return true;
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(
                    "Unable to render a legacy Simple GUI API button label.", exception);
        } catch (InvocationTargetException exception) {
            // The exception thrown by the legacy method itself is unwrapped and attached as the
            // cause.
            throw new IllegalStateException(
                    "Legacy Minecraft button label rendering failed.", exception.getCause());
        }
    }

    // Finds a void (context, font, int) label renderer on the pressable widget, if this game version has one.
    private static Method legacyLabelRenderer() {
        // Fast path without locking once the lookup has finished.
        if (legacyLabelRendererResolved) {
            return legacyLabelRenderer;
        }
        synchronized (SimpleGuiButton.class) {
            // Checked again under the lock so two threads racing here search only once.
            if (legacyLabelRendererResolved) {
                return legacyLabelRenderer;
            }
            // Only methods declared directly on class_4264 are searched, and the first one with
            // this shape is used.
            for (Method method : class_4264.class.getDeclaredMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                if (method.getReturnType() == Void.TYPE
                        && parameters.length == 3
                        && parameters[0] == class_332.class
                        && parameters[1] == class_327.class
                        && parameters[2] == int.class) {
                    method.setAccessible(true);
                    legacyLabelRenderer = method;
                    break;
                }
            }
            // Written after legacyLabelRenderer, so a thread that reads true through the volatile
            // flag also sees the stored method.
            legacyLabelRendererResolved = true;
            return legacyLabelRenderer;
        }
    }

    /**
     * Bounds are half-open: with x 10 and width 20, mouseX 10 through 29 is inside and 30 is not.
     */
    private boolean isPointerInside(int mouseX, int mouseY) {
        return mouseX >= method_46426()
                && mouseX < method_46426() + method_25368()
                && mouseY >= method_46427()
                && mouseY < method_46427() + method_25364();
    }

    private static class_4185.class_4241 createOnPress(Runnable onPress) {
        Runnable callback = Objects.requireNonNull(onPress, "onPress");
        // The widget passed to the callback is ignored; only the supplied Runnable runs.
        return button -> callback.run();
    }

    private static void drawOutline(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            int color) {
        // The four calls cover the top row, bottom row, left column and right column, one pixel
        // thick, overlapping at the corners.
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }
}
