package JP.BrileTec.font.mixin;

import JP.BrileTec.font.client.FontRuntime;

import net.minecraft.client.gui.Font;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Text follows the font settings: no drop shadow when disabled, bold glyphs for a bold profile. */
@Mixin(Font.class)
public abstract class FontMixin {

    @ModifyVariable(method = "prepareText", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private boolean font$dropShadow(boolean dropShadow) {
        return dropShadow && !FontRuntime.isShadowDisabled();
    }

    @ModifyVariable(method = "prepareText", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private boolean font$bold(boolean bold) {
        return bold || FontRuntime.isBoldEnabled();
    }
}
