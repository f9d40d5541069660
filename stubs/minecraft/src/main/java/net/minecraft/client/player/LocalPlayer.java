// Stand-in for Minecraft's LocalPlayer: the player the client controls; its reach, what it looks at, its arm swings
// (sent to the server), and the sounds played and system messages shown to it, which it prints.
package net.minecraft.client.player;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends LivingEntity {
    public boolean hasInfiniteMaterials() {
        return false;
    }

    public double blockInteractionRange() {
        return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    // Within reach when the block's box is closer to the eyes than the reach plus the buffer.
    public boolean isWithinBlockInteractionRange(BlockPos pos, double buffer) {
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)), 0.0D);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)), 0.0D);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)), 0.0D);
        double reach = blockInteractionRange() + buffer;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    // The first block along the view direction within the range, found in small steps, and the face entered.
    public HitResult pick(ClientLevel level, double range) {
        double yaw = Math.toRadians(getYRot());
        double pitch = Math.toRadians(getXRot());
        Vec3 step = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)).scale(0.01D);
        Vec3 point = getEyePosition();
        BlockPos previous = BlockPos.containing(point.x, point.y, point.z);
        for (int i = 0; i < range * 100; i++) {
            point = point.add(step);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (!level.getBlockState(pos).isAir()) {
                Direction face = pos.getY() != previous.getY() ? (pos.getY() > previous.getY() ? Direction.DOWN : Direction.UP)
                        : pos.getX() != previous.getX() ? (pos.getX() > previous.getX() ? Direction.WEST : Direction.EAST)
                        : pos.getZ() > previous.getZ() ? Direction.NORTH : Direction.SOUTH;
                return new BlockHitResult(point, face, pos, false);
            }
            previous = pos;
        }
        return BlockHitResult.miss(point, Direction.UP, previous);
    }

    public void swing(InteractionHand hand) {
        Minecraft.getInstance().getConnection().send(new ServerboundSwingPacket(hand));
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        System.out.println("Sound: " + sound + String.format(Locale.ROOT, " volume %.1f pitch %.3f", volume, pitch));
    }

    public void sendSystemMessage(Component message) {
        System.out.println("Message: " + message.getString());
    }
}
