package com.example.weathering.mixin;

import com.example.weathering.client.SkinColorCache;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records each HttpTexture's location at construction so the downloaded image can be tied to that
 * location when it loads.
 */
@Mixin(HttpTexture.class)
public abstract class PlayerSkinTextureMixin {

    // Map to bind the downloaded HttpTexture instance to its unique ResourceLocation
    @Unique
    private static final Map<HttpTexture, ResourceLocation> TEXTURE_LOCATIONS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Inject into the HttpTexture constructor to register its texture ResourceLocation.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(File cacheFile, String url, ResourceLocation location, boolean processData, Runnable onDownloaded, CallbackInfo ci) {
        // Keys are weak, so an entry goes away once the texture is no longer referenced elsewhere.
        // All access goes through the synchronized wrapper.
        TEXTURE_LOCATIONS.put((HttpTexture) (Object) this, location);
    }

    /**
     * Inject at the start of HttpTexture::loadCallback, which receives the downloaded skin image.
     */
    @Inject(method = "loadCallback", at = @At("HEAD"))
    private void onSkinLoaded(NativeImage image, CallbackInfo ci) {
        // Textures with no recorded location are skipped. This runs at HEAD, before loadCallback's
        // own handling of the image.
        ResourceLocation loc = TEXTURE_LOCATIONS.get((HttpTexture) (Object) this);
        if (loc != null) {
            // Analyze the skin image and cache the result for this texture location
            SkinColorCache.analyzeAndCache(loc, image);
        }
    }
}
