/*
 * Lets buttons that implement the simple GUI bridge draw their own themed contents in place of the
 * default button drawing.
 */
package JP.BrileTec.simpleguiapi.mixin.client;

import JP.BrileTec.simpleguiapi.client.SimpleGuiButtonBridge;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractButton.class)
public abstract class SimpleGuiButtonRenderMixin {
    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true, require = 1)
    private void simpleguiapi$renderThemedButton(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo info) {
        // When the bridge reports that it drew the button, cancelling at the head skips the whole
        // default renderWidget body. A false result falls through to normal drawing.
        if (this instanceof SimpleGuiButtonBridge bridge
            && bridge.simpleguiapi$renderCompatibilityContents(graphics, mouseX, mouseY, partialTick)) {
            info.cancel();
        }
    }
}
