// Stand-in for Minecraft's LocalPlayer: the player the client controls.
package net.minecraft.client.player;

import net.minecraft.world.entity.LivingEntity;

public class LocalPlayer extends LivingEntity {
}
