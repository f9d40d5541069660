package JP.BrileTec.NoteBot.notebot;

import java.util.Locale;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public enum InstrumentDetectMode {
    BLOCK_STATE,
    BELOW_BLOCK;

    public static InstrumentDetectMode parse(String input) {
        if (input == null) {
            return null;
        }
        return switch (input.trim().toLowerCase(Locale.ROOT)) {
            case "blockstate", "block_state" -> BLOCK_STATE;
            case "below", "below_block" -> BELOW_BLOCK;
            default -> null;
        };
    }

    public NoteBlockInstrument detect(BlockState noteBlock, BlockPos pos, ClientLevel level) {
        return switch (this) {
            case BLOCK_STATE -> noteBlock.getValue(NoteBlock.INSTRUMENT);
            case BELOW_BLOCK -> level.getBlockState(pos.below()).instrument();
        };
    }
}
