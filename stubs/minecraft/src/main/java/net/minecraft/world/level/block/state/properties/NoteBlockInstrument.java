// Stand-in for Minecraft's NoteBlockInstrument: the 23 note block instruments in their order, each with its sound.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public enum NoteBlockInstrument {
    HARP,
    BASEDRUM,
    SNARE,
    HAT,
    BASS,
    FLUTE,
    BELL,
    GUITAR,
    CHIME,
    XYLOPHONE,
    IRON_XYLOPHONE,
    COW_BELL,
    DIDGERIDOO,
    BIT,
    BANJO,
    PLING,
    ZOMBIE,
    SKELETON,
    CREEPER,
    DRAGON,
    WITHER_SKELETON,
    PIGLIN,
    CUSTOM_HEAD;

    private final Holder<SoundEvent> soundEvent =
            SoundEvents.register("block.note_block." + name().toLowerCase(Locale.ROOT));

    public Holder<SoundEvent> getSoundEvent() {
        return soundEvent;
    }
}
