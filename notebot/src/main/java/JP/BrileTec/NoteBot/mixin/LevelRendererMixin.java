package JP.BrileTec.NoteBot.mixin;

import JP.BrileTec.NoteBot.notebot.NoteBotController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.gizmos.Gizmos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {

    @Inject(method = "collectPerFrameGizmos", at = @At("RETURN"))
    private void notebot$renderWorld(CallbackInfoReturnable<Gizmos.TemporaryCollection> cir) {
        NoteBotController.get().renderWorld(Minecraft.getInstance());
    }
}
