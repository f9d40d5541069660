package JP.BrileTec.NoteBot.mixin;

import JP.BrileTec.NoteBot.notebot.NoteBotController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin {

    @Shadow
    protected EditBox input;

    @Unique
    private boolean notebot$completing;

    @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true)
    private void notebot$handleChatCommand(String message, boolean addToRecentChat, CallbackInfo ci) {
        if (NoteBotController.get().handleChatCommand(Minecraft.getInstance(), message)) {
            ci.cancel();
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void notebot$completeTab(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        NoteBotController controller = NoteBotController.get();
        if (event.key() == GLFW.GLFW_KEY_TAB && controller.isNotebotTabTarget(input.getValue())) {
            notebot$completing = true;
            input.setValue(controller.completeTab(input.getValue(), event.hasShiftDown()));
            notebot$completing = false;
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "onEdited", at = @At("HEAD"))
    private void notebot$resetTabCompletion(String value, CallbackInfo ci) {
        if (!notebot$completing) {
            NoteBotController.get().resetTabCompletion();
        }
    }
}
