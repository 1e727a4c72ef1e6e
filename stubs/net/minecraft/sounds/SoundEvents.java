// Stand-in for Minecraft's sound events the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Built unregistered, unlike Minecraft, which registers each sound event.
     */
    public static final SoundEvent HONEYCOMB_WAX_ON = new SoundEvent(ResourceLocation.withDefaultNamespace("item.honeycomb.wax_on"));
    public static final SoundEvent WET_GRASS_HIT = new SoundEvent(ResourceLocation.withDefaultNamespace("block.wet_grass.hit"));
    public static final SoundEvent GENERIC_SPLASH = new SoundEvent(ResourceLocation.withDefaultNamespace("entity.generic.splash"));

    private SoundEvents() {}
}
