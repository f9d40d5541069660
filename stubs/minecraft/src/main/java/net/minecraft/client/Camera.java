// Stand-in for Minecraft's Camera: at the entity's eyes, or in third person moved back by the entity's
// camera_distance, but no farther than the first block behind it (getMaxZoom).
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private ClientLevel level;
    private Vec3 position = new Vec3(0, 0, 0);
    private Vec3 forwards = new Vec3(0, 0, 1);

    public void setup(ClientLevel level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.level = level;
        double yRot = Math.toRadians(entity.getYRot() + (thirdPersonReverse ? 180.0F : 0.0F));
        double xRot = Math.toRadians(thirdPersonReverse ? -entity.getXRot() : entity.getXRot());
        forwards = new Vec3(-Math.sin(yRot) * Math.cos(xRot), -Math.sin(xRot), Math.cos(yRot) * Math.cos(xRot));
        position = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        if (detached) {
            float distance = entity instanceof LivingEntity living ? (float) living.getAttributeValue(Attributes.CAMERA_DISTANCE) : 4.0F;
            position = position.add(forwards.scale(-getMaxZoom(distance)));
        }
    }

    // Walks the blocks along the ray behind the camera and stops at the face of the first block that is not air.
    private float getMaxZoom(float maxZoom) {
        double[] origin = {position.x, position.y, position.z};
        double[] direction = {-forwards.x, -forwards.y, -forwards.z};
        int[] cell = {Mth.floor(origin[0]), Mth.floor(origin[1]), Mth.floor(origin[2])};
        while (true) {
            double next = maxZoom;
            int axis = -1;
            for (int i = 0; i < 3; i++) {
                if (direction[i] != 0.0) {
                    double crossing = ((direction[i] > 0.0 ? cell[i] + 1 : cell[i]) - origin[i]) / direction[i];
                    if (crossing < next) {
                        next = crossing;
                        axis = i;
                    }
                }
            }
            if (axis < 0) {
                return maxZoom;
            }
            cell[axis] += direction[axis] > 0.0 ? 1 : -1;
            if (!level.getBlockState(new BlockPos(cell[0], cell[1], cell[2])).isAir()) {
                return (float) next;
            }
        }
    }

    public Vec3 position() {
        return position;
    }
}
