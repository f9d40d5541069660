/*
 * Hooks the end of several class_304 constructors so that each key mapping built through them
 * registers itself with SimpleGuiKeyBindingRuntimeBridge. Once the client's field_1690 implements
 * SimpleGuiOptionsBridge, the hook also refreshes custom keys, restores saved bindings and calls
 * class_304.method_1426(), in that order.
 */
package JP.BrileTec.simpleguiapi.mixin.client;

import JP.BrileTec.simpleguiapi.client.SimpleGuiKeyBindingRuntimeBridge;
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
    /**
     * require = 0 lets descriptors that match no constructor in the running game be skipped
     * without failing the mixin, so one list can cover several constructor signatures.
     */
    @Inject(method = {
            "<init>(Ljava/lang/String;ILjava/lang/String;)V",
            "<init>(Ljava/lang/String;Lnet/minecraft/class_3675$class_307;ILjava/lang/String;)V",
            "<init>(Ljava/lang/String;ILnet/minecraft/client/KeyMapping$Category;)V",
            "<init>(Ljava/lang/String;Lcom/mojang/blaze3d/platform/InputConstants$Type;ILnet/minecraft/client/KeyMapping$Category;)V",
            "<init>(Ljava/lang/String;Lcom/mojang/blaze3d/platform/InputConstants$Type;ILnet/minecraft/client/KeyMapping$Category;I)V"
    }, at = @At("TAIL"), require = 0)
    private void simpleguiapi$autoRegister(CallbackInfo info) {
        // Registration comes before the client checks, so mappings built while the client or
        // field_1690 is still null are still recorded; they are just not refreshed.
        SimpleGuiKeyBindingRuntimeBridge.register((class_304) (Object) this);
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) {
            return;
        }

        if (!(client.field_1690 instanceof SimpleGuiOptionsBridge bridge)) {
            return;
        }

        bridge.simpleguiapi$refreshCustomKeys();
        SimpleGuiKeyBindingRuntimeBridge.restoreSavedBindings(client);
        class_304.method_1426();
    }
}
