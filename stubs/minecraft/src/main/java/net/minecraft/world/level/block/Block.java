// Stand-in for Minecraft's Block: a block type with its default state and the note block instrument it gives.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    private final NoteBlockInstrument instrument;
    private final BlockState defaultState;

    public Block() {
        this(NoteBlockInstrument.HARP, Map.of());
    }

    public Block(NoteBlockInstrument instrument, Map<Property<?>, Comparable<?>> defaults) {
        this.instrument = instrument;
        this.defaultState = new BlockState(this, defaults);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public NoteBlockInstrument instrument() {
        return instrument;
    }

    // The block's answer to a right click without an item.
    public InteractionResult useWithoutItem(BlockState state, ClientLevel level, BlockPos pos) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        return Blocks.BY_NAME.entrySet().stream().filter(entry -> entry.getValue() == this)
                .map(Map.Entry::getKey).findFirst().orElse("block");
    }
}
