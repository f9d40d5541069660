// Stand-in for Minecraft's SoundEvents: the sounds the mods play by name.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HARP = register("block.note_block.harp");

    public static Holder.Reference<SoundEvent> register(String path) {
        return new Holder.Reference<>(new SoundEvent(Identifier.withDefaultNamespace(path)));
    }
}
