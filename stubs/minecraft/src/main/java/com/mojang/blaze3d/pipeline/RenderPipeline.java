// Stand-in for Minecraft's RenderPipeline: a named GPU pipeline, here only its name.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
