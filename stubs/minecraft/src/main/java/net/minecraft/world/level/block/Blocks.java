// Stand-in for Minecraft's Blocks: the block types, by their registry names, with the note block instrument each gives.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public class Blocks {
    public static final Map<String, Block> BY_NAME = new LinkedHashMap<>();
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone", new Block(NoteBlockInstrument.BASEDRUM, Map.of()));
    public static final Block NOTE_BLOCK = register("note_block", new NoteBlock());
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block DIRT = register("dirt");
    public static final Block SAND = register("sand", new Block(NoteBlockInstrument.SNARE, Map.of()));
    public static final Block GLASS = register("glass", new Block(NoteBlockInstrument.HAT, Map.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(NoteBlockInstrument.BASS, Map.of()));
    public static final Block CLAY = register("clay", new Block(NoteBlockInstrument.FLUTE, Map.of()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(NoteBlockInstrument.BELL, Map.of()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(NoteBlockInstrument.GUITAR, Map.of()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(NoteBlockInstrument.CHIME, Map.of()));
    public static final Block BONE_BLOCK = register("bone_block", new Block(NoteBlockInstrument.XYLOPHONE, Map.of()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(NoteBlockInstrument.IRON_XYLOPHONE, Map.of()));
    public static final Block SOUL_SAND = register("soul_sand", new Block(NoteBlockInstrument.COW_BELL, Map.of()));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new Block(NoteBlockInstrument.DIDGERIDOO, Map.of()));
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block(NoteBlockInstrument.BIT, Map.of()));
    public static final Block HAY_BLOCK = register("hay_block", new Block(NoteBlockInstrument.BANJO, Map.of()));
    public static final Block GLOWSTONE = register("glowstone", new Block(NoteBlockInstrument.PLING, Map.of()));
    public static final Block ZOMBIE_HEAD = register("zombie_head", new Block(NoteBlockInstrument.ZOMBIE, Map.of()));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new Block(NoteBlockInstrument.SKELETON, Map.of()));
    public static final Block CREEPER_HEAD = register("creeper_head", new Block(NoteBlockInstrument.CREEPER, Map.of()));
    public static final Block DRAGON_HEAD = register("dragon_head", new Block(NoteBlockInstrument.DRAGON, Map.of()));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Block(NoteBlockInstrument.WITHER_SKELETON, Map.of()));
    public static final Block PIGLIN_HEAD = register("piglin_head", new Block(NoteBlockInstrument.PIGLIN, Map.of()));
    public static final Block PLAYER_HEAD = register("player_head", new Block(NoteBlockInstrument.CUSTOM_HEAD, Map.of()));

    private static Block register(String name) {
        return register(name, new Block());
    }

    private static Block register(String name, Block block) {
        BY_NAME.put("minecraft:" + name, block);
        return block;
    }
}
