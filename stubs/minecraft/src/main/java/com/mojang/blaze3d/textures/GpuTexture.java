// Stand-in for Blaze3D's GpuTexture: a labelled texture of a size (no GPU memory is held).
package com.mojang.blaze3d.textures;

public class GpuTexture {
    private final String label;
    private final int width;
    private final int height;

    public GpuTexture(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }
}
