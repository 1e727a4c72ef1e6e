// Stand-in for Minecraft's BlockState: the default state of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

/**
 * Each block has one state here; vanilla blocks can have many, one per combination of property
 * values.
 */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean isSolid() { return block.isSolid(); }
    public boolean is(TagKey<Block> tag) { return block.is(tag); }
    public boolean is(Block other) { return block == other; }
    public FluidState getFluidState() { return block.getFluid().defaultFluidState(); }

    @Override public String toString() { return block.toString(); }
}
