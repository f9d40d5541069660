/*
 * Injects at the start of AbstractButton's renderWidget so that buttons implementing
 * SimpleGuiButtonBridge can draw themselves. With require = 1, the mixin fails at load time if
 * this injection point is not found.
 */
package JP.BrileTec.simpleguiapi.mixin.client;

import JP.BrileTec.simpleguiapi.client.SimpleGuiButtonBridge;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets buttons implementing SimpleGuiButtonBridge replace the default
 * AbstractButton rendering when they draw their own contents.
 */
@Mixin(AbstractButton.class)
public abstract class SimpleGuiButtonRenderMixin {

    @Inject(
            method = "renderWidget",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void simpleguiapi$renderThemedButton(
            GuiGraphics context,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci) {

        // The instanceof check on this works because the mixin becomes part of AbstractButton.
        // Default rendering is cancelled only when the bridge method returns true, and otherwise
        // the normal drawing runs.
        if (this instanceof SimpleGuiButtonBridge button
                && button.simpleguiapi$renderCompatibilityContents(
                        context,
                        mouseX,
                        mouseY,
                        delta)) {
            ci.cancel();
        }
    }
}
