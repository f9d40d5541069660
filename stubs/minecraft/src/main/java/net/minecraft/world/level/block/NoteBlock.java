// Stand-in for Minecraft's NoteBlock: its instrument and note (0..24) properties; a use raises the note by one,
// 24 wrapping to 0.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public class NoteBlock extends Block {
    public static final EnumProperty<NoteBlockInstrument> INSTRUMENT = EnumProperty.create("instrument", NoteBlockInstrument.class);
    public static final IntegerProperty NOTE = IntegerProperty.create("note", 0, 24);

    public NoteBlock() {
        super(NoteBlockInstrument.BASS, Map.of(INSTRUMENT, NoteBlockInstrument.HARP, NOTE, 0));
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, ClientLevel level, BlockPos pos) {
        level.setBlock(pos, state.setValue(NOTE, (state.getValue(NOTE) + 1) % 25), 3);
        return InteractionResult.SUCCESS;
    }
}
