package com.example.weathering.api;

import com.example.weathering.WeatheringDataManager;
import com.example.weathering.network.WeatheringNetworking;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Utility class for managing DYNAMIC skin effects on entities.
 * Use this to apply/remove RUNTIME effects like snow, mud, curses, ice, etc.
 * <p>
 * Examples:
 * SkinEffectManager.setIntensity(player, ResourceLocation.fromNamespaceAndPath("example", "frostbite"), 1.0f);
 * SkinEffectManager.setIntensity(zombie, ResourceLocation.fromNamespaceAndPath("example", "radiation_sickness"), 0.8f);
 */
public class SkinEffectManager {

    /**
     * Sets the intensity of a dynamic skin effect on an entity.
     * On the server, changes are synced to all clients tracking the entity.
     *
     * @param entity The target entity (player, mob, etc.)
     * @param effectId The skin effect ID (must be a registered effect)
     * @param intensity Effect strength: 0.0 = removed, 1.0 = full effect
     */
    public static void setIntensity(LivingEntity entity, ResourceLocation effectId, float intensity) {
        // Null entity or id is a silent no-op; nothing is stored or synced.
        if (entity == null || effectId == null) {
            return;
        }

        // Verify this is a registered skin effect
        SkinEffect effect = SkinEffectRegistry.get(effectId);
        // Unregistered ids are ignored, so only registry effects ever get a stored level.
        if (effect == null) {
            return;
        }

        UUID uuid = entity.getUUID();
        // The request is clamped to 0–1 before comparing, so 1.5 over a stored 1.0 counts as
        // unchanged.
        float oldIntensity = WeatheringDataManager.getDynamicEffectLevel(uuid, effectId);

        // Clamp intensity to valid range
        float newIntensity = Math.max(0.0f, Math.min(1.0f, intensity));

        // Only update if value changed
        if (oldIntensity != newIntensity) {
            // Repeated calls with the same clamped value write nothing and send no packet. Levels
            // in (0, 0.01] are stored but their mask is reset to 0, the same as removal.
            WeatheringDataManager.setDynamicEffectLevel(uuid, effectId, newIntensity);

            // Generate mask for this effect if needed
            if (newIntensity > 0.01f) {
                // Effect just appeared - generate mask
                WeatheringDataManager.getDynamicEffectMask(uuid, effectId);
            } else {
                // Effect removed - clean up mask
                WeatheringDataManager.setDynamicEffectMask(uuid, effectId, 0);
            }

            // Sync to all clients tracking this entity (server-side only)
            if (!entity.level().isClientSide()) {
                // On the client the change stays local; only the server pushes it to tracking
                // clients.
                WeatheringNetworking.syncToClients(entity);
            }
        }
    }

    /**
     * Gets the current intensity of a dynamic skin effect on an entity.
     *
     * @param entity The target entity
     * @param effectId The skin effect ID to check
     * @return Intensity value: 0.0 = not present, 1.0 = full intensity
     */
    public static float getIntensity(LivingEntity entity, ResourceLocation effectId) {
        if (entity == null || effectId == null) {
            return 0.0f;
        }

        return WeatheringDataManager.getDynamicEffectLevel(entity.getUUID(), effectId);
    }

    /**
     * Manually sets the random pattern mask for a dynamic effect.
     * Usually automatic, but allows manual adjustment if needed.
     *
     * @param entity The target entity
     * @param effectId The skin effect ID
     * @param maskIndex Random mask pattern index
     */
    public static void setMaskIndex(LivingEntity entity, ResourceLocation effectId, int maskIndex) {
        // Unlike setIntensity, this skips the registry check and range check, and syncs even if
        // the index is unchanged.
        if (entity == null || effectId == null) {
            return;
        }

        WeatheringDataManager.setDynamicEffectMask(entity.getUUID(), effectId, maskIndex);

        // Sync to clients (server-side only)
        if (!entity.level().isClientSide()) {
            WeatheringNetworking.syncToClients(entity);
        }
    }

    /**
     * Gets the random pattern mask for a dynamic effect.
     *
     * @param entity The target entity
     * @param effectId The skin effect ID
     * @return Random mask pattern index
     */
    public static int getMaskIndex(LivingEntity entity, ResourceLocation effectId) {
        if (entity == null || effectId == null) {
            return 0;
        }

        // Null entity or id yields 0, the same value used for a cleared mask.
        return WeatheringDataManager.getDynamicEffectMask(entity.getUUID(), effectId);
    }
}
