/*
 * Hooks the end of the (String, int, class_304$class_11900) constructor of class_304 and hands
 * each instance built through it to SimpleGuiKeyBindingRegistry. If a class_310 client and its
 * field_1690 exist, and field_1690 implements SimpleGuiOptionsBridge, it is asked to refresh its
 * custom keys.
 */
package JP.BrileTec.simpleguiapi.mixin.client;

import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;
import JP.BrileTec.simpleguiapi.client.SimpleGuiOptionsBridge;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_304.class)
public abstract class SimpleGuiKeyMappingMixin {
    @Inject(method = "<init>(Ljava/lang/String;ILnet/minecraft/class_304$class_11900;)V", at = @At("TAIL"))
    private void simpleguiapi$autoRegister(CallbackInfo info) {
        SimpleGuiKeyBindingRegistry.register((class_304)(Object)this);

        class_310 client = class_310.method_1551();
        // Keys built before the client or field_1690 exist are only recorded in the registry at
        // this point.
        if (client == null || client.field_1690 == null) return;

        // Make sure the options' key list picks up the newly created key mapping
        if (client.field_1690 instanceof SimpleGuiOptionsBridge bridge) {
            bridge.simpleguiapi$refreshCustomKeys();
        }
    }
}
