package JP.BrileTec.simpleguiapi.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Responsive fixed-logical-layout sample screen using vanilla Minecraft widgets.
 */
@Environment(EnvType.CLIENT)
public class ResponsiveSampleScreen extends class_437 {
    private final class_437 parent;
    private static final int FIXED_GUI_WIDTH = 440;
    private static final int FIXED_GUI_HEIGHT = 340;

    private int guiLeft;
    private int guiTop;
    private int guiWidth;
    private int guiHeight;

    public ResponsiveSampleScreen(class_437 parent) {
        super(class_2561.method_43470("Responsive Sample"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37067(); // clear existing widgets to avoid duplication
        // Compute fixed logical GUI dimensions and center them on the scaled screen
        this.guiWidth = FIXED_GUI_WIDTH;
        this.guiHeight = FIXED_GUI_HEIGHT;
        // The panel is centered, with the edge clamped at 0. For example, a screen width of 480
        // gives (480 - 440) / 2 = 20. A width of 400 gives 0, so the overflow falls off the right
        // edge instead of the left.
        this.guiLeft = Math.max(0, (field_22789 - guiWidth) / 2);
        this.guiTop = Math.max(0, (field_22790 - guiHeight) / 2);

        // Single sample button placed inside the logical GUI
        class_4185 btn = class_4185.method_46430(class_2561.method_43470("Button"), b -> {
            // sample button does nothing
        })
        .method_46434(guiLeft + 10, guiTop + 20, 80, 20)
        .method_46431();

        method_37063(btn);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        // Fill the entire logical GUI area with a semi-transparent panel
        guiGraphics.method_25294(guiLeft, guiTop, guiLeft + guiWidth, guiTop + guiHeight, 0xB0202020);
        // Draw a simple 1-pixel border manually for visibility
        guiGraphics.method_25294(guiLeft, guiTop, guiLeft + guiWidth, guiTop + 1, 0xFFFFFFFF);
        // The -1 offsets keep the bottom and right border strips inside the filled area, so each
        // strip is exactly 1 pixel.
        guiGraphics.method_25294(guiLeft, guiTop + guiHeight - 1, guiLeft + guiWidth, guiTop + guiHeight, 0xFFFFFFFF);
        guiGraphics.method_25294(guiLeft, guiTop, guiLeft + 1, guiTop + guiHeight, 0xFFFFFFFF);
        guiGraphics.method_25294(guiLeft + guiWidth - 1, guiTop, guiLeft + guiWidth, guiTop + guiHeight, 0xFFFFFFFF);
        // No label or value text is drawn
    }

    @Override
    public void method_25419() {
        // With no client there is nothing to switch, and closing does nothing.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }
}
