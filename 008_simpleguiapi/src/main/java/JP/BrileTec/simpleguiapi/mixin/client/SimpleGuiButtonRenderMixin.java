/*
 * Injects at the start of method_48579 on class_4264 so that widgets implementing
 * SimpleGuiButtonBridge draw themselves. When the bridge reports it drew, the original method is
 * cancelled; otherwise the original runs as usual. With require = 1, applying the mixin fails if
 * the injection point is not found.
 */
package JP.BrileTec.simpleguiapi.mixin.client;

import JP.BrileTec.simpleguiapi.client.SimpleGuiButtonBridge;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_4264;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4264.class)
public abstract class SimpleGuiButtonRenderMixin {
    @Inject(
            method = "method_48579",
            at = @At("HEAD"),
            cancellable = true,
            require = 1)
    private void simpleguiapi$renderThemedButton(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci) {
        // The instanceof test is done at run time because the mixin is merged into class_4264, so
        // this is the actual widget.
        if (this instanceof SimpleGuiButtonBridge button
                && button.simpleguiapi$renderCompatibilityContents(context, mouseX, mouseY, delta)) {
            ci.cancel();
        }
    }
}
