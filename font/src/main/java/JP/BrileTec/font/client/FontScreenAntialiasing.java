/*
 * Per-frame hooks resize and post-process the main render target for the effective antialiasing
 * mode. beforeFrame doubles the target for SSAA while a world is shown with no loading overlay,
 * otherwise keeps it at window size, and begins the DLAA frame state. afterWorld either
 * downsamples the SSAA target or captures that frame state for DLAA, cancelling it on every other
 * path. afterFrame runs a screen-shader pass for modes that have an effect id. The render target
 * and loading overlay are reached through reflective accessors found once and cached.
 */
package JP.BrileTec.font.client;

import JP.BrileTec.font.compat.MinecraftApiCompat;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Applies the configured screen antialiasing mode to Minecraft's main render target. */
public final class FontScreenAntialiasing {

    private static final Logger LOGGER = LoggerFactory.getLogger("font-screen-aa");
    /**
     * Per-axis factor, so a 1920x1080 window gives a 3840x2160 target, four times the pixels.
     */
    private static final int SSAA_SCALE = 2;
    /**
     * Filled lazily; volatile so a cached accessor is visible across threads, and a race only
     * repeats the lookup.
     */
    private static volatile TargetAccessor targetAccessor;
    private static volatile OverlayAccessor overlayAccessor;
    /**
     * Modes already logged as applied, so each success message is printed once.
     */
    private static final Set<FontAntialiasingMode> APPLIED_MODES = EnumSet.noneOf(FontAntialiasingMode.class);

    private FontScreenAntialiasing() {
    }

    public static void beforeFrame(Minecraft client) {
        if (client == null || client.getWindow() == null) {
            return;
        }

        RenderTarget target = mainTarget(client);
        // Scale is 1 in menus, while loading or for any other mode, which also shrinks a
        // previously enlarged target back to window size.
        int scale = client.level != null && !isLoadingOverlayVisible(client)
                && FontRuntime.getEffectiveAntialiasingMode() == FontAntialiasingMode.SSAA
                ? SSAA_SCALE
                : 1;
        // Math.max stops a zero-size window from requesting a 0x0 target.
        int width = Math.max(1, client.getWindow().getWidth() * scale);
        int height = Math.max(1, client.getWindow().getHeight() * scale);
        if (target.width != width || target.height != height) {
            try {
                MinecraftApiCompat.resize(target, width, height);
            } catch (RuntimeException exception) {
                LOGGER.warn("Could not resize the main target for {}", FontRuntime.getEffectiveAntialiasingMode().id, exception);
            }
        }
        // Uses the target's actual size, which stays the old one if the resize above failed.
        DlaaFrameState.begin(client, target.width, target.height);
        // Logs only when the resize really took effect, and only the first time.
        if (scale == SSAA_SCALE && target.width == width && target.height == height
                && APPLIED_MODES.add(FontAntialiasingMode.SSAA)) {
            LOGGER.info("Applied screen antialiasing mode ssaa at {}x{}", width, height);
        }
    }

    public static Matrix4f jitterLegacyProjection(Matrix4f projection) {
        return DlaaFrameState.jitterLegacyProjection(projection);
    }

    public static void afterWorld(Minecraft client) {
        if (client == null || client.level == null || isLoadingOverlayVisible(client)) {
            DlaaFrameState.cancel();
            return;
        }
        FontAntialiasingMode mode = FontRuntime.getEffectiveAntialiasingMode();
        if (mode == FontAntialiasingMode.SSAA) {
            DlaaFrameState.cancel();
            // Downsamples the enlarged target back to window size.
            SsaaSupport.resolve(mainTarget(client), client.getWindow().getWidth(), client.getWindow().getHeight());
            return;
        }
        if (mode != FontAntialiasingMode.DLAA) {
            DlaaFrameState.cancel();
            return;
        }
        try {
            DlaaFrameInfo frame = DlaaFrameState.capture(client);
            if (frame != null) {
                DlaaSupport.process(mainTarget(client), frame);
            }
        } catch (RuntimeException | LinkageError exception) {
            LOGGER.warn("NVIDIA NGX DLAA failed; leaving the current frame unfiltered", exception);
        }
    }

    /**
     * Skips DLAA, which is handled in afterWorld. For every other mode it shuts down the DLAA
     * resources, then stops for modes without an effect id, such as SSAA.
     */
    public static void afterFrame(Minecraft client) {
        if (client == null || isLoadingOverlayVisible(client)) {
            return;
        }
        FontAntialiasingMode mode = FontRuntime.getEffectiveAntialiasingMode();
        if (mode == FontAntialiasingMode.DLAA) {
            return;
        }
        DlaaSupport.shutdown();
        Object effectId = effectId(mode);
        if (effectId == null) {
            return;
        }
        try {
            RenderTarget target = mainTarget(client);
            // Tries the modern post-chain first and falls back to the legacy shader when that
            // reports it did not run.
            if (!MinecraftApiCompat.processModernPostChain(client, target, effectId)) {
                LegacyScreenShaderSupport.apply(target, mode);
            }
            if (APPLIED_MODES.add(mode)) {
                LOGGER.info("Applied screen antialiasing mode {}", mode.id);
            }
        } catch (RuntimeException exception) {
            LOGGER.warn("Screen antialiasing pass {} failed; leaving the current frame unfiltered", effectId, exception);
        }
    }

    /**
     * Lookup failures propagate from findTargetAccessor, and invocation failures are wrapped, so
     * both arrive as IllegalStateException.
     */
    private static RenderTarget mainTarget(Minecraft client) {
        TargetAccessor accessor = targetAccessor;
        if (accessor == null) {
            accessor = findTargetAccessor(client);
            targetAccessor = accessor;
        }
        try {
            return accessor.get(client);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not access Minecraft's main render target", exception);
        }
    }

    /**
     * Tries public no-argument methods on the client, then on its gameRenderer, then any declared
     * RenderTarget field on either, in that order. The first candidate whose type is a
     * RenderTarget wins.
     */
    private static TargetAccessor findTargetAccessor(Minecraft client) {
        for (String name : new String[]{"getMainRenderTarget", "mainRenderTarget", "method_1522"}) {
            try {
                Method method = client.getClass().getMethod(name);
                if (!RenderTarget.class.isAssignableFrom(method.getReturnType())) {
                    continue;
                }
                return instance -> (RenderTarget) method.invoke(instance);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        for (String name : new String[]{"mainRenderTarget", "getMainRenderTarget"}) {
            try {
                Method method = client.gameRenderer.getClass().getMethod(name);
                if (!RenderTarget.class.isAssignableFrom(method.getReturnType())) {
                    continue;
                }
                return instance -> (RenderTarget) method.invoke(instance.gameRenderer);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        for (Object owner : new Object[]{client, client.gameRenderer}) {
            for (Field field : owner.getClass().getDeclaredFields()) {
                if (RenderTarget.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        // owner == client decides, at call time, whether the field is read from
                        // the client or from its gameRenderer.
                        return instance -> (RenderTarget) field.get(owner == client ? instance : instance.gameRenderer);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
        throw new IllegalStateException("Minecraft does not expose a main render target");
    }

    /**
     * Any non-null overlay counts as visible; a reflection failure counts as no overlay.
     */
    private static boolean isLoadingOverlayVisible(Minecraft client) {
        OverlayAccessor accessor = overlayAccessor;
        if (accessor == null) {
            accessor = findOverlayAccessor(client);
            overlayAccessor = accessor;
        }
        try {
            return accessor.get(client) != null;
        } catch (ReflectiveOperationException exception) {
            return false;
        }
    }

    /**
     * Unlike the render-target search, method lookup ignores the return type, and fields match by
     * the simple type name "Overlay". With no match, the accessor returns null every time, so no
     * overlay is ever seen.
     */
    private static OverlayAccessor findOverlayAccessor(Minecraft client) {
        for (String name : new String[]{"getOverlay", "overlay", "method_18506"}) {
            try {
                var method = client.getClass().getMethod(name);
                return instance -> method.invoke(instance);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        for (var field : client.getClass().getDeclaredFields()) {
            if (field.getType().getSimpleName().equals("Overlay")) {
                try {
                    field.setAccessible(true);
                    return field::get;
                } catch (RuntimeException ignored) {
                }
            }
        }
        return instance -> null;
    }

    /**
     * Modes without a case, SSAA and DLAA among them, give null, which tells afterFrame that there
     * is no screen-shader pass.
     */
    static Object effectId(FontAntialiasingMode mode) {
        return switch (mode) {
            case MSAA -> MinecraftApiCompat.identifier("font", "msaa");
            case FXAA -> MinecraftApiCompat.identifier("font", "fxaa");
            case SMAA -> MinecraftApiCompat.identifier("font", "smaa");
            case TAA -> MinecraftApiCompat.identifier("font", "taa");
            default -> null;
        };
    }

    @FunctionalInterface
    private interface TargetAccessor {
        RenderTarget get(Minecraft client) throws ReflectiveOperationException;
    }

    @FunctionalInterface
    private interface OverlayAccessor {
        Object get(Minecraft client) throws ReflectiveOperationException;
    }
}
