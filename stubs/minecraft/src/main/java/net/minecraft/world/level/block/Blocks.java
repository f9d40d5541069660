// Stand-in for Minecraft's Blocks: the block types, by their registry names.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public class Blocks {
    public static final Map<String, Block> BY_NAME = new LinkedHashMap<>();
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");

    private static Block register(String name) {
        Block block = new Block();
        BY_NAME.put("minecraft:" + name, block);
        return block;
    }
}
