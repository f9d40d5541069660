/*
 * A sample screen that draws a fixed 440 by 340 panel centred in the window and places one button
 * inside it. init computes the panel position, extractBackground draws from the fields that init
 * set, so init must run before the first draw. onClose returns to the screen that opened this one.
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
		// Clearing the widgets first stops repeated init calls from stacking duplicate buttons.
		this.clearWidgets();

		// Keep the overall GUI size fixed regardless of window size
		// Use the resolution constants defined above
		this.guiWidth = FIXED_GUI_WIDTH;
		this.guiHeight = FIXED_GUI_HEIGHT;

		// For a width of 640, guiLeft is (640 - 440) / 2 = 100. For a width of 400, the result of
		// -20 is clamped to 0, and the panel then extends past the right edge.
		this.guiLeft = Math.max(0, (this.width - this.guiWidth) / 2);
		this.guiTop = Math.max(0, (this.height - this.guiHeight) / 2);

		// place a simple button inside the GUI area
		this.addRenderableWidget(Button.builder(Component.literal("Button"), (btn) -> {
			// no-op
		}).bounds(this.guiLeft + 10, this.guiTop + 20, 80, 20).build());
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
		// The default background is drawn first so that the panel and its border are drawn on top
		// of it.
		super.extractBackground(context, mouseX, mouseY, delta);

		// draw a simple translucent panel and border for the GUI
		int panelColor = 0xB0202020;
		int borderColor = 0xFFFFFFFF;

		context.fill(this.guiLeft, this.guiTop, this.guiLeft + this.guiWidth, this.guiTop + this.guiHeight, panelColor);
		// simple border
		context.fill(this.guiLeft, this.guiTop, this.guiLeft + this.guiWidth, this.guiTop + 1, borderColor); // top
		// Each border strip is one pixel thick and lies inside the panel rectangle, so the bottom
		// strip starts at guiTop + guiHeight - 1.
		context.fill(this.guiLeft, this.guiTop + this.guiHeight - 1, this.guiLeft + this.guiWidth, this.guiTop + this.guiHeight, borderColor); // bottom
		context.fill(this.guiLeft, this.guiTop, this.guiLeft + 1, this.guiTop + this.guiHeight, borderColor); // left
		context.fill(this.guiLeft + this.guiWidth - 1, this.guiTop, this.guiLeft + this.guiWidth, this.guiTop + this.guiHeight, borderColor); // right
	}

	@Override
	public void onClose() {
		// Goes back to the parent through SimpleGuiMinecraftCompat instead of the default close
		// behaviour. Nothing happens while minecraft is still null.
		if (this.minecraft != null) {
			SimpleGuiMinecraftCompat.setScreen(this.minecraft, this.parent);
		}
	}
}
