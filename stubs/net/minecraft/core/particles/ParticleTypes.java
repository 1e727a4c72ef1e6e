// Stand-in for Minecraft's vanilla particle types the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType FALLING_WATER = simple("falling_water");
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake");
    public static final SimpleParticleType INSTANT_EFFECT = simple("instant_effect");
    public static final SimpleParticleType DRIPPING_WATER = simple("dripping_water");
    public static final SimpleParticleType GLOW = simple("glow");
    public static final SimpleParticleType SPLASH = simple("splash");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType BUBBLE = simple("bubble");
    /**
     * Registered with no codec, while Minecraft's falling_dust has one that encodes the block
     * state.
     */
    public static final ParticleType<BlockParticleOption> FALLING_DUST =
            BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace("falling_dust"), new ParticleType<>(false));

    private ParticleTypes() {}

    private static SimpleParticleType simple(String name) {
        return BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
