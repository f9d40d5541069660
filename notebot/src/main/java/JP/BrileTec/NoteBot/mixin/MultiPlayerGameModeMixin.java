/*
 * Intercepts client-side right-clicks and left-clicks on note blocks before the vanilla game-mode
 * code runs, and lets the note bot controller veto them. A right-click the controller flags is
 * answered with a failed interaction. A left-click it does not allow is reported as not started.
 * Clicks on any other block, or while no level is loaded, pass through untouched.
 */
package JP.BrileTec.NoteBot.mixin;

import JP.BrileTec.NoteBot.notebot.NoteBotController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeMixin {

    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void notebot$blockFairPlayRetune(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult,
            CallbackInfoReturnable<InteractionResult> cir) {
        Minecraft client = Minecraft.getInstance();
        // The level must be present because the block lookup below reads from it; otherwise the
        // vanilla use proceeds as usual.
        if (client == null || client.level == null || hitResult == null) {
            return;
        }

        BlockPos pos = hitResult.getBlockPos();
        BlockState state = client.level.getBlockState(pos);
        // Only note blocks reach the controller; a click on stone, for example, returns here
        // without the controller being asked.
        if (state.getBlock() != Blocks.NOTE_BLOCK) {
            return;
        }

        NoteBotController controller = NoteBotController.get();
        if (controller.shouldBlockFairPlayRetune(client, pos)) {
            // Setting FAIL and cancelling at HEAD skips the whole vanilla useItemOn, so the click
            // that would change the block's pitch is not carried out.
            cir.setReturnValue(InteractionResult.FAIL);
            cir.cancel();
        }
    }

    @Inject(method = "startDestroyBlock", at = @At("HEAD"), cancellable = true)
    private void notebot$filterFairPlayNoteHit(BlockPos pos, Direction direction, CallbackInfoReturnable<Boolean> cir) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.level == null || pos == null) {
            return;
        }

        BlockState state = client.level.getBlockState(pos);
        if (state.getBlock() != Blocks.NOTE_BLOCK) {
            return;
        }

        NoteBotController controller = NoteBotController.get();
        // The sense is inverted compared with the retune check: true from the controller permits
        // the hit, while false cancels the break start with a false result.
        if (!controller.allowFairPlayNoteHit(client, pos)) {
            cir.setReturnValue(false);
            cir.cancel();
        }
    }
}
