// Stand-in for Minecraft's blocks: the few the host's worlds are built from.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = new Block("block.minecraft.air", false, Fluids.EMPTY, Set.of());
    public static final Block WATER = new Block("block.minecraft.water", false, Fluids.WATER, Set.of());
    public static final Block POWDER_SNOW = new Block("block.minecraft.powder_snow", false, Fluids.EMPTY, Set.of(BlockTags.SNOW));
    /**
     * Vanilla puts most of these blocks in more tags (dirt, grass block and mud in minecraft:dirt,
     * ice in minecraft:ice, stone bricks in minecraft:stone_bricks); here any tag not listed tests
     * false.
     */
    public static final Block DIRT = new Block("block.minecraft.dirt", Set.of());
    public static final Block GRASS_BLOCK = new Block("block.minecraft.grass_block", Set.of());
    public static final Block MUD = new Block("block.minecraft.mud", Set.of());
    public static final Block SAND = new Block("block.minecraft.sand", Set.of(BlockTags.SAND));
    public static final Block SANDSTONE = new Block("block.minecraft.sandstone", Set.of());
    public static final Block STONE = new Block("block.minecraft.stone", Set.of(BlockTags.BASE_STONE_OVERWORLD));
    public static final Block GRAVEL = new Block("block.minecraft.gravel", Set.of());
    public static final Block STONE_BRICKS = new Block("block.minecraft.stone_bricks", Set.of());
    public static final Block SNOW_BLOCK = new Block("block.minecraft.snow_block", Set.of(BlockTags.SNOW));
    public static final Block ICE = new Block("block.minecraft.ice", Set.of());
    public static final Block OAK_PLANKS = new Block("block.minecraft.oak_planks", Set.of(BlockTags.PLANKS));
    public static final Block WHITE_CARPET = new Block("block.minecraft.white_carpet", Set.of(BlockTags.WOOL_CARPETS));
    public static final Block HAY_BLOCK = new Block("block.minecraft.hay_block", Set.of());

    private Blocks() {}
}
