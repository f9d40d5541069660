/*
 * Keeps class_315's field_1839 array extended with the keys held in SimpleGuiKeyBindingRegistry.
 * The array is rebuilt at four points: at the end of the constructor, where saved bindings are
 * then restored; at the start of method_1636; at the start of method_1640; and whenever
 * simpleguiapi$refreshCustomKeys is called. Each rebuild is followed by class_304.method_1426.
 * Because the append runs at their head, method_1636 and method_1640 see the registry keys in
 * field_1839.
 */
package JP.BrileTec.simpleguiapi.mixin.client;

import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;
import JP.BrileTec.simpleguiapi.client.SimpleGuiOptionsBridge;

import java.io.File;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_315.class)
public abstract class SimpleGuiOptionsMixin implements SimpleGuiOptionsBridge {
    @Mutable
    @Shadow @Final public class_304[] field_1839;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void simpleguiapi$registerCustomKeys(class_310 client, File file, CallbackInfo info) {
        simpleguiapi$appendCustomKeys();
        SimpleGuiKeyBindingRegistry.restoreSavedBindings(client);
    }

    @Inject(method = "method_1636", at = @At("HEAD"))
    private void simpleguiapi$appendCustomKeysBeforeLoad(CallbackInfo info) {
        simpleguiapi$appendCustomKeys();
    }

    @Inject(method = "method_1640", at = @At("HEAD"))
    private void simpleguiapi$appendCustomKeysBeforeSave(CallbackInfo info) {
        simpleguiapi$appendCustomKeys();
    }

    private void simpleguiapi$appendCustomKeys() {
        if (field_1839 == null) return;
        field_1839 = SimpleGuiKeyBindingRegistry.appendTo(field_1839);
        class_304.method_1426();
    }

    @Override
    public void simpleguiapi$refreshCustomKeys() {
        simpleguiapi$appendCustomKeys();
    }
}
