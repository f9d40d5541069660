// Stand-in for Minecraft's ClientLevel: the blocks of the world the client shows.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        // A note block takes the instrument of the block below it when that block changes.
        BlockState above = getBlockState(pos.above());
        if (above.getBlock() instanceof NoteBlock) {
            blocks.put(pos.above(), above.setValue(NoteBlock.INSTRUMENT, state.instrument()));
        }
        return true;
    }
}
