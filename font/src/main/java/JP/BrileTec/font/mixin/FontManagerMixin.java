package JP.BrileTec.font.mixin;

import JP.BrileTec.font.client.FontRuntime;

import com.mojang.blaze3d.font.GlyphProvider;

import java.util.List;

import net.minecraft.client.gui.font.FontManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** On each font reload, puts the active profile's provider first in the default font. */
@Mixin(FontManager.class)
public abstract class FontManagerMixin {

    @Inject(method = "apply", at = @At("HEAD"))
    private void font$addRuntimeProvider(FontManager.Preparation preparation, CallbackInfo ci) {
        // The first reload comes before the first client tick: load the saved settings first.
        FontRuntime.init();
        GlyphProvider.Conditional runtimeProvider = FontRuntime.createRuntimeProviderForDefault();
        List<GlyphProvider.Conditional> providers = preparation.fontSets().get(FontManager.DEFAULT_FONT);
        if (runtimeProvider != null && providers != null) {
            providers.add(0, runtimeProvider);
        }
    }
}
