/*
 * Renders a themed button built on class_4185: a background fill chosen from enabled, selected and
 * hover state, a one-pixel outer outline, an inner outline inset by one pixel, and a padded label.
 * Both renderContents and the bridge method simpleguiapi$renderCompatibilityContents go through
 * renderCompatibilityContents, so callers holding only an Object context get the same drawing. The
 * package-set selected flag is read only when picking the fill colour.
 */
package JP.BrileTec.simpleguiapi.client;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public final class SimpleGuiButton extends class_4185 implements SimpleGuiButtonBridge {
    private static final int TEXT_HORIZONTAL_PADDING = 4;

    private boolean selected;

    SimpleGuiButton(int x, int y, int width, int height, class_2561 message, Runnable runnable) {
        // createOnPress rejects a null runnable here, so construction fails with a
        // NullPointerException named onPress instead of failing on the first press.
        super(x, y, width, height, message, createOnPress(runnable), field_40754);
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected void renderContents(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        renderCompatibilityContents(graphics, mouseX, mouseY, partialTick);
    }

    public void renderCompatibilityContents(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = method_46426();
        int y = method_46427();
        int width = method_25368();
        int height = method_25364();

        graphics.method_25294(x, y, x + width, y + height, fillColor(mouseX, mouseY));
        drawOutline(graphics, x, y, width, height, SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_OUTER));
        // The inner ring sits one pixel inside on every side, so it needs more than two pixels
        // each way; at width 2 its inset width would be 0.
        if (width > 2 && height > 2) {
            drawOutline(graphics, x + 1, y + 1, width - 2, height - 2,
                    SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_INNER));
        }

        renderCompatibilityLabel(graphics, SimpleGuiThemeConfig.color(
                field_22763
                        ? SimpleGuiThemeConfig.ColorKey.BUTTON_TEXT
                        : SimpleGuiThemeConfig.ColorKey.BUTTON_DISABLED_TEXT));
    }

    @Override
    public boolean simpleguiapi$renderCompatibilityContents(Object context, int mouseX, int mouseY, float partialTick) {
        // Returns false without drawing when field_22764 is false, so the caller can tell a
        // skipped render from a done one; a context that is not a class_332 makes the cast below
        // throw.
        if (!field_22764) {
            return false;
        }

        renderCompatibilityContents((class_332) context, mouseX, mouseY, partialTick);
        return true;
    }

    private int fillColor(int mouseX, int mouseY) {
        // Either the pointer test or method_25370 counts as hovered, but the pointer test is also
        // passed alone, so the key lookup can tell the two apart.
        boolean hovered = isPointerInside(mouseX, mouseY) || method_25370();
        return SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.buttonFillColorKey(
                field_22763,
                selected,
                hovered,
                isPointerInside(mouseX, mouseY)));
    }

    private void renderCompatibilityLabel(class_332 graphics, int color) {
        method_49604(graphics, class_310.method_1551().field_1772, TEXT_HORIZONTAL_PADDING, color);
    }

    /**
     * Half-open bounds: with x 10 and width 20, mouseX 10 through 29 is inside and 30 is not; the
     * same holds vertically.
     */
    private boolean isPointerInside(int mouseX, int mouseY) {
        return mouseX >= method_46426()
                && mouseX < method_46426() + method_25368()
                && mouseY >= method_46427()
                && mouseY < method_46427() + method_25364();
    }

    private static class_4185.class_4241 createOnPress(Runnable runnable) {
        Runnable pressAction = Objects.requireNonNull(runnable, "onPress");
        // The lambda ignores the argument it receives and just runs the stored action.
        return ignored -> pressAction.run();
    }

    /**
     * For x 0, y 0, width 10 and height 6 the strips are top 0-10 by 0-1, bottom 0-10 by 5-6, left
     * 0-1 by 0-6 and right 9-10 by 0-6, so the corners are covered twice.
     */
    private static void drawOutline(class_332 graphics, int x, int y, int width, int height, int color) {
        graphics.method_25294(x, y, x + width, y + 1, color);
        graphics.method_25294(x, y + height - 1, x + width, y + height, color);
        graphics.method_25294(x, y, x + 1, y + height, color);
        graphics.method_25294(x + width - 1, y, x + width, y + height, color);
    }
}
