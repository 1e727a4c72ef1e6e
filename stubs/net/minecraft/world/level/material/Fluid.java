// Stand-in for Minecraft's Fluid: a fluid with its tags.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState state = new FluidState(this);

    public Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
    }

    public FluidState defaultFluidState() { return state; }

    boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }
}
