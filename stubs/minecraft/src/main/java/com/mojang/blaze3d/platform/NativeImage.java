// Stand-in for Minecraft's NativeImage: an image of ABGR pixels held in a Java array.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void setPixelABGR(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    @Override
    public void close() {
        pixels = new int[0];
    }
}
