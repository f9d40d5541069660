package JP.BrileTec.font.compat;

import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** The Minecraft calls whose form changes between versions, for Minecraft 1.21.11 (Mojang names). */
public final class MinecraftApiCompat {
    private MinecraftApiCompat() {
    }

    public static Object identifier(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    public static int colorTextureGlId(RenderTarget target) {
        return glId(target.getColorTexture());
    }

    public static int depthTextureGlId(RenderTarget target) {
        return glId(target.getDepthTexture());
    }

    public static void resize(RenderTarget target, int width, int height) {
        target.resize(width, height);
    }

    /** Runs the post-effect chain on the target; false when no chain has that id. */
    public static boolean processModernPostChain(Minecraft minecraft, RenderTarget target, Object effectId) {
        PostChain chain = minecraft.getShaderManager().getPostChain((Identifier) effectId, Set.of(PostChain.MAIN_TARGET_ID));
        if (chain == null) {
            return false;
        }
        chain.process(target, GraphicsResourceAllocator.UNPOOLED);
        return true;
    }

    public static void drawTexture(SimpleGuiDefinition.OverlayRenderContext context, Object id, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        context.drawTexture((Identifier) id, x, y, width, height, textureWidth, textureHeight);
    }

    public static DynamicTexture dynamicTexture(NativeImage image, String label) {
        return new DynamicTexture(() -> label, image);
    }

    public static void registerTexture(Minecraft minecraft, Object id, DynamicTexture texture) {
        minecraft.getTextureManager().register((Identifier) id, texture);
    }

    public static void releaseTexture(Minecraft minecraft, Object id) {
        minecraft.getTextureManager().release((Identifier) id);
    }

    public static void setNativeImagePixelAbgr(NativeImage image, int x, int y, int abgr) {
        image.setPixelABGR(x, y, abgr);
    }

    private static int glId(Object gpuTexture) {
        if (gpuTexture == null) {
            throw new IllegalStateException("DLAA requires a complete OpenGL render target");
        }
        try {
            Method method = gpuTexture.getClass().getMethod("glId");
            if (method.invoke(gpuTexture) instanceof Integer value && value > 0) {
                return value;
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            throw new IllegalStateException("Could not access the OpenGL texture ID", exception);
        }
        throw new IllegalStateException("Minecraft is not using an OpenGL texture backend");
    }
}
