/*
 * Merges custom key mappings into the options' key array when options are built, loaded or saved,
 * so they are read and written alongside the built-in keys. Each merge replaces the array and
 * rebuilds the key lookup. At construction, saved bindings are replayed after the merge, and a
 * public refresh covers keys that are registered later.
 */
package JP.BrileTec.simpleguiapi.mixin.client;

import JP.BrileTec.simpleguiapi.client.SimpleGuiKeyBindingRuntimeBridge;
import JP.BrileTec.simpleguiapi.client.SimpleGuiOptionsBridge;

import java.io.File;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Options.class)
public abstract class SimpleGuiOptionsMixin implements SimpleGuiOptionsBridge {
    /**
     * Mutable lifts final so that the merged array can replace the original one.
     */
    @Mutable
    @Shadow
    @Final
    public KeyMapping[] keyMappings;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void simpleguiapi$registerCustomKeys(Minecraft minecraft, File file, CallbackInfo info) {
        this.simpleguiapi$appendCustomKeys();
        // Replay saved values only after built-in and custom keys have been merged.
        SimpleGuiKeyBindingRuntimeBridge.restoreSavedBindings(minecraft);
    }

    /**
     * Merging before load lets saved values reach the custom keys too.
     */
    @Inject(method = "load", at = @At("HEAD"))
    private void simpleguiapi$appendCustomKeysBeforeLoad(CallbackInfo info) {
        this.simpleguiapi$appendCustomKeys();
    }

    @Inject(method = "save", at = @At("HEAD"))
    private void simpleguiapi$appendCustomKeysBeforeSave(CallbackInfo info) {
        this.simpleguiapi$appendCustomKeys();
    }

    private void simpleguiapi$appendCustomKeys() {
        // With no array there is nothing to merge, so the lookup is not rebuilt either.
        if (this.keyMappings == null) {
            return;
        }

        this.keyMappings = (KeyMapping[]) SimpleGuiKeyBindingRuntimeBridge.appendTo(this.keyMappings);
        // Rebuilds the key-to-mapping lookup so that it matches the merged set.
        KeyMapping.resetMapping();
    }

    @Override
    public void simpleguiapi$refreshCustomKeys() {
        // A key registered after options.txt was read takes its saved binding too.
        SimpleGuiKeyBindingRuntimeBridge.restoreSavedBindings(Minecraft.getInstance());
        this.simpleguiapi$appendCustomKeys();
    }
}
