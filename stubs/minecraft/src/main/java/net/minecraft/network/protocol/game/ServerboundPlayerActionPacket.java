// Stand-in for Minecraft's ServerboundPlayerActionPacket: a block action (start or stop hitting it) at a position.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

public record ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) implements Packet<Object> {
    @Override
    public String toString() {
        return "PlayerAction " + action + " " + pos + " " + direction.getName();
    }

    public enum Action {
        START_DESTROY_BLOCK,
        ABORT_DESTROY_BLOCK
    }
}
