// Stand-in for Minecraft's Block: a description id, its tags and whether it is solid ground.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class Block {
    private final String descriptionId;
    private final Set<TagKey<Block>> tags;
    final boolean solid;
    final Fluid fluid;
    private final BlockState defaultState = new BlockState(this);

    public Block(String descriptionId, boolean solid, Fluid fluid, Set<TagKey<Block>> tags) {
        this.descriptionId = descriptionId;
        this.solid = solid;
        this.fluid = fluid;
        this.tags = tags;
    }

    /** A solid block with no fluid and the given tags. */
    public Block(String descriptionId, Set<TagKey<Block>> tags) {
        this(descriptionId, true, Fluids.EMPTY, tags);
    }

    public String getDescriptionId() { return descriptionId; }
    public BlockState defaultBlockState() { return defaultState; }
    public boolean isSolid() { return solid; }
    public Fluid getFluid() { return fluid; }
    public boolean is(TagKey<Block> tag) { return tags.contains(tag); }

    @Override public String toString() { return descriptionId; }
}
