/*
 * Draws outline and filled boxes and floating text labels in the world through one of two paths,
 * chosen once when the class loads. If the gizmo API can be found by reflection, every call is
 * forwarded to it at once. Otherwise calls are queued in two static lists and drawn at frame end
 * through the legacy render-type path. Class and method names are looked up by their named form
 * first and translated through the Fabric mapping resolver when needed. Callers are expected to
 * call beginFrame, then submit shapes, then call endFrame or finishLegacyFrame; the queues are
 * static state shared by all of these.
 */
package JP.BrileTec.NoteBot.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NoteBotWorldRenderCompat {
    /**
     * Resolved once during class initialization. It is null when any gizmo class or member cannot
     * be found, and every public method branches on it.
     */
    private static final GizmoApi GIZMOS = GizmoApi.load();
    /**
     * Null if any required legacy member is missing. It is only used when GIZMOS is null.
     */
    private static final LegacyRenderApi LEGACY_RENDERER = LegacyRenderApi.load();
    /**
     * Queued commands for the legacy path only; on the gizmo path, submissions bypass these lists.
     */
    private static final List<BoxCommand> BOXES = new ArrayList<>();
    private static final List<TextCommand> TEXTS = new ArrayList<>();

    private NoteBotWorldRenderCompat() {
    }

    /**
     * Clears the queues first, so commands left from a frame that was never finished are not
     * drawn. When gizmos are available, it returns the collection handle from
     * collectPerFrameGizmos; otherwise it returns a no-op closer, so callers can use
     * try-with-resources either way.
     */
    public static AutoCloseable beginFrame(LevelRenderer renderer) {
        BOXES.clear();
        TEXTS.clear();
        if (GIZMOS == null) {
            return () -> {
            };
        }
        return GIZMOS.collect(renderer);
    }

    /**
     * Clears only on the gizmo path; on the legacy path the queued commands are left for
     * finishLegacyFrame to draw.
     */
    public static void endFrame(Minecraft client) {
        if (GIZMOS != null) {
            BOXES.clear();
            TEXTS.clear();
        }
    }

    /**
     * Returns at once on the gizmo path. Otherwise it draws the queue when a legacy renderer
     * exists and clears the queue in both cases, so without a legacy renderer the queued commands
     * are dropped.
     */
    public static void finishLegacyFrame(Minecraft client) {
        if (GIZMOS != null) {
            return;
        }
        if (LEGACY_RENDERER != null) {
            renderLegacy(client);
        }
        BOXES.clear();
        TEXTS.clear();
    }

    public static Vec3 cameraPosition(Camera camera) {
        // Each candidate name is mapped to its runtime name and tried in turn. A reflective
        // failure or a non-Vec3 result moves on to the next name, and the first Vec3 returned
        // wins.
        for (String methodName : new String[] {"getPosition", "position"}) {
            try {
                String runtimeName = runtimeMethodName(
                        "net.minecraft.client.Camera",
                        methodName,
                        "()Lnet/minecraft/world/phys/Vec3;"
                );
                Object position = camera.getClass().getMethod(runtimeName).invoke(camera);
                if (position instanceof Vec3 vec3) {
                    return vec3;
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        // Reached only when neither accessor produced a Vec3.
        throw new IllegalStateException("Unable to read the active camera position.");
    }

    public static void stroke(AABB box, int color, float lineWidth, boolean alwaysOnTop) {
        if (GIZMOS != null) {
            // Passes fill 0 so the gizmo style carries only the outline.
            GIZMOS.cuboid(box, color, lineWidth, 0, alwaysOnTop);
            return;
        }
        // A null fill color marks the command as outline-only for renderLegacyBoxes.
        BOXES.add(new BoxCommand(box, color, lineWidth, null, alwaysOnTop));
    }

    public static void fill(AABB box, int color, boolean alwaysOnTop) {
        if (GIZMOS != null) {
            // Stroke color 0 with width 1.0 gives a fill-only gizmo style.
            GIZMOS.cuboid(box, 0, 1.0f, color, alwaysOnTop);
            return;
        }
        // A null stroke color keeps this box out of the outline passes and out of
        // distinctLineWidths.
        BOXES.add(new BoxCommand(box, null, 1.0f, color, alwaysOnTop));
    }

    public static void strokeAndFill(
            AABB box,
            int lineColor,
            float lineWidth,
            int fillColor,
            boolean alwaysOnTop
    ) {
        if (GIZMOS != null) {
            GIZMOS.cuboid(box, lineColor, lineWidth, fillColor, alwaysOnTop);
            return;
        }
        BOXES.add(new BoxCommand(box, lineColor, lineWidth, fillColor, alwaysOnTop));
    }

    public static void billboardTextOverBlock(
            String text,
            BlockPos pos,
            int line,
            int color,
            float worldHeight
    ) {
        if (GIZMOS != null) {
            GIZMOS.billboardText(text, pos, line, color, worldHeight);
            return;
        }
        TEXTS.add(new TextCommand(text, pos, line, color, worldHeight));
    }

    private static void renderLegacy(Minecraft client) {
        // Skips drawing when there is no world or player. The caller still clears the queue
        // afterwards.
        if (client == null || client.level == null || client.player == null || client.gameRenderer == null) {
            return;
        }
        Camera camera = client.gameRenderer.getMainCamera();
        // Translating by the negated camera position turns the world-space box coordinates into
        // camera-relative ones.
        Vec3 cameraPos = cameraPosition(camera);
        PoseStack poseStack = new PoseStack();
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        MultiBufferSource.BufferSource buffers = client.renderBuffers().bufferSource();

        // Depth-tested boxes go first. The second pass runs only if there are labels or
        // always-on-top boxes.
        renderLegacyBoxes(poseStack, buffers, false);
        // Labels and always-on-top boxes are drawn with the depth test disabled.
        if (!TEXTS.isEmpty() || BOXES.stream().anyMatch(BoxCommand::alwaysOnTop)) {
            LEGACY_RENDERER.setDepthTest(false);
            // The finally block turns depth testing back on even if a label or box draw throws.
            try {
                renderLegacyText(client, camera, buffers);
                renderLegacyBoxes(poseStack, buffers, true);
            } finally {
                LEGACY_RENDERER.setDepthTest(true);
            }
        }
    }

    private static void renderLegacyBoxes(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            boolean alwaysOnTop
    ) {
        // Without the custom factory, the same fill type is used for both passes, and only the
        // depth-test toggle separates them.
        Object fillType = LEGACY_RENDERER.fillType(alwaysOnTop);
        VertexConsumer fillBuffer = LEGACY_RENDERER.buffer(buffers, fillType);
        boolean wroteFill = false;
        for (BoxCommand command : BOXES) {
            if (command.alwaysOnTop() == alwaysOnTop && command.fillColor() != null) {
                float[] rgba = rgba(command.fillColor());
                AABB box = command.box();
                LEGACY_RENDERER.filledBox(poseStack, fillBuffer, box, rgba);
                wroteFill = true;
            }
        }
        // endBatch flushes only when something was written, so an empty pass issues no draw.
        if (wroteFill) {
            LEGACY_RENDERER.endBatch(buffers, fillType);
        }

        // One batch per distinct width, because setLineWidth changes global state that applies to
        // the whole flushed batch.
        for (float lineWidth : distinctLineWidths(alwaysOnTop)) {
            // Widths below 1 are clamped; 0.5 is drawn at 1.0. Matching at the inner loop still
            // uses the raw width, so 0.5 and 0.8 become two separate batches, both drawn at 1.0.
            float effectiveWidth = Math.max(1.0f, lineWidth);
            Object lineType = LEGACY_RENDERER.lineType(effectiveWidth, alwaysOnTop);
            VertexConsumer lineBuffer = LEGACY_RENDERER.buffer(buffers, lineType);
            boolean wroteLine = false;
            LEGACY_RENDERER.setLineWidth(effectiveWidth);
            for (BoxCommand command : BOXES) {
                if (command.alwaysOnTop() == alwaysOnTop
                        && command.strokeColor() != null
                        && Float.compare(command.lineWidth(), lineWidth) == 0) {
                    float[] rgba = rgba(command.strokeColor());
                    LEGACY_RENDERER.lineBox(poseStack, lineBuffer, command.box(), rgba);
                    wroteLine = true;
                }
            }
            if (wroteLine) {
                LEGACY_RENDERER.endBatch(buffers, lineType);
            }
        }
        // Restores the default width so later rendering is not left with the last batch's width.
        LEGACY_RENDERER.setLineWidth(1.0f);
    }

    /**
     * Keeps first-seen order. List.contains uses Float.equals, which agrees with the Float.compare
     * test in renderLegacyBoxes: NaN matches NaN, and 0.0f and -0.0f stay distinct.
     */
    private static List<Float> distinctLineWidths(boolean alwaysOnTop) {
        List<Float> widths = new ArrayList<>();
        for (BoxCommand command : BOXES) {
            if (command.alwaysOnTop() == alwaysOnTop
                    && command.strokeColor() != null
                    && !widths.contains(command.lineWidth())) {
                widths.add(command.lineWidth());
            }
        }
        return widths;
    }

    private static void renderLegacyText(
            Minecraft client,
            Camera camera,
            MultiBufferSource.BufferSource buffers
    ) {
        for (TextCommand command : TEXTS) {
            // Each label gets a fresh pose stack, so one label's transform never carries into the
            // next.
            PoseStack poseStack = new PoseStack();
            Vec3 cameraPos = cameraPosition(camera);
            double x = command.pos().getX() + 0.5d - cameraPos.x;
            double y = command.pos().getY() + 1.3d + command.line() * 0.2d - cameraPos.y;
            double z = command.pos().getZ() + 0.5d - cameraPos.z;
            poseStack.translate(x, y, z);
            // Applying the camera rotation makes the text plane face the viewer.
            poseStack.mulPose(camera.rotation());
            // One font unit becomes worldHeight / 16 blocks; for example, worldHeight 0.5 gives
            // 0.03125. Negating X and Y flips font space, whose Y grows downward, into the rotated
            // world frame.
            float pixelScale = command.worldHeight() / 16.0f;
            poseStack.scale(-pixelScale, -pixelScale, pixelScale);
            // Shifts left by half the text width to centre it; a width of 40 gives drawX = -20.
            float drawX = -client.font.width(command.text()) / 2.0f;
            // Drawn without shadow and in see-through mode, with background color 0, into the
            // shared buffer source.
            client.font.drawInBatch(
                    command.text(),
                    drawX,
                    0.0f,
                    command.color(),
                    false,
                    poseStack.last().pose(),
                    buffers,
                    Font.DisplayMode.SEE_THROUGH,
                    0,
                    15728880
            );
        }
        // Flushes every pending buffer once after all labels are queued.
        if (!TEXTS.isEmpty()) {
            buffers.endBatch();
        }
    }

    /**
     * Reads the int as ARGB and returns components in r, g, b, a order, each scaled to 0..1. For
     * example, 0x80FF0000 gives [1.0, 0.0, 0.0, about 0.502].
     */
    private static float[] rgba(int color) {
        return new float[] {
                ((color >>> 16) & 0xFF) / 255.0f,
                ((color >>> 8) & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f,
                ((color >>> 24) & 0xFF) / 255.0f
        };
    }

    /**
     * A null strokeColor means no outline and a null fillColor means no fill. lineWidth only
     * matters for outlines.
     */
    private record BoxCommand(
            AABB box,
            Integer strokeColor,
            float lineWidth,
            Integer fillColor,
            boolean alwaysOnTop
    ) {
    }

    /**
     * line is the stacking index used by renderLegacyText; worldHeight is the label's height in
     * blocks, divided into 16 font units.
     */
    private record TextCommand(String text, BlockPos pos, int line, int color, float worldHeight) {
    }

    /**
     * Reflective handles for the legacy path. The depth-test and line-width methods and the two
     * custom factories may be null; the other members are required.
     */
    private record LegacyRenderApi(
            Object lineType,
            Object fillType,
            Method getBuffer,
            Method endBatch,
            Method renderLineBox,
            Method addFilledBox,
            Method disableDepthTest,
            Method enableDepthTest,
            Method lineWidth,
            Method customLineType,
            Method customFillType
    ) {
        /**
         * Any missing required member makes the whole API null, which disables legacy drawing. The
         * optional custom render-type class leaves its two factories null on failure, and the
         * default lines and debugFilledBox types are used instead.
         */
        private static LegacyRenderApi load() {
            try {
                Class<?> renderType = loadRuntimeClass("net.minecraft.client.renderer.RenderType");
                String lineFactoryName = runtimeMethodName(
                        "net.minecraft.client.renderer.RenderType",
                        "lines",
                        "()Lnet/minecraft/client/renderer/RenderType;"
                );
                String fillFactoryName = runtimeMethodName(
                        "net.minecraft.client.renderer.RenderType",
                        "debugFilledBox",
                        "()Lnet/minecraft/client/renderer/RenderType;"
                );
                // The static factories are invoked once here, and the resulting type objects are
                // reused every frame.
                Object lineType = renderType.getMethod(lineFactoryName).invoke(null);
                Object fillType = renderType.getMethod(fillFactoryName).invoke(null);
                String getBufferName = runtimeMethodName(
                        "net.minecraft.client.renderer.MultiBufferSource",
                        "getBuffer",
                        "(Lnet/minecraft/client/renderer/RenderType;)"
                                + "Lcom/mojang/blaze3d/vertex/VertexConsumer;"
                );
                String endBatchName = runtimeMethodName(
                        "net.minecraft.client.renderer.MultiBufferSource$BufferSource",
                        "endBatch",
                        "(Lnet/minecraft/client/renderer/RenderType;)V"
                );
                // Looked up on BufferSource with the runtime RenderType class as the parameter, so
                // the names must match the runtime mappings.
                Method getBuffer = MultiBufferSource.BufferSource.class
                        .getMethod(getBufferName, renderType);
                Method endBatch = MultiBufferSource.BufferSource.class
                        .getMethod(endBatchName, renderType);
                // Found by parameter signature rather than by name, so mapped names do not matter:
                // pose stack, buffer, box and four color floats.
                Method renderLineBox = findStaticByParameters(
                        LevelRenderer.class,
                        PoseStack.class,
                        VertexConsumer.class,
                        AABB.class,
                        float.class,
                        float.class,
                        float.class,
                        float.class
                );
                // Signature of six doubles for the min and max corners, then four color floats.
                Method addFilledBox = findStaticByParameters(
                        LevelRenderer.class,
                        PoseStack.class,
                        VertexConsumer.class,
                        double.class,
                        double.class,
                        double.class,
                        double.class,
                        double.class,
                        double.class,
                        float.class,
                        float.class,
                        float.class,
                        float.class
                );
                // Loaded by its plain name with no mapping fallback; if it is absent, the outer
                // catch disables the legacy path.
                Class<?> renderSystem = Class.forName("com.mojang.blaze3d.systems.RenderSystem");
                Method disableDepthTest = findOptionalStatic(renderSystem, "disableDepthTest");
                Method enableDepthTest = findOptionalStatic(renderSystem, "enableDepthTest");
                Method lineWidth = findOptionalStatic(renderSystem, "lineWidth", float.class);
                Method customLineType = null;
                Method customFillType = null;
                try {
                    // Loaded without initialization. Either lookup failing leaves both factories
                    // null.
                    Class<?> exactRenderTypes = Class.forName(
                            "JP.BrileTec.NoteBot.compat.NoteBotLegacyRenderTypes",
                            false,
                            NoteBotWorldRenderCompat.class.getClassLoader()
                    );
                    customLineType = exactRenderTypes
                            .getMethod("line", float.class, boolean.class);
                    customFillType = exactRenderTypes
                            .getMethod("fill", boolean.class);
                } catch (ReflectiveOperationException | LinkageError ignored) {
                }
                return new LegacyRenderApi(
                        lineType,
                        fillType,
                        getBuffer,
                        endBatch,
                        renderLineBox,
                        addFilledBox,
                        disableDepthTest,
                        enableDepthTest,
                        lineWidth,
                        customLineType,
                        customFillType
                );
            } catch (ReflectiveOperationException | LinkageError ignored) {
                return null;
            }
        }

        /**
         * Uses the custom factory with width and pass when present. Otherwise it returns the one
         * shared lines type whatever the arguments.
         */
        private Object lineType(float width, boolean alwaysOnTop) {
            return renderType(customLineType, lineType, width, alwaysOnTop);
        }

        private Object fillType(boolean alwaysOnTop) {
            return renderType(customFillType, fillType, alwaysOnTop);
        }

        /**
         * Reflective failures are rethrown as IllegalStateException and propagate out of the
         * frame's render pass.
         */
        private VertexConsumer buffer(MultiBufferSource.BufferSource buffers, Object type) {
            try {
                return (VertexConsumer) getBuffer.invoke(buffers, type);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException(
                        "Unable to acquire the NoteBot legacy render buffer.",
                        error
                );
            }
        }

        private void endBatch(MultiBufferSource.BufferSource buffers, Object type) {
            try {
                endBatch.invoke(buffers, type);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException(
                        "Unable to flush the NoteBot legacy render buffer.",
                        error
                );
            }
        }

        private void lineBox(
                PoseStack poseStack,
                VertexConsumer buffer,
                AABB box,
                float[] rgba
        ) {
            try {
                renderLineBox.invoke(null, poseStack, buffer, box,
                        rgba[0], rgba[1], rgba[2], rgba[3]);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException(
                        "Unable to render a NoteBot legacy outline.",
                        error
                );
            }
        }

        private void filledBox(
                PoseStack poseStack,
                VertexConsumer buffer,
                AABB box,
                float[] rgba
        ) {
            try {
                addFilledBox.invoke(null, poseStack, buffer,
                        box.minX, box.minY, box.minZ,
                        box.maxX, box.maxY, box.maxZ,
                        rgba[0], rgba[1], rgba[2], rgba[3]);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException(
                        "Unable to render a NoteBot legacy fill.",
                        error
                );
            }
        }

        /**
         * Does nothing when the matching RenderSystem method was not found.
         */
        private void setDepthTest(boolean enabled) {
            invokeOptional(enabled ? enableDepthTest : disableDepthTest);
        }

        private void setLineWidth(float width) {
            invokeOptional(lineWidth, width);
        }

        /**
         * The varargs become the factory's argument list. A factory failure throws rather than
         * falling back.
         */
        private static Object renderType(Method factory, Object fallback, Object... arguments) {
            if (factory == null) {
                return fallback;
            }
            try {
                return factory.invoke(null, arguments);
            } catch (ReflectiveOperationException | LinkageError error) {
                throw new IllegalStateException(
                        "Unable to create a NoteBot legacy render type.",
                        error
                );
            }
        }

        /**
         * Considers public static methods only. If several match, the one returned depends on
         * getMethods ordering, which is unspecified.
         */
        private static Method findStaticByParameters(Class<?> owner, Class<?>... parameters)
                throws NoSuchMethodException {
            for (Method method : owner.getMethods()) {
                if (Modifier.isStatic(method.getModifiers())
                        && Arrays.equals(method.getParameterTypes(), parameters)) {
                    return method;
                }
            }
            throw new NoSuchMethodException(owner.getName());
        }

        /**
         * Returns null for a missing or non-static method, so callers treat it as optional.
         */
        private static Method findOptionalStatic(
                Class<?> owner,
                String name,
                Class<?>... parameters
        ) {
            try {
                Method method = owner.getMethod(name, parameters);
                return Modifier.isStatic(method.getModifiers()) ? method : null;
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        }

        /**
         * A null method or a reflective failure is silently ignored.
         */
        private static void invokeOptional(Method method, Object... arguments) {
            if (method == null) {
                return;
            }
            try {
                method.invoke(null, arguments);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    /**
     * Reflective handles for the gizmo API; load returns null unless every one of them is found.
     */
    private record GizmoApi(
            Constructor<?> styleConstructor,
            Method cuboid,
            Method billboardText,
            Method alwaysOnTop,
            Class<?> propertiesType,
            Method collectPerFrameGizmos
    ) {
        /**
         * cuboid and billboardText are matched by parameter signature, with a return type
         * assignable to GizmoProperties. collectPerFrameGizmos must return an AutoCloseable, since
         * beginFrame hands it straight to the caller.
         */
        private static GizmoApi load() {
            try {
                Class<?> gizmosType = loadRuntimeClass("net.minecraft.gizmos.Gizmos");
                Class<?> styleType = loadRuntimeClass("net.minecraft.gizmos.GizmoStyle");
                Class<?> propertiesType = loadRuntimeClass("net.minecraft.gizmos.GizmoProperties");
                Constructor<?> styleConstructor = styleType.getConstructor(
                        int.class,
                        float.class,
                        int.class
                );
                Method cuboid = findStatic(gizmosType, propertiesType, AABB.class, styleType);
                Method billboardText = findStatic(
                        gizmosType,
                        propertiesType,
                        String.class,
                        BlockPos.class,
                        int.class,
                        int.class,
                        float.class
                );
                String alwaysOnTopName = runtimeMethodName(
                        "net.minecraft.gizmos.GizmoProperties",
                        "setAlwaysOnTop",
                        "()Lnet/minecraft/gizmos/GizmoProperties;"
                );
                Method alwaysOnTop = propertiesType.getMethod(alwaysOnTopName);
                String collectName = runtimeMethodName(
                        "net.minecraft.client.renderer.LevelRenderer",
                        "collectPerFrameGizmos",
                        "()Lnet/minecraft/gizmos/Gizmos$TemporaryCollection;"
                );
                Method collectPerFrameGizmos = LevelRenderer.class.getMethod(collectName);
                if (!AutoCloseable.class.isAssignableFrom(collectPerFrameGizmos.getReturnType())) {
                    return null;
                }
                return new GizmoApi(
                        styleConstructor,
                        cuboid,
                        billboardText,
                        alwaysOnTop,
                        propertiesType,
                        collectPerFrameGizmos
                );
            } catch (ReflectiveOperationException | LinkageError ignored) {
                return null;
            }
        }

        /**
         * If the invocation fails, a no-op closer is returned so the caller's try-with-resources
         * still works.
         */
        private AutoCloseable collect(LevelRenderer renderer) {
            try {
                return (AutoCloseable) collectPerFrameGizmos.invoke(renderer);
            } catch (ReflectiveOperationException ignored) {
                return () -> {
                };
            }
        }

        private void cuboid(AABB box, int stroke, float strokeWidth, int fill, boolean top) {
            try {
                // The style is built from (stroke color, stroke width, fill color), in constructor
                // order.
                Object style = styleConstructor.newInstance(stroke, strokeWidth, fill);
                Object properties = cuboid.invoke(null, box, style);
                // setAlwaysOnTop is applied to the returned properties only when requested and
                // when the result really is a GizmoProperties. Its return value is ignored.
                if (top && propertiesType.isInstance(properties)) {
                    alwaysOnTop.invoke(properties);
                }
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException("Unable to submit a NoteBot world marker.", error);
            }
        }

        private void billboardText(String text, BlockPos pos, int line, int color, float scale) {
            try {
                billboardText.invoke(null, text, pos, line, color, scale);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException("Unable to submit a NoteBot world label.", error);
            }
        }

        /**
         * Same signature search as findStaticByParameters, but it also requires the return type to
         * be assignable to returnType.
         */
        private static Method findStatic(
                Class<?> owner,
                Class<?> returnType,
                Class<?>... parameters
        ) throws NoSuchMethodException {
            for (Method method : owner.getMethods()) {
                if (Modifier.isStatic(method.getModifiers())
                        && returnType.isAssignableFrom(method.getReturnType())
                        && Arrays.equals(method.getParameterTypes(), parameters)) {
                    return method;
                }
            }
            throw new NoSuchMethodException(owner.getName());
        }
    }

    /**
     * Tries the named class first and, if it is absent, retries with the Fabric-mapped name.
     * Neither attempt runs static initializers.
     */
    private static Class<?> loadRuntimeClass(String namedClass)
            throws ReflectiveOperationException {
        ClassLoader loader = NoteBotWorldRenderCompat.class.getClassLoader();
        try {
            return Class.forName(namedClass, false, loader);
        } catch (ClassNotFoundException ignored) {
            String mapped = runtimeClassName(namedClass);
            return Class.forName(mapped, false, loader);
        }
    }

    /**
     * Falls back to the input name when Fabric or its resolver is unavailable.
     */
    private static String runtimeClassName(String namedClass) {
        try {
            Object resolver = fabricMappingResolver();
            Class<?> resolverType = Class.forName("net.fabricmc.loader.api.MappingResolver");
            return (String) resolverType
                    .getMethod("mapClassName", String.class, String.class)
                    .invoke(resolver, "named", namedClass);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return namedClass;
        }
    }

    /**
     * The descriptor uses named-namespace types. Any failure returns the plain name, which works
     * when names are not remapped at runtime.
     */
    private static String runtimeMethodName(
            String owner,
            String name,
            String descriptor
    ) {
        try {
            Object resolver = fabricMappingResolver();
            Class<?> resolverType = Class.forName("net.fabricmc.loader.api.MappingResolver");
            return (String) resolverType
                    .getMethod(
                            "mapMethodName",
                            String.class,
                            String.class,
                            String.class,
                            String.class
                    )
                    .invoke(resolver, "named", owner, name, descriptor);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return name;
        }
    }

    /**
     * Calls FabricLoader.getInstance().getMappingResolver() reflectively, so this class has no
     * compile-time dependency on the loader.
     */
    private static Object fabricMappingResolver() throws ReflectiveOperationException {
        Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
        Object instance = fabricLoader.getMethod("getInstance").invoke(null);
        return fabricLoader.getMethod("getMappingResolver").invoke(instance);
    }

}
