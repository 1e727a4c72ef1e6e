// Stand-in for Minecraft's Biome: a base temperature that cools with height.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final float baseTemperature;

    public Biome(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() { return baseTemperature; }

    /** Above Y 80 the air cools by 0.05 every 40 blocks; below 0.15 snow falls instead of rain. */
    public boolean coldEnoughToSnow(BlockPos pos) {
        float temperature = baseTemperature - Math.max(0, pos.getY() - 80) * 0.05f / 40.0f;
        return temperature < 0.15f;
    }
}
