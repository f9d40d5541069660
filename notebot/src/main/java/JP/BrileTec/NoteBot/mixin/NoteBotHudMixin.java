/*
 * Draws the note bot overlay after the vanilla HUD each frame by hooking the end of Gui.render and
 * passing its graphics context and the client to the controller.
 */
package JP.BrileTec.NoteBot.mixin;

import JP.BrileTec.NoteBot.notebot.NoteBotController;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class NoteBotHudMixin {

    /**
     * Placing the hook at TAIL draws the overlay over everything the HUD already drew.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void notebot$renderHud(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        NoteBotController.get().renderHud(graphics, Minecraft.getInstance());
    }
}
