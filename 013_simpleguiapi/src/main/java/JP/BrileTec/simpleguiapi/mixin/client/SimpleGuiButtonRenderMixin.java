/*
 * Hooks the start of method_48579 on class_4264 so that SimpleGuiButton instances draw their own
 * contents and skip the original method.
 */
package JP.BrileTec.simpleguiapi.mixin.client;

import JP.BrileTec.simpleguiapi.client.SimpleGuiButton;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_4264;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applied only in the client environment.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4264.class)
public abstract class SimpleGuiButtonRenderMixin {
	// Replaces the vanilla button rendering with the themed one for visible SimpleGuiButtons
	@Inject(method = "method_48579", at = @At("HEAD"), cancellable = true, require = 1)
	private void simpleguiapi$renderThemedButton(
			class_332 context,
			int mouseX,
			int mouseY,
			float delta,
			CallbackInfo info
	) {
		// The cast through Object lets the instanceof check compile inside the mixin; when
		// field_22764 is false, the original method runs unchanged.
		if ((Object) this instanceof SimpleGuiButton button && button.field_22764) {
			button.renderCompatibilityContents(context, mouseX, mouseY, delta);
			// Cancelling at HEAD skips the original body, so nothing is drawn twice.
			info.cancel();
		}
	}
}
