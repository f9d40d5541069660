/*
 * Shows a fixed 440 by 340 panel centred in the window, with one button placed relative to the
 * panel's top-left corner, and switches back to the screen it was opened from when closed. init
 * computes the panel bounds and adds the button, and extractBackground draws the panel from the
 * same bounds, so the two stay aligned.
 */
package JP.BrileTec.simpleguiapi.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ResponsiveSampleScreen extends Screen {
    /**
     * Passed unchanged to SimpleGuiMinecraftCompat.setScreen when this screen closes.
     */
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

        // Removes widgets from any earlier init call so the button is not added a second time.
        this.clearWidgets();

        this.guiWidth = FIXED_GUI_WIDTH;
        this.guiHeight = FIXED_GUI_HEIGHT;

        // Centres the panel. On an 800-wide window guiLeft is (800 - 440) / 2 = 180; when the
        // window is narrower than the panel the difference is negative and the clamp pins the edge
        // to 0.
        this.guiLeft = Math.max(0, (this.width - guiWidth) / 2);
        this.guiTop = Math.max(0, (this.height - guiHeight) / 2);

        addRenderableWidget(
                Button.builder(Component.literal("Button"), b -> {
                        })
                        .bounds(guiLeft + 10, guiTop + 20, 80, 20)
                        .build()
        );
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.fill(
                guiLeft,
                guiTop,
                guiLeft + guiWidth,
                guiTop + guiHeight,
                0xB0202020
        );

        // Four one-pixel strips along the top, bottom, left and right edges, drawn over the fill
        // to form the border.
        guiGraphics.fill(guiLeft, guiTop, guiLeft + guiWidth, guiTop + 1, 0xFFFFFFFF);
        guiGraphics.fill(guiLeft, guiTop + guiHeight - 1, guiLeft + guiWidth, guiTop + guiHeight, 0xFFFFFFFF);
        guiGraphics.fill(guiLeft, guiTop, guiLeft + 1, guiTop + guiHeight, 0xFFFFFFFF);
        guiGraphics.fill(guiLeft + guiWidth - 1, guiTop, guiLeft + guiWidth, guiTop + guiHeight, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            SimpleGuiMinecraftCompat.setScreen(minecraft, parent);
        }
    }
}
