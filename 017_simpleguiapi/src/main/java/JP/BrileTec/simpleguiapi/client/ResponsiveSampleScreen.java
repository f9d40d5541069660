/*
 * Screen that draws a fixed 440 by 340 panel centred in the window, holds one button whose action
 * does nothing, and returns to the screen it was opened from when closed. method_25426 computes
 * the panel position that both the button and the drawing in method_25420 rely on.
 */
package JP.BrileTec.simpleguiapi.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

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
		this.method_37067();

		this.guiWidth = FIXED_GUI_WIDTH;
		this.guiHeight = FIXED_GUI_HEIGHT;

		// Centring with a floor of 0: a width of 854 gives (854 - 440) / 2 = 207, while 400 gives
		// -20, which is clamped to 0, so the panel then overflows on the right.
		this.guiLeft = Math.max(0, (this.field_22789 - this.guiWidth) / 2);
		this.guiTop = Math.max(0, (this.field_22790 - this.guiHeight) / 2);

		// The button is placed relative to guiLeft and guiTop, so those must be computed before
		// it.
		this.method_37063(
				class_4185.method_46430(class_2561.method_43470("Button"), b -> {})
						.method_46434(guiLeft + 10, guiTop + 20, 80, 20)
						.method_46431()
		);
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25420(context, mouseX, mouseY, delta);

		context.method_25294(
				guiLeft,
				guiTop,
				guiLeft + guiWidth,
				guiTop + guiHeight,
				0xB0202020
		);

		// Four one-pixel strips (top, bottom, left, right) outline the fill drawn above.
		context.method_25294(
				guiLeft,
				guiTop,
				guiLeft + guiWidth,
				guiTop + 1,
				0xFFFFFFFF
		);
		context.method_25294(
				guiLeft,
				guiTop + guiHeight - 1,
				guiLeft + guiWidth,
				guiTop + guiHeight,
				0xFFFFFFFF
		);
		context.method_25294(
				guiLeft,
				guiTop,
				guiLeft + 1,
				guiTop + guiHeight,
				0xFFFFFFFF
		);
		context.method_25294(
				guiLeft + guiWidth - 1,
				guiTop,
				guiLeft + guiWidth,
				guiTop + guiHeight,
				0xFFFFFFFF
		);
	}

	@Override
	public void method_25419() {
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parent);
		}
	}
}
