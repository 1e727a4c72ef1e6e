/*
 * Handles two server-to-client payloads: per-entity weathering state and the list of registered
 * skin effects. For weathering state, every value is checked on the network thread. Out-of-range
 * indexes are reset and finite levels are clamped to 0..1. The payload's own arrays are
 * overwritten during this check. Writes to WeatheringDataManager are then queued with
 * context.enqueueWork so they run on the client thread. Registry sync follows the same split:
 * SkinEffect objects are built first, and registration is queued.
 */
package com.example.weathering.client;

import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;
import com.example.weathering.network.RegistrySyncPayload;
import com.example.weathering.network.WeatheringSyncPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ClientPayloadHandler {

    /**
     * The only entity reference in the payload is its network id. It is resolved to a UUID inside
     * the queued task, and that UUID keys every WeatheringDataManager write.
     */
    public static void handleWeatheringSync(WeatheringSyncPayload payload, IPayloadContext context) {
        // Sanitize incoming data before enqueueing the update
        // Extract all values from payload
        int entityId = payload.entityId();
        float[] dirtLayers = payload.dirtLayers();
        float blood = payload.blood();
        float wetness = payload.wetness();
        float charred = payload.charred();
        float frost = payload.frost();
        int dirtType = payload.dirtType();
        int[] dirtMasks = payload.dirtMasks();
        int[] layerBiomes = payload.layerBiomes();
        int[] layerOrder = payload.layerOrder();
        int bloodMaskIndex = payload.bloodMaskIndex();
        int wetMaskIndex = payload.wetMaskIndex();
        int charMaskIndex = payload.charMaskIndex();
        int frostMaskIndex = payload.frostMaskIndex();
        float shakeIntensity = payload.shakeIntensity();

        // Extract dynamic effects
        final Map<ResourceLocation, Float> dynamicLevels = new HashMap<>();
        final Map<ResourceLocation, Integer> dynamicMasks = new HashMap<>();
        // Each dynamic level is made finite and clamped before storage, so NaN becomes 0.0 and 1.7
        // becomes 1.0. Its mask is copied as received.
        for (WeatheringSyncPayload.DynamicEffectData eff : payload.dynamicEffects()) {
            ResourceLocation effectId = eff.id();
            float val = eff.level();
            int mask = eff.mask();
            if (Float.isNaN(val) || Float.isInfinite(val)) val = 0.0f;
            val = Math.max(0.0f, Math.min(1.0f, val)); // Clamp
            dynamicLevels.put(effectId, val);
            dynamicMasks.put(effectId, mask);
        }

        // Sanitize arrays in-place
        for (int i = 0; i < 4; i++) {
            if (Float.isNaN(dirtLayers[i]) || Float.isInfinite(dirtLayers[i])) {
                dirtLayers[i] = 0.0f;
            }
            dirtLayers[i] = Math.max(0.0f, Math.min(1.0f, dirtLayers[i])); // Clamp

            // Sanitize masks (0-10000 is valid range)
            if (dirtMasks[i] < 0 || dirtMasks[i] > 10000) {
                dirtMasks[i] = 0;
            }

            // Validate layer biomes (0-4 is valid range)
            if (layerBiomes[i] < 0 || layerBiomes[i] > 4) {
                layerBiomes[i] = 0;
            }

            // Validate layer order (0-3 is valid range)
            if (layerOrder[i] < 0 || layerOrder[i] > 3) {
                layerOrder[i] = i; // Fallback to linear order
            }
        }

        // Drop the update if any scalar float is invalid
        if (Float.isNaN(blood) || Float.isInfinite(blood)
                || Float.isNaN(wetness) || Float.isInfinite(wetness)
                || Float.isNaN(charred) || Float.isInfinite(charred)
                || Float.isNaN(frost) || Float.isInfinite(frost)) {
            // A NaN or infinite dirt layer is zeroed, but a non-finite blood, wetness, charred or
            // frost value drops the whole packet. Nothing is queued in that case, so the client
            // keeps its previous state for this entity.
            return;
        }

        // Validate indices
        if (dirtType < 0 || dirtType > 3) dirtType = 0;
        // Scalar mask indexes follow the same 0..10000 rule as the dirt masks and fall back to 0.
        if (bloodMaskIndex < 0 || bloodMaskIndex > 10000) bloodMaskIndex = 0;
        if (wetMaskIndex < 0 || wetMaskIndex > 10000) wetMaskIndex = 0;
        if (charMaskIndex < 0 || charMaskIndex > 10000) charMaskIndex = 0;
        if (frostMaskIndex < 0 || frostMaskIndex > 10000) frostMaskIndex = 0;

        // Final references for lambda capture. The payload and its own arrays, already sanitized
        // above, are captured as they are.
        final float finalBlood = Math.max(0.0f, Math.min(1.0f, blood));
        // These four are already known to be finite, so only clamping is left: 1.4 becomes 1.0 and
        // -0.2 becomes 0.0.
        final float finalWetness = Math.max(0.0f, Math.min(1.0f, wetness));
        final float finalCharred = Math.max(0.0f, Math.min(1.0f, charred));
        final float finalFrost = Math.max(0.0f, Math.min(1.0f, frost));
        final int finalDirtType = dirtType;
        final int finalBloodMaskIndex = bloodMaskIndex;
        final int finalWetMaskIndex = wetMaskIndex;
        final int finalCharMaskIndex = charMaskIndex;
        final int finalFrostMaskIndex = frostMaskIndex;

        // Everything below runs later on the client thread, where the level and entity can be
        // read.
        context.enqueueWork(() -> {
            Minecraft client = Minecraft.getInstance();
            // With no loaded level there is no entity to resolve, and the update is discarded.
            if (client.level == null) return;

            Entity entity = client.level.getEntity(entityId);
            // If the entity is not loaded on this client, the whole update is ignored.
            if (entity != null) {
                UUID uuid = entity.getUUID();
                for (int i = 0; i < 4; i++) {
                    WeatheringDataManager.setDirtLayer(uuid, i, dirtLayers[i]);
                    // Always update mask and biome
                    WeatheringDataManager.setDirtLayerMask(uuid, i, dirtMasks[i]);
                    WeatheringDataManager.setLayerBiomeType(uuid, i, layerBiomes[i]);

                    // Clean up max tracking when layer is empty (saves memory)
                    if (dirtLayers[i] <= 0.001f) {
                        String maxLevelKey = uuid.toString() + "_" + i;
                        WeatheringFeatureRenderer.MAX_DIRT_LEVELS.remove(maxLevelKey);
                    }
                }
                // Single mode keeps one peak for the merged dirt; it goes once all dirt is gone.
                if (WeatheringDataManager.getDirt(uuid) <= 0.001f) {
                    // getDirt is read only after all four layers have been written, so this check
                    // sees the new values.
                    WeatheringFeatureRenderer.MAX_DIRT_LEVELS.remove(uuid.toString() + "_0_single_max");
                }
                // The order array is stored whole, after each slot was checked in the loop above.
                WeatheringDataManager.setLayerOrder(uuid, layerOrder);
                WeatheringDataManager.setBlood(uuid, finalBlood);
                WeatheringDataManager.setWetness(uuid, finalWetness);
                WeatheringDataManager.setCharred(uuid, finalCharred);
                WeatheringDataManager.setFrost(uuid, finalFrost);
                WeatheringDataManager.setDirtType(uuid, finalDirtType);
                WeatheringDataManager.setBloodMaskIndex(uuid, finalBloodMaskIndex);
                WeatheringDataManager.setWetMaskIndex(uuid, finalWetMaskIndex);
                WeatheringDataManager.setCharMaskIndex(uuid, finalCharMaskIndex);
                WeatheringDataManager.setFrostMaskIndex(uuid, finalFrostMaskIndex);
                WeatheringDataManager.setShakeIntensity(uuid, shakeIntensity);
                // The two disabled flags are read from the payload inside the task and are stored
                // as received.
                WeatheringDataManager.setBreathingDisabled(uuid, payload.breathingDisabled());
                WeatheringDataManager.setShakeDisabled(uuid, payload.shakeDisabled());
                // Only effect ids present in the payload are written. An effect missing from the
                // payload keeps whatever level and mask it already had here.
                dynamicLevels.forEach((effectId, level) -> {
                    WeatheringDataManager.setDynamicEffectLevel(uuid, effectId, level);
                });

                // Sync Masks
                dynamicMasks.forEach((effectId, mask) -> {
                    WeatheringDataManager.setDynamicEffectMask(uuid, effectId, mask);
                });
            }
        });
    }

    /**
     * BlendMode.valueOf throws on an unknown name. That exception ends the method before
     * enqueueWork is called, so a bad entry means none of the received effects are registered.
     */
    public static void handleRegistrySync(RegistrySyncPayload payload, IPayloadContext context) {
        // Build effect objects on the network thread, register them on the client thread
        List<SkinEffect> receivedEffects = new ArrayList<>();

        // Build effect list on the network thread
        for (RegistrySyncPayload.EffectData eff : payload.effects()) {
            SkinEffect.BlendMode blendMode = SkinEffect.BlendMode.valueOf(eff.blendMode());

            SkinEffect effect = new SkinEffect(
                    eff.id(),
                    eff.textures(),
                    eff.defaultColor(),
                    eff.scale(),
                    eff.useAdaptiveColor(),
                    blendMode,
                    eff.hideOuterLayers()
            );

            receivedEffects.add(effect);
        }

        // Do registration on the client thread
        context.enqueueWork(() -> {
            // All effects are registered in payload order within a single client-thread task.
            for (SkinEffect effect : receivedEffects) {
                SkinEffectRegistry.register(effect);
            }
        });
    }
}
