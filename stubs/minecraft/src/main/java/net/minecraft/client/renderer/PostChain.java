// Stand-in for Minecraft's PostChain: a post-effect's passes, each reading targets and writing one. Processing
// records every pass on the main target instead of running its shader.
package net.minecraft.client.renderer;

import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.minecraft.resources.Identifier;

public class PostChain {
    public static final Identifier MAIN_TARGET_ID = Identifier.withDefaultNamespace("main");

    private final Identifier id;
    private final List<Pass> passes;

    PostChain(Identifier id, List<Pass> passes) {
        this.id = id;
        this.passes = List.copyOf(passes);
    }

    public void process(RenderTarget mainTarget, GraphicsResourceAllocator allocator) {
        for (Pass pass : passes) {
            mainTarget.operations().add("post " + id + " pass " + pass.program() + " " + String.join("+", pass.inputs()) + " -> " + pass.output());
        }
    }

    record Pass(Identifier program, List<String> inputs, String output) {
    }
}
