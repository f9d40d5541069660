/*
 * Shows a fixed 440 by 340 panel with a one-pixel white frame and a single placeholder button, and
 * returns to the screen it was opened from when closed. init computes guiLeft and guiTop, and
 * extractBackground reads them, so the button and the drawn panel always share one origin.
 */
package JP.BrileTec.simpleguiapi.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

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
        // Clears earlier widgets, so running init again does not stack a second copy of the
        // button.
        this.clearWidgets();

        // Use a fixed dialog size.
        guiWidth = FIXED_GUI_WIDTH;
        guiHeight = FIXED_GUI_HEIGHT;

        // Center the dialog on screen.
        guiLeft = Math.max(0, (this.width - guiWidth) / 2);
        guiTop = Math.max(0, (this.height - guiHeight) / 2);
        
        // Add content directly without any scrolling.
        int y = guiTop + 20;
        // The button sits 10 pixels in from the panel's left edge and 20 pixels down from its top;
        // its action is empty.
        this.addRenderableWidget(Button.builder(Component.literal("Button"), button -> {
        }).bounds(guiLeft + 10, y, 80, 20).build());
    }
    
    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractBackground(context, mouseX, mouseY, delta);
        
        // Draw background only, never text
        context.fill(guiLeft, guiTop, guiLeft + guiWidth, guiTop + guiHeight, 0xB0202020);
        
        // Draw border
        context.fill(guiLeft, guiTop, guiLeft + guiWidth, guiTop + 1, 0xFFFFFFFF);
        context.fill(guiLeft, guiTop + guiHeight - 1, guiLeft + guiWidth, guiTop + guiHeight, 0xFFFFFFFF);
        context.fill(guiLeft, guiTop, guiLeft + 1, guiTop + guiHeight, 0xFFFFFFFF);
        context.fill(guiLeft + guiWidth - 1, guiTop, guiLeft + guiWidth, guiTop + guiHeight, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // The minecraft field can be null before the screen has been set up; in that case closing
        // does nothing.
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }
}
