// Stand-in for Minecraft's ServerboundMovePlayerPacket: the player's position sent to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public abstract class ServerboundMovePlayerPacket implements Packet<Object> {
    protected final double x;
    protected final double y;
    protected final double z;
    protected final boolean onGround;

    protected ServerboundMovePlayerPacket(double x, double y, double z, boolean onGround) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.onGround = onGround;
    }

    public static class Pos extends ServerboundMovePlayerPacket {
        public Pos(Vec3 pos, boolean onGround, boolean horizontalCollision) {
            super(pos.x, pos.y, pos.z, onGround);
        }

        @Override
        public String toString() {
            return "MovePlayer.Pos " + x + " " + y + " " + z + " onGround=" + onGround;
        }
    }
}
