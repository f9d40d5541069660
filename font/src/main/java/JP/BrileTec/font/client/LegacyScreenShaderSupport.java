package JP.BrileTec.font.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

/**
 * Screen shaders for Minecraft versions without post-effect chains. This runtime is built for 1.21.11, where
 * every screen shader is a post-effect chain, so reaching this means the chain for the mode was not found.
 */
final class LegacyScreenShaderSupport {
    private LegacyScreenShaderSupport() {
    }

    static void apply(RenderTarget target, FontAntialiasingMode mode) {
        throw new IllegalStateException("No post effect font:" + mode.id + " is loaded");
    }
}
