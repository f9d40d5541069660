package JP.BrileTec.thirdperson.mixin;

import JP.BrileTec.thirdperson.client.ThirdPersonConfig;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the third person camera keep its distance through blocks while clipThroughBlocks is on.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {
	@Inject(method = "getMaxZoom", at = @At("HEAD"), cancellable = true)
	private void thirdperson$clipThroughBlocks(float maxZoom, CallbackInfoReturnable<Float> cir) {
		if (ThirdPersonConfig.INSTANCE.clipThroughBlocks) {
			cir.setReturnValue(maxZoom);
		}
	}
}
