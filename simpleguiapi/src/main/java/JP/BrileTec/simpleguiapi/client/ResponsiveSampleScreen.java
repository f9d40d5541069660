package JP.BrileTec.simpleguiapi.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A sample screen that draws a fixed-size panel centered in the window with a single button.
 */
public class ResponsiveSampleScreen extends Screen {
    private final Screen parent;

    private static final int FIXED_GUI_WIDTH = 440;
    private static final int FIXED_GUI_HEIGHT = 340;

    private int guiLeft;
    private int guiTop;
    private int guiWidth;
    private int guiHeight;

    public ResponsiveSampleScreen(Screen parent) {
        super(Component.literal("Responsive Sample"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        this.clearWidgets();

        this.guiWidth = FIXED_GUI_WIDTH;
        this.guiHeight = FIXED_GUI_HEIGHT;

        // Calculate the top-left corner as a centered layout.
        this.guiLeft = Math.max(0, (this.width - this.guiWidth) / 2);
        this.guiTop = Math.max(0, (this.height - this.guiHeight) / 2);

        // Button placed relative to the panel: left=10, top=20, width=80, height=20
        this.addRenderableWidget(
                Button.builder(Component.literal("Button"), ignored -> {
                        })
                        .bounds(this.guiLeft + 10, this.guiTop + 20, 80, 20)
                        .build()
        );
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);

        int bgColor = 0xB0202020; // 0xAARRGGBB format: translucent dark gray.

        // Panel fill:
        graphics.fill(
                this.guiLeft,                          // Start X
                this.guiTop,                           // Start Y
                this.guiLeft + this.guiWidth,          // End X
                this.guiTop + this.guiHeight,          // End Y
                bgColor                                // ARGB color (translucent dark)
        );

        // Top border line (1px):
        graphics.fill(
                this.guiLeft,
                this.guiTop,
                this.guiLeft + this.guiWidth,
                this.guiTop + 1,
                0xFFFFFFFF       // ARGB color (opaque white)
        );

        // Bottom border line:
        graphics.fill(
                this.guiLeft,
                this.guiTop + this.guiHeight - 1,
                this.guiLeft + this.guiWidth,
                this.guiTop + this.guiHeight,
                0xFFFFFFFF       // ARGB color (opaque white)
        );

        // Left border line:
        graphics.fill(
                this.guiLeft,
                this.guiTop,
                this.guiLeft + 1,
                this.guiTop + this.guiHeight,
                0xFFFFFFFF       // ARGB color (opaque white)
        );

        // Right border line:
        graphics.fill(
                this.guiLeft + this.guiWidth - 1,
                this.guiTop,
                this.guiLeft + this.guiWidth,
                this.guiTop + this.guiHeight,
                0xFFFFFFFF       // ARGB color (opaque white)
        );
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

}
