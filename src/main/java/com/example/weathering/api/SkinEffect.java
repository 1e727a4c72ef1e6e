package com.example.weathering.api;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A skin overlay that another mod defines: which masks it draws, in what colour and shell size,
 * how it blends, and whether it hides the outer skin layer while active. Levels and masks per
 * entity are kept by WeatheringDataManager and set through SkinEffectManager.
 */
public class SkinEffect {
    /** TRANSLUCENT blends over the skin with the scene's light; GLOW draws full-bright. */
    public enum BlendMode { TRANSLUCENT, GLOW }

    private final ResourceLocation id;
    private final List<ResourceLocation> maskTextures;
    private final List<ResourceLocation> slimMaskTextures;
    private final int defaultColor;
    private final float scale;
    private final boolean useAdaptiveColor;
    private final BlendMode blendMode;
    private final boolean hideOuterLayers;

    /**
     * An effect without masks for slim-armed skins; those players get the regular masks.
     */
    public SkinEffect(ResourceLocation id, List<ResourceLocation> maskTextures, int defaultColor, float scale,
                      boolean useAdaptiveColor, BlendMode blendMode, boolean hideOuterLayers) {
        this(id, maskTextures, List.of(), defaultColor, scale, useAdaptiveColor, blendMode, hideOuterLayers);
    }

    public SkinEffect(ResourceLocation id, List<ResourceLocation> maskTextures, List<ResourceLocation> slimMaskTextures,
                      int defaultColor, float scale, boolean useAdaptiveColor, BlendMode blendMode, boolean hideOuterLayers) {
        this.id = id;
        this.maskTextures = List.copyOf(maskTextures);
        this.slimMaskTextures = List.copyOf(slimMaskTextures);
        this.defaultColor = defaultColor;
        this.scale = scale;
        this.useAdaptiveColor = useAdaptiveColor;
        this.blendMode = blendMode;
        this.hideOuterLayers = hideOuterLayers;
    }

    public ResourceLocation getId() { return id; }
    public List<ResourceLocation> getMaskTextures() { return maskTextures; }
    public List<ResourceLocation> getSlimMaskTextures() { return slimMaskTextures; }
    public int getDefaultColor() { return defaultColor; }
    public float getScale() { return scale; }
    public boolean isUseAdaptiveColor() { return useAdaptiveColor; }
    public BlendMode getBlendMode() { return blendMode; }
    public boolean isHideOuterLayers() { return hideOuterLayers; }
}
