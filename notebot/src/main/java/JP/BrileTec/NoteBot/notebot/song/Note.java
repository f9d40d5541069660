package JP.BrileTec.NoteBot.notebot.song;

import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

// A note block sound: its instrument (null means any instrument) and its note level 0..24.
public record Note(NoteBlockInstrument instrument, int noteLevel) {
}
