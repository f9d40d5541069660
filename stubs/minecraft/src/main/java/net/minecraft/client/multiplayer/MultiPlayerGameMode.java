// Stand-in for Minecraft's MultiPlayerGameMode: block clicks, sent to the server; a use acts on the block at once
// (the stand-in folds the server's answer in).
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ClientLevel level;
    private final ClientPacketListener connection;
    private BlockPos destroyBlockPos;

    public MultiPlayerGameMode(ClientLevel level, ClientPacketListener connection) {
        this.level = level;
        this.connection = connection;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        connection.send(new ServerboundUseItemOnPacket(hand, hitResult));
        BlockState state = level.getBlockState(hitResult.getBlockPos());
        return state.getBlock().useWithoutItem(state, level, hitResult.getBlockPos());
    }

    public boolean startDestroyBlock(BlockPos pos, Direction direction) {
        connection.send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, direction));
        destroyBlockPos = pos;
        return true;
    }

    public void stopDestroyBlock() {
        if (destroyBlockPos != null) {
            connection.send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, Direction.DOWN));
            destroyBlockPos = null;
        }
    }
}
