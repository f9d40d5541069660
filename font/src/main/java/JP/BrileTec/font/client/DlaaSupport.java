/*
 * Owns the single process-wide DLAA session and decides whether DLAA can run, from the OS, GPU,
 * WGL extension and native library. Each processed frame rebuilds the session when the target size
 * changes. Any failure closes the session and sets a flag that keeps isAvailable false for the
 * rest of the run, so mode selection falls back.
 */
package JP.BrileTec.font.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.Locale;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DlaaSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger("font-dlaa");

    /**
     * Volatile fields give threads a consistent view, but process and shutdown do not synchronize
     * with each other.
     */
    private static volatile DlaaInteropSession session;
    private static volatile boolean successReported;
    private static volatile boolean runtimeFailed;

    private DlaaSupport() {
    }

    public static boolean isAvailable() {
        // A runtime failure, a non-Windows OS or an os.arch without 64 rules DLAA out before any
        // GL query.
        if (runtimeFailed || !System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("windows")
            || !System.getProperty("os.arch", "").contains("64")) {
            return false;
        }
        try {
            if (GL.getCapabilities() == null) {
                return false;
            }
            String renderer = GL11.glGetString(GL11.GL_RENDERER);
            // The && chain short-circuits, so the native library loads only after every GL check
            // passes; any exception counts as unavailable.
            return renderer != null && renderer.toLowerCase(Locale.ROOT).contains("nvidia")
                && GL.getCapabilitiesWGL() != null
                && GL.getCapabilitiesWGL().WGL_NV_DX_interop2
                && DlaaNativeBridge.load();
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    static void process(RenderTarget target, DlaaFrameInfo frame) {
        try {
            if (!isAvailable()) {
                throw new IllegalStateException("NGX DLAA is unavailable: " + DlaaNativeBridge.loadError());
            }
            DlaaInteropSession current = session;
            // A size change closes the old session before the new one is built at the target's
            // size.
            if (current == null || current.width != target.width || current.height != target.height) {
                shutdown();
                current = new DlaaInteropSession(target.width, target.height);
                session = current;
                LOGGER.info("Initialized NVIDIA NGX DLAA at {}x{}", target.width, target.height);
            }
            current.process(target, frame);
            if (!successReported) {
                LOGGER.info("Evaluated NVIDIA NGX DLAA in FontMOD");
                successReported = true;
            }
        } catch (RuntimeException | LinkageError failure) {
            // The flag is sticky, so after one failure isAvailable returns false and no rebuild is
            // attempted.
            runtimeFailed = true;
            shutdown();
            throw failure;
        }
    }

    static void shutdown() {
        DlaaInteropSession current = session;
        // Cleared before close, so a throw from close still leaves no stale session.
        session = null;
        if (current != null) {
            current.close();
        }
    }
}
