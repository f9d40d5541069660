package JP.BrileTec.font.mixin;

import JP.BrileTec.font.client.FontScreenAntialiasing;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Screen antialiasing around each frame: before it, after the level, after the GUI; and the projection jitter. */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void font$beforeFrame(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        FontScreenAntialiasing.beforeFrame(Minecraft.getInstance());
    }

    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void font$afterWorld(float partialTick, CallbackInfo ci) {
        FontScreenAntialiasing.afterWorld(Minecraft.getInstance());
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void font$afterFrame(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        FontScreenAntialiasing.afterFrame(Minecraft.getInstance());
    }

    @Inject(method = "getProjectionMatrix", at = @At("RETURN"), cancellable = true)
    private void font$jitterProjection(float fov, CallbackInfoReturnable<Matrix4f> cir) {
        cir.setReturnValue(FontScreenAntialiasing.jitterLegacyProjection(cir.getReturnValue()));
    }
}
