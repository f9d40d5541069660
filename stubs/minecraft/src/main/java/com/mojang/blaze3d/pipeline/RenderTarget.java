// Stand-in for Minecraft's RenderTarget: a colour (and depth) buffer of a size. Nothing is rendered: it records
// what is done to it (resizes, blits, post-effect passes) so that a frame can be checked.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class RenderTarget {
    public int width;
    public int height;
    protected final String label;
    protected final boolean useDepth;
    private final List<String> operations = new ArrayList<>();
    private GpuTexture colorTexture;
    private GpuTexture depthTexture;
    private GpuTextureView colorTextureView;

    protected RenderTarget(String label, boolean useDepth) {
        this.label = label;
        this.useDepth = useDepth;
    }

    public void resize(int width, int height) {
        createBuffers(width, height);
        operations.add("resize " + width + "x" + height);
    }

    public void createBuffers(int width, int height) {
        this.width = width;
        this.height = height;
        colorTexture = new GpuTexture(label + " / Color", width, height);
        colorTextureView = new GpuTextureView(colorTexture);
        depthTexture = useDepth ? new GpuTexture(label + " / Depth", width, height) : null;
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    /** Draws this target's colour, scaled to fit, over the given texture. */
    public void blitAndBlendToTexture(GpuTextureView output) {
        operations.add("blit " + width + "x" + height + " to " + output.texture().getLabel()
                + " " + output.texture().getWidth(0) + "x" + output.texture().getHeight(0));
    }

    /** What was done to this target, oldest first. */
    public List<String> operations() {
        return operations;
    }
}
