// Stand-in for Minecraft's block tags the mod checks.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /**
     * Named by a bare string, while Minecraft's tag keys also carry the registry.
     */
    public static final TagKey<Block> PLANKS = new TagKey<>("minecraft:planks");
    public static final TagKey<Block> WOOL_CARPETS = new TagKey<>("minecraft:wool_carpets");
    public static final TagKey<Block> SNOW = new TagKey<>("minecraft:snow");
    public static final TagKey<Block> SAND = new TagKey<>("minecraft:sand");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = new TagKey<>("minecraft:base_stone_overworld");
    public static final TagKey<Block> BASE_STONE_NETHER = new TagKey<>("minecraft:base_stone_nether");

    private BlockTags() {}
}
