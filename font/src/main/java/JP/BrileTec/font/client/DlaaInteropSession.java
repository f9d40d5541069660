/*
 * Bridges the game's OpenGL render target to a native DLAA evaluator through resources shared with
 * the WGL NV_DX_interop extension. The constructor starts the native side, which returns a device
 * handle and four resource handles, and registers each resource as a GL texture: input color,
 * output color, depth and motion. Each process call copies the frame's color in, draws depth and
 * per-pixel motion with a small shader, hands the textures to the native evaluator, then copies
 * the result back over the frame's color texture. GL may only touch the registered objects while
 * they are locked, and the native side only while they are unlocked. The session keeps them locked
 * between frames and remembers the last frame's matrix, camera and level to derive motion and
 * decide resets.
 */
package JP.BrileTec.font.client;

import JP.BrileTec.font.compat.MinecraftApiCompat;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.joml.Matrix4f;
import org.lwjgl.PointerBuffer;
import org.lwjgl.opengl.WGLNVDXInterop;
import org.lwjgl.system.MemoryStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;
import static org.lwjgl.opengl.GL43.*;
import static org.lwjgl.system.MemoryUtil.*;

/**
 * Every method issues GL calls, so each needs the GL context current on the calling thread.
 */
final class DlaaInteropSession implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger("font-dlaa");
    private static final String PROJECT_ID = "00000000-0000-0000-0000-000000000000";
    /**
     * A native result counts as a failure when its bits under this mask equal NGX_FAILURE_VALUE;
     * any other result is accepted.
     */
    private static final int NGX_FAILURE_MASK = 0xfff00000;
    private static final int NGX_FAILURE_VALUE = 0xbad00000;

    /**
     * Package-visible so the owner can compare them with the render target and rebuild on resize;
     * every copy and the guidance pass cover exactly this size.
     */
    final int width;
    final int height;

    /**
     * Interop device from wglDXOpenDeviceNV; every register, lock, unlock and unregister call goes
     * through it.
     */
    private final long interopDevice;
    /**
     * GL texture names whose storage comes from the shared resources, in the same order as native
     * handles 1 to 4.
     */
    private final int inputColorGl;
    private final int outputColorGl;
    private final int depthGl;
    private final int motionGl;
    /**
     * Interop registrations of the four textures above; lockObjects and unlockObjects always pass
     * all four together.
     */
    private final long inputColorObject;
    private final long outputColorObject;
    private final long depthObject;
    private final long motionObject;

    private final int guidanceProgram;
    private final int guidanceFramebuffer;
    private final int guidanceVao;

    /**
     * History from the last successful evaluation, written only after the native call succeeds;
     * prepareGuidance uses it for motion and reset decisions.
     */
    private Matrix4f previousViewProjection;
    private double previousCameraX;
    private double previousCameraY;
    private double previousCameraZ;
    private Object previousLevel;
    /**
     * Keeps the optional read-back check to at most once per session.
     */
    private boolean guidanceValidated;
    /**
     * Tracks whether the four objects are locked for GL, so process and close lock or unlock only
     * when needed.
     */
    private boolean locked;
    private boolean firstFrame = true;
    private boolean closed;

    DlaaInteropSession(int width, int height) {
        this.width = width;
        this.height = height;

        // An explicit font.dlaa.feature.dir must exist; without it the bridge's runtime directory
        // is used, or an empty relative path when that is null.
        String configuredFeatureDir = System.getProperty("font.dlaa.feature.dir", "");
        Path runtime = DlaaNativeBridge.runtimeDirectory();
        Path featureDir = configuredFeatureDir.isBlank()
            ? (runtime == null ? Path.of("") : runtime)
            : Path.of(configuredFeatureDir).toAbsolutePath().normalize();
        if (!configuredFeatureDir.isBlank() && !Files.isDirectory(featureDir)) {
            throw new IllegalStateException("DLAA feature directory does not exist: " + featureDir);
        }
        // Falls back to a fontmod-ngx folder under the JVM temp directory; it is created before
        // being passed to the native initializer as the log path.
        Path logDir = Path.of(System.getProperty(
            "font.dlaa.log.dir",
            Path.of(System.getProperty("java.io.tmpdir"), "fontmod-ngx").toString()
        ));
        try {
            Files.createDirectories(logDir);
        } catch (Exception exception) {
            throw new IllegalStateException("Could not create NGX log directory", exception);
        }
        // The indices below expect five handles: the interop device, then the input color, output
        // color, depth and motion resources.
        long[] handles = DlaaNativeBridge.nativeInitialize(
            PROJECT_ID,
            logDir.toAbsolutePath().normalize().toString(),
            featureDir.toString(),
            width,
            height
        );
        if (handles == null || handles.length != 5) {
            throw new IllegalStateException("NGX DLAA initialization failed: " + DlaaNativeBridge.nativeLastError());
        }

        interopDevice = WGLNVDXInterop.wglDXOpenDeviceNV(handles[0]);
        if (interopDevice == 0L) {
            // The constructor is throwing, so no session exists to close; the native side is shut
            // down here instead.
            DlaaNativeBridge.nativeShutdown();
            throw new IllegalStateException("wglDXOpenDeviceNV failed");
        }

        // The names carry no storage of their own; register binds each to a shared resource.
        inputColorGl = glGenTextures();
        outputColorGl = glGenTextures();
        depthGl = glGenTextures();
        motionGl = glGenTextures();
        inputColorObject = register(handles[1], inputColorGl);
        outputColorObject = register(handles[2], outputColorGl);
        depthObject = register(handles[3], depthGl);
        motionObject = register(handles[4], motionGl);
        guidanceProgram = createGuidanceProgram();
        guidanceFramebuffer = glGenFramebuffers();
        guidanceVao = glGenVertexArrays();

        // Locking comes before configureGuidanceFramebuffer attaches the registered textures, and
        // the objects stay locked until the first process call unlocks them for evaluation.
        lockObjects();
        configureGuidanceFramebuffer();
    }

    /**
     * Registers one shared resource for read-write GL access as a 2D texture under the given name;
     * a zero result means failure.
     */
    private long register(long resource, int textureId) {
        long object = WGLNVDXInterop.wglDXRegisterObjectNV(
            interopDevice,
            resource,
            textureId,
            GL_TEXTURE_2D,
            WGLNVDXInterop.WGL_ACCESS_READ_WRITE_NV
        );
        if (object == 0L) {
            throw new IllegalStateException("wglDXRegisterObjectNV failed");
        }
        return object;
    }

    /**
     * Runs one frame in the order lock, copy in, draw guidance, finish, unlock, evaluate, lock,
     * copy out, finish; the target's color texture is overwritten in place with the result.
     */
    void process(RenderTarget target, DlaaFrameInfo frame) {
        if (closed) {
            throw new IllegalStateException("DLAA session is closed");
        }
        int sourceColorId = MinecraftApiCompat.colorTextureGlId(target);
        int sourceDepthId = MinecraftApiCompat.depthTextureGlId(target);

        // Relocks when an earlier call left the objects unlocked, such as one that threw after the
        // unlock during evaluation.
        if (!locked) {
            lockObjects();
        }
        // Copies width by height texels of mip level 0, so the source must be at least that large;
        // the owner rebuilds the session when the size changes.
        glCopyImageSubData(sourceColorId, GL_TEXTURE_2D, 0, 0, 0, 0,
            inputColorGl, GL_TEXTURE_2D, 0, 0, 0, 0, width, height, 1);
        boolean reset = prepareGuidance(sourceDepthId, frame);
        // Blocks until the copy and guidance draw are complete on the GPU, before the native side
        // gains access.
        glFinish();

        unlockObjects();
        int result = DlaaNativeBridge.nativeEvaluate(reset, frame.jitterX(), frame.jitterY());
        if ((result & NGX_FAILURE_MASK) == NGX_FAILURE_VALUE) {
            throw new IllegalStateException("NGX DLAA evaluation failed: " + DlaaNativeBridge.nativeLastError());
        }
        // History is updated only after a successful evaluation, so a failed frame never becomes
        // the previous frame.
        firstFrame = false;
        // Copied so later changes to the frame's matrix do not alter the stored history.
        previousViewProjection = new Matrix4f(frame.viewProjection());
        previousCameraX = frame.cameraX();
        previousCameraY = frame.cameraY();
        previousCameraZ = frame.cameraZ();
        previousLevel = frame.levelIdentity();
        // Relocked before copying out and left locked, the state the next frame and close expect.
        lockObjects();
        glCopyImageSubData(outputColorGl, GL_TEXTURE_2D, 0, 0, 0, 0,
            sourceColorId, GL_TEXTURE_2D, 0, 0, 0, 0, width, height, 1);
        glFinish();
    }

    /**
     * Draws this frame's depth and motion into the guidance textures and returns whether the
     * native history must be reset; every GL state it changes is saved first and restored in the
     * finally block, even when the draw throws.
     */
    private boolean prepareGuidance(int sourceDepthId, DlaaFrameInfo frame) {
        // Levels are compared by reference, so any different level object forces a reset.
        boolean reset = firstFrame || previousViewProjection == null
            || previousLevel != frame.levelIdentity();
        double dx = frame.cameraX() - previousCameraX;
        double dy = frame.cameraY() - previousCameraY;
        double dz = frame.cameraZ() - previousCameraZ;
        // Moving more than 8 units in one frame also resets: dx = 6, dy = 0, dz = 6 gives 72,
        // which exceeds 64.
        if (dx * dx + dy * dy + dz * dz > 64.0) {
            reset = true;
        }

        Matrix4f currentInverse = new Matrix4f(frame.viewProjection());
        // Checked before inverting, since a near-zero determinant gives no usable inverse; the
        // threshold applies to the matrix as given.
        if (Math.abs(currentInverse.determinant()) < 1.0e-8f) {
            throw new IllegalStateException("DLAA camera matrix is singular");
        }
        currentInverse.invert();
        // Without history the current matrix stands in as the previous one; reset is already true
        // in that case.
        Matrix4f previous = previousViewProjection == null
            ? new Matrix4f(frame.viewProjection())
            : previousViewProjection;

        int previousProgram = glGetInteger(GL_CURRENT_PROGRAM);
        int previousActiveTexture = glGetInteger(GL_ACTIVE_TEXTURE);
        int previousFramebuffer = glGetInteger(GL_FRAMEBUFFER_BINDING);
        int previousVao = glGetInteger(GL_VERTEX_ARRAY_BINDING);
        int[] previousViewport = new int[4];
        glGetIntegerv(GL_VIEWPORT, previousViewport);
        boolean previousDepthTest = glIsEnabled(GL_DEPTH_TEST);
        boolean previousBlend = glIsEnabled(GL_BLEND);
        boolean previousCullFace = glIsEnabled(GL_CULL_FACE);
        boolean previousScissorTest = glIsEnabled(GL_SCISSOR_TEST);

        // Unit 0 is made active before its 2D binding is read, so the finally block can restore
        // that binding first and the active unit after it.
        glActiveTexture(GL_TEXTURE0);
        int previousTexture = glGetInteger(GL_TEXTURE_BINDING_2D);
        // Stack memory holds the two 16-float matrix uploads and is released when the block ends.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            glUseProgram(guidanceProgram);
            glBindTexture(GL_TEXTURE_2D, sourceDepthId);
            glUniform1i(glGetUniformLocation(guidanceProgram, "uDepth"), 0);
            glUniform2i(glGetUniformLocation(guidanceProgram, "uSize"), width, height);
            glUniform3f(glGetUniformLocation(guidanceProgram, "uCameraDelta"),
                (float) dx, (float) dy, (float) dz);
            glUniformMatrix4fv(glGetUniformLocation(guidanceProgram, "uCurrentInverseViewProjection"),
                false, currentInverse.get(stack.mallocFloat(16)));
            glUniformMatrix4fv(glGetUniformLocation(guidanceProgram, "uPreviousViewProjection"),
                false, previous.get(stack.mallocFloat(16)));

            // Only the draw framebuffer changes; its outputs 0 and 1 feed the depth and motion
            // textures.
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, guidanceFramebuffer);
            glBindVertexArray(guidanceVao);
            glViewport(0, 0, width, height);
            // These tests are disabled so every pixel of the target gets written.
            glDisable(GL_DEPTH_TEST);
            glDisable(GL_BLEND);
            glDisable(GL_CULL_FACE);
            glDisable(GL_SCISSOR_TEST);
            // Three vertices with no attributes; the vertex shader builds from gl_VertexID one
            // triangle that covers the viewport.
            glDrawArrays(GL_TRIANGLES, 0, 3);
            // Enabled by the font.dlaa.validateGuidance system property; skipped on the first
            // frame, where the previous matrix is only a copy of the current one.
            if (Boolean.getBoolean("font.dlaa.validateGuidance") && !guidanceValidated && !firstFrame) {
                guidanceValidated = true;
                validateGuidanceTextures();
            }
        } finally {
            // GL_FRAMEBUFFER_BINDING read above is the draw binding, so restoring the draw target
            // undoes the switch.
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, previousFramebuffer);
            glBindVertexArray(previousVao);
            glViewport(previousViewport[0], previousViewport[1],
                previousViewport[2], previousViewport[3]);
            setEnabled(GL_DEPTH_TEST, previousDepthTest);
            setEnabled(GL_BLEND, previousBlend);
            setEnabled(GL_CULL_FACE, previousCullFace);
            setEnabled(GL_SCISSOR_TEST, previousScissorTest);
            glBindTexture(GL_TEXTURE_2D, previousTexture);
            glActiveTexture(previousActiveTexture);
            glUseProgram(previousProgram);
        }
        return reset;
    }

    /**
     * Attaches depth to color output 0 and motion to output 1, matching the fragment shader's
     * layout locations; the previous binding is restored before any throw.
     */
    private void configureGuidanceFramebuffer() {
        int previousFramebuffer = glGetInteger(GL_FRAMEBUFFER_BINDING);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, guidanceFramebuffer);
        glFramebufferTexture2D(GL_DRAW_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
            GL_TEXTURE_2D, depthGl, 0);
        glFramebufferTexture2D(GL_DRAW_FRAMEBUFFER, GL_COLOR_ATTACHMENT1,
            GL_TEXTURE_2D, motionGl, 0);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // An FBO draws only to attachment 0 by default, so both outputs must be enabled here
            // for motion to be written.
            glDrawBuffers(stack.ints(GL_COLOR_ATTACHMENT0, GL_COLOR_ATTACHMENT1));
        }
        int status = glCheckFramebufferStatus(GL_DRAW_FRAMEBUFFER);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, previousFramebuffer);
        if (status != GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException(
                "DLAA guidance framebuffer is incomplete: 0x" + Integer.toHexString(status)
            );
        }
    }

    private static void setEnabled(int capability, boolean enabled) {
        if (enabled) {
            glEnable(capability);
        } else {
            glDisable(capability);
        }
    }

    /**
     * Reads both guidance textures back and fails if depth is constant or all motion is zero; the
     * off-heap buffers hold one float per pixel for depth and two for the RG motion, and are freed
     * in the finally block.
     */
    private void validateGuidanceTextures() {
        FloatBuffer depth = memAllocFloat(width * height);
        FloatBuffer motion = memAllocFloat(width * height * 2);
        try {
            glBindTexture(GL_TEXTURE_2D, depthGl);
            // Binds on the unit prepareGuidance made active, whose binding it restores afterwards.
            glGetTexImage(GL_TEXTURE_2D, 0, GL_RED, GL_FLOAT, depth);
            glBindTexture(GL_TEXTURE_2D, motionGl);
            glGetTexImage(GL_TEXTURE_2D, 0, GL_RG, GL_FLOAT, motion);

            // Starting min at 1 and max at 0 lets the first pixel set both; a NaN carries through
            // Math.min and Math.max and fails the check below.
            float minDepth = 1.0f;
            float maxDepth = 0.0f;
            float maxMotion = 0.0f;
            while (depth.hasRemaining()) {
                float value = depth.get();
                minDepth = Math.min(minDepth, value);
                maxDepth = Math.max(maxDepth, value);
            }
            while (motion.hasRemaining()) {
                // Tracks the largest single x or y offset, in pixels, by absolute value.
                maxMotion = Math.max(maxMotion, Math.abs(motion.get()));
            }
            LOGGER.info(
                "Validated DLAA guidance textures: depthRange=[{}, {}], maxMotionPixels={}",
                minDepth,
                maxDepth,
                maxMotion
            );
            if (!(minDepth < maxDepth) || maxMotion <= 0.0f) {
                throw new IllegalStateException("DLAA guidance validation produced constant depth or motion");
            }
        } finally {
            memFree(depth);
            memFree(motion);
        }
    }

    private static int createGuidanceProgram() {
        // Builds a full-screen triangle without vertex data: IDs 0, 1 and 2 give (0,0), (2,0) and
        // (0,2), mapped to (-1,-1), (3,-1) and (-1,3), which covers the whole clip square.
        String vertex = """
            #version 330 core
            void main() {
                vec2 position = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
                gl_Position = vec4(position * 2.0 - 1.0, 0.0, 1.0);
            }
            """;
        // For each pixel, rebuilds a camera-relative position from depth with the inverse current
        // matrix, adds the camera delta to make it relative to the previous camera, and projects
        // it with the previous matrix; motion points from the current pixel to the previous one,
        // and is zero for far-plane depth or a point behind the previous camera.
        String fragment = """
            #version 330 core
            uniform sampler2D uDepth;
            uniform ivec2 uSize;
            uniform mat4 uCurrentInverseViewProjection;
            uniform mat4 uPreviousViewProjection;
            uniform vec3 uCameraDelta;
            layout(location = 0) out float outDepth;
            layout(location = 1) out vec2 outMotion;

            void main() {
                ivec2 pixel = ivec2(gl_FragCoord.xy);
                float depth = texelFetch(uDepth, pixel, 0).r;
                outDepth = depth;

                vec2 currentPixel = vec2(pixel) + vec2(0.5);
                vec2 uv = currentPixel / vec2(uSize);
                vec4 currentClip = vec4(uv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
                vec4 currentRelative = uCurrentInverseViewProjection * currentClip;
                currentRelative /= max(abs(currentRelative.w), 1.0e-6);
                vec4 previousClip = uPreviousViewProjection * vec4(currentRelative.xyz + uCameraDelta, 1.0);
                vec2 previousNdc = previousClip.xy / max(abs(previousClip.w), 1.0e-6);
                vec2 previousPixel = (previousNdc * 0.5 + 0.5) * vec2(uSize);
                vec2 motion = previousPixel - currentPixel;
                if (depth >= 0.999999 || previousClip.w <= 0.0) motion = vec2(0.0);
                outMotion = motion;
            }
            """;
        // Once linked, the program keeps its own code, so the shaders can be deleted; GL only
        // flags them while attached.
        int vs = compileShader(GL_VERTEX_SHADER, vertex);
        int fs = compileShader(GL_FRAGMENT_SHADER, fragment);
        int program = glCreateProgram();
        glAttachShader(program, vs);
        glAttachShader(program, fs);
        glLinkProgram(program);
        glDeleteShader(vs);
        glDeleteShader(fs);
        if (glGetProgrami(program, GL_LINK_STATUS) == 0) {
            String message = glGetProgramInfoLog(program);
            glDeleteProgram(program);
            throw new IllegalStateException("Could not link DLAA guidance shader: " + message);
        }
        return program;
    }

    /**
     * Compiles one stage; on failure the shader is deleted and the info log goes into the
     * exception.
     */
    private static int compileShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        if (glGetShaderi(shader, GL_COMPILE_STATUS) == 0) {
            String message = glGetShaderInfoLog(shader);
            glDeleteShader(shader);
            throw new IllegalStateException("Could not compile DLAA guidance shader: " + message);
        }
        return shader;
    }

    private static int glId(Object gpuTexture) {
        if (gpuTexture == null) {
            throw new IllegalStateException("DLAA requires a complete OpenGL render target");
        }
        try {
            Method method;
            try {
                method = gpuTexture.getClass().getMethod("glId");
            } catch (NoSuchMethodException ignored) {
                method = gpuTexture.getClass().getMethod("method_68427");
            }
            Object id = method.invoke(gpuTexture);
            if (id instanceof Integer value && value > 0) {
                return value;
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            throw new IllegalStateException("Could not access the OpenGL texture ID", exception);
        }
        throw new IllegalStateException("Minecraft is not using an OpenGL texture backend");
    }

    /**
     * Sets locked only when the driver call succeeds, so a failure leaves the flag unchanged.
     */
    private void lockObjects() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer objects = stack.mallocPointer(4)
                .put(inputColorObject)
                .put(outputColorObject)
                .put(depthObject)
                .put(motionObject)
                .flip();
            if (!WGLNVDXInterop.wglDXLockObjectsNV(interopDevice, objects)) {
                throw new IllegalStateException("wglDXLockObjectsNV failed");
            }
            locked = true;
        }
    }

    private void unlockObjects() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer objects = stack.mallocPointer(4)
                .put(inputColorObject)
                .put(outputColorObject)
                .put(depthObject)
                .put(motionObject)
                .flip();
            if (!WGLNVDXInterop.wglDXUnlockObjectsNV(interopDevice, objects)) {
                throw new IllegalStateException("wglDXUnlockObjectsNV failed");
            }
            locked = false;
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        // Marked closed first so a second call returns at once, even if the cleanup below throws.
        closed = true;
        // Unlock errors are ignored so unregistering and deletion still run.
        if (locked) {
            try {
                unlockObjects();
            } catch (RuntimeException ignored) {
            }
        }
        // Registrations are removed before their textures are deleted and the device closed; the
        // native shutdown comes last.
        WGLNVDXInterop.wglDXUnregisterObjectNV(interopDevice, inputColorObject);
        WGLNVDXInterop.wglDXUnregisterObjectNV(interopDevice, outputColorObject);
        WGLNVDXInterop.wglDXUnregisterObjectNV(interopDevice, depthObject);
        WGLNVDXInterop.wglDXUnregisterObjectNV(interopDevice, motionObject);
        glDeleteProgram(guidanceProgram);
        glDeleteFramebuffers(guidanceFramebuffer);
        glDeleteVertexArrays(guidanceVao);
        glDeleteTextures(inputColorGl);
        glDeleteTextures(outputColorGl);
        glDeleteTextures(depthGl);
        glDeleteTextures(motionGl);
        WGLNVDXInterop.wglDXCloseDeviceNV(interopDevice);
        DlaaNativeBridge.nativeShutdown();
    }
}
