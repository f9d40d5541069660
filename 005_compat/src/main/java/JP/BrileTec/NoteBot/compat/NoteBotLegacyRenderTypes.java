/*
 * Supplies render types for lines of any width and for filled boxes, each either depth-tested or
 * drawn on top of the world. Line types are built on first request and cached per width and mode,
 * so repeat calls return the same instance. The always-on-top fill is built once when the class
 * loads, and the depth-tested fill is the built-in debug filled box. The class extends
 * RenderStateShard to reach its protected shard constants.
 */
package JP.BrileTec.NoteBot.compat;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

public final class NoteBotLegacyRenderTypes extends RenderStateShard {
    /**
     * computeIfAbsent on a concurrent map keeps one RenderType per key even when called from
     * several threads.
     */
    private static final ConcurrentMap<Long, RenderType> LINES = new ConcurrentHashMap<>();
    private static final RenderType ALWAYS_ON_TOP_FILL = createAlwaysOnTopFill();

    private NoteBotLegacyRenderTypes() {
        super("notebot_legacy_render_types", () -> {}, () -> {});
    }

    public static RenderType line(float width, boolean alwaysOnTop) {
        // NaN, infinite, zero or negative widths fall back to 1.0, so line(-2, false) and line(1,
        // false) share one cached type.
        float sanitizedWidth = Float.isFinite(width) && width > 0.0F ? width : 1.0F;
        int widthBits = Float.floatToIntBits(sanitizedWidth);
        // Cache key: low 32 bits hold the width's float bits, bit 32 marks always-on-top.
        long key = Integer.toUnsignedLong(widthBits) | (alwaysOnTop ? (1L << 32) : 0L);
        return LINES.computeIfAbsent(key, ignored -> createLine(sanitizedWidth, widthBits, alwaysOnTop));
    }

    public static RenderType fill(boolean alwaysOnTop) {
        return alwaysOnTop ? ALWAYS_ON_TOP_FILL : RenderType.debugFilledBox();
    }

    /**
     * The name is built from the width's bits in hex, plus "_top" when on top, so width 2.0 (bits
     * 0x40000000) becomes "notebot_lines_40000000".
     */
    private static RenderType createLine(float width, int widthBits, boolean alwaysOnTop) {
        RenderType.CompositeState state = RenderType.CompositeState.builder()
            .setShaderState(RENDERTYPE_LINES_SHADER)
            .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(width)))
            .setLayeringState(VIEW_OFFSET_Z_LAYERING)
            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
            .setOutputState(ITEM_ENTITY_TARGET)
            .setDepthTestState(alwaysOnTop ? NO_DEPTH_TEST : LEQUAL_DEPTH_TEST)
            .setWriteMaskState(alwaysOnTop ? COLOR_WRITE : COLOR_DEPTH_WRITE)
            .setCullState(NO_CULL)
            .createCompositeState(false);
        return RenderType.create(
            "notebot_lines_" + Integer.toUnsignedString(widthBits, 16) + (alwaysOnTop ? "_top" : ""),
            DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES,
            1536,
            false,
            false,
            state
        );
    }

    /**
     * With no depth test and colour-only writes, the box draws over everything and leaves the
     * depth buffer unchanged; the sixth argument to create turns on sorting on upload.
     */
    private static RenderType createAlwaysOnTopFill() {
        RenderType.CompositeState state = RenderType.CompositeState.builder()
            .setShaderState(POSITION_COLOR_SHADER)
            .setLayeringState(VIEW_OFFSET_Z_LAYERING)
            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
            .setDepthTestState(NO_DEPTH_TEST)
            .setWriteMaskState(COLOR_WRITE)
            .createCompositeState(false);
        return RenderType.create(
            "notebot_debug_filled_box_top",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLE_STRIP,
            1536,
            false,
            true,
            state
        );
    }
}
