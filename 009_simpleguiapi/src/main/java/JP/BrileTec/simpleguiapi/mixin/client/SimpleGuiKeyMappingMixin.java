/*
 * Hooks every KeyMapping constructor so each new mapping is recorded in the shared registry and,
 * once client options exist, merged into their key list.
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
        // Registration comes before the null checks, so mappings created early are still recorded
        // and picked up later by the Options hooks.
        SimpleGuiKeyBindingRegistry.register((KeyMapping) (Object) this);

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.options == null) {
            return;
        }

        // The refresh goes through the bridge interface that the Options mixin adds to Options.
        if (minecraft.options instanceof SimpleGuiOptionsBridge bridge) {
            bridge.simpleguiapi$refreshCustomKeys();
        }
    }
}
