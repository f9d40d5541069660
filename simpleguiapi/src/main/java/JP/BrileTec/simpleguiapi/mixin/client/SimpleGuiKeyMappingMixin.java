/*
 * Hooks every KeyMapping constructor so each new mapping is added to SimpleGuiKeyBindingRegistry.
 * It then asks the current options, when they exist, to re-append registry keys to their array.
 */
package JP.BrileTec.simpleguiapi.mixin.client;

import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;
import JP.BrileTec.simpleguiapi.client.SimpleGuiOptionsBridge;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyMapping.class)
public abstract class SimpleGuiKeyMappingMixin {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void simpleguiapi$autoRegister(CallbackInfo ci) {
        KeyMapping self = (KeyMapping) (Object) this;
        SimpleGuiKeyBindingRegistry.register(self);
        Minecraft client = Minecraft.getInstance();
        // Early in startup there may be no client or options yet. The mapping stays registered,
        // and the Options hooks append it when they run.
        if (client == null || client.options == null) {
            return;
        }
        if (client.options instanceof SimpleGuiOptionsBridge bridge) {
            bridge.simpleguiapi$refreshCustomKeys();
        }
    }
}
