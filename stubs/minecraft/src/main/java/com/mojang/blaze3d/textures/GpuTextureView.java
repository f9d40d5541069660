// Stand-in for Blaze3D's GpuTextureView: a view of a texture that draws can sample or write.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }
}
