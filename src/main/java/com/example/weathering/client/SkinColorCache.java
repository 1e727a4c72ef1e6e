package com.example.weathering.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Skin tone of each downloaded skin, keyed by its texture location. Skins are analysed on the
 * download thread while frames read the cache.
 */
public class SkinColorCache {

    /** Average face colour (0..1 per channel) and its luminance. */
    public static class ColorData {
        public final float r;
        public final float g;
        public final float b;
        public final float skinLuminance;

        public ColorData(float r, float g, float b, float skinLuminance) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.skinLuminance = skinLuminance;
        }
    }

    // The same tone the renderer assumes for mobs.
    private static final ColorData DEFAULT = new ColorData(0.85f, 0.70f, 0.60f, 0.65f);
    private static final ConcurrentHashMap<ResourceLocation, ColorData> CACHE = new ConcurrentHashMap<>();

    /**
     * Averages the opaque pixels of the face, the front of the head at x 8..15, y 8..15 of a 64x64
     * skin (scaled for larger skins). Pixels are packed ABGR. A skin with no opaque face pixel
     * gets the default tone.
     */
    public static void analyzeAndCache(ResourceLocation location, NativeImage image) {
        if (location == null || image == null) return;
        int scale = Math.max(1, image.getWidth() / 64);
        long sumR = 0, sumG = 0, sumB = 0;
        int count = 0;
        for (int y = 8 * scale; y < 16 * scale && y < image.getHeight(); y++) {
            for (int x = 8 * scale; x < 16 * scale && x < image.getWidth(); x++) {
                int pixel = image.getPixelRGBA(x, y);
                if ((pixel >>> 24) < 128) continue;
                sumR += pixel & 0xFF;
                sumG += (pixel >> 8) & 0xFF;
                sumB += (pixel >> 16) & 0xFF;
                count++;
            }
        }
        if (count == 0) {
            CACHE.put(location, DEFAULT);
            return;
        }
        float r = sumR / (255.0f * count);
        float g = sumG / (255.0f * count);
        float b = sumB / (255.0f * count);
        CACHE.put(location, new ColorData(r, g, b, 0.299f * r + 0.587f * g + 0.114f * b));
    }

    /** Never null: a skin not analysed reads as the default tone. */
    public static ColorData getColors(ResourceLocation location) {
        if (location == null) return DEFAULT;
        return CACHE.getOrDefault(location, DEFAULT);
    }
}
