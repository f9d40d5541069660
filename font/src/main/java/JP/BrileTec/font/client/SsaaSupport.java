package JP.BrileTec.font.client;

import JP.BrileTec.font.compat.MinecraftApiCompat;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

/** Resolves the supersampled main target back to window size once the level is drawn. */
final class SsaaSupport {
    private static RenderTarget resolved;

    private SsaaSupport() {
    }

    static void resolve(RenderTarget mainTarget, int windowWidth, int windowHeight) {
        if (mainTarget.width == windowWidth && mainTarget.height == windowHeight) {
            return;
        }
        if (resolved == null) {
            resolved = new TextureTarget("font-ssaa", windowWidth, windowHeight, false);
        } else if (resolved.width != windowWidth || resolved.height != windowHeight) {
            MinecraftApiCompat.resize(resolved, windowWidth, windowHeight);
        }
        // Downsample (filtered scale) into the window-size target, shrink the main target, then copy back
        mainTarget.blitAndBlendToTexture(resolved.getColorTextureView());
        MinecraftApiCompat.resize(mainTarget, windowWidth, windowHeight);
        resolved.blitAndBlendToTexture(mainTarget.getColorTextureView());
    }
}
