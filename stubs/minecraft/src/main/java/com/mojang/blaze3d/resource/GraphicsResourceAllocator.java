// Stand-in for Blaze3D's GraphicsResourceAllocator: where post-effect passes get their intermediate targets.
package com.mojang.blaze3d.resource;

public interface GraphicsResourceAllocator {
    GraphicsResourceAllocator UNPOOLED = new GraphicsResourceAllocator() {
    };
}
