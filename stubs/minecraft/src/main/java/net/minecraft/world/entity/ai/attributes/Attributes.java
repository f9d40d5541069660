// Stand-in for Minecraft's Attributes registry: the attributes the mods read or set.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> CAMERA_DISTANCE =
            new Holder.Reference<>(new Attribute(4.0, 0.0, 32.0));
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE =
            new Holder.Reference<>(new Attribute(4.5, 0.0, 64.0));
}
