// Stand-in for Minecraft's DamageSource: a damage of one type.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public record DamageSource(ResourceKey<DamageType> type) {
    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }
}
