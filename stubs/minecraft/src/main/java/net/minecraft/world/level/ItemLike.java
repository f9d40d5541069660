// Stand-in for Minecraft's ItemLike: something an ItemStack can be made of.
package net.minecraft.world.level;

public interface ItemLike {
}
