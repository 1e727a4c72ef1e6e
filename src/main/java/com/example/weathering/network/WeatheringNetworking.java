/*
 * Builds and sends the two weathering packets from the server. sendRegistrySync copies every
 * registered skin effect into a RegistrySyncPayload for one player. syncToClients reads an
 * entity's stored weathering state from WeatheringDataManager by UUID and adds a level and mask
 * for each registered effect. It packs these into a WeatheringSyncPayload and sends it to the
 * players tracking that entity, and to the entity itself when it is a player.
 */
package com.example.weathering.network;

import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public class WeatheringNetworking {
    
    public static void sendRegistrySync(ServerPlayer player) {
        Collection<SkinEffect> registryEffects = SkinEffectRegistry.getAll();
        List<RegistrySyncPayload.EffectData> effects = new ArrayList<>();
        for (SkinEffect effect : registryEffects) {
            // Fields are passed in the record's component order, and the blend mode goes over the
            // wire as its enum constant name.
            effects.add(new RegistrySyncPayload.EffectData(
                effect.getId(),
                effect.getMaskTextures(),
                effect.getDefaultColor(),
                effect.getScale(),
                effect.isUseAdaptiveColor(),
                effect.getBlendMode().name(),
                effect.isHideOuterLayers()
            ));
        }
        
        RegistrySyncPayload payload = new RegistrySyncPayload(effects);
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void syncToClients(LivingEntity entity) {
        if (entity.level().isClientSide()) return; // Only sync from server side
        
        UUID uuid = entity.getUUID();
        
        // Collect Dynamic Effects
        Collection<SkinEffect> effects = SkinEffectRegistry.getAll();
        List<WeatheringSyncPayload.DynamicEffectData> dynamicEffects = new ArrayList<>();
        for (SkinEffect effect : effects) {
            ResourceLocation effectId = effect.getId();
            // An entry is added for every registered effect, not only for active ones, so the
            // client gets a level and mask for each id the registry holds.
            dynamicEffects.add(new WeatheringSyncPayload.DynamicEffectData(
                effectId,
                WeatheringDataManager.getDynamicEffectLevel(uuid, effectId),
                WeatheringDataManager.getDynamicEffectMask(uuid, effectId)
            ));
        }

        // Create the payload with all necessary state
        float[] dirtLayers = new float[4];
        // There are four dirt layers, each with its own amount, mask, biome type and order entry.
        // The payload codec always writes exactly four values per array, so these sizes must stay
        // in step with it.
        for (int i = 0; i < 4; i++) {
            dirtLayers[i] = WeatheringDataManager.getDirtLayer(uuid, i);
        }
        
        int[] dirtMasks = new int[4];
        for (int i = 0; i < 4; i++) {
            dirtMasks[i] = WeatheringDataManager.getDirtLayerMask(uuid, i);
        }
        
        int[] layerBiomes = new int[4];
        for (int i = 0; i < 4; i++) {
            layerBiomes[i] = WeatheringDataManager.getLayerBiomeType(uuid, i);
        }
        
        int[] layerOrder = new int[4];
        for (int i = 0; i < 4; i++) {
            layerOrder[i] = WeatheringDataManager.getLayerOrder(uuid, i);
        }
        
        // The payload names the entity by its numeric network id from getId(), while the stored
        // state is keyed by UUID. The arguments must follow the record's component order.
        WeatheringSyncPayload payload = new WeatheringSyncPayload(
            entity.getId(),
            dirtLayers,
            WeatheringDataManager.getBlood(uuid),
            WeatheringDataManager.getWetness(uuid),
            WeatheringDataManager.getCharred(uuid),
            WeatheringDataManager.getFrost(uuid),
            WeatheringDataManager.getDirtType(uuid),
            dirtMasks,
            layerBiomes,
            layerOrder,
            WeatheringDataManager.getBloodMaskIndex(uuid),
            WeatheringDataManager.getWetMaskIndex(uuid),
            WeatheringDataManager.getCharMaskIndex(uuid),
            WeatheringDataManager.getFrostMaskIndex(uuid),
            WeatheringDataManager.getShakeIntensity(uuid),
            WeatheringDataManager.isBreathingDisabled(uuid),
            WeatheringDataManager.isShakeDisabled(uuid),
            dynamicEffects
        );
        
        // Send to all players tracking this entity
        PacketDistributor.sendToPlayersTrackingEntity(entity, payload);
        
        // Also send to the entity itself if it is a player
        if (entity instanceof ServerPlayer serverPlayer) {
            // The direct send makes sure a player receives their own weathering state as well as
            // the players tracking them.
            PacketDistributor.sendToPlayer(serverPlayer, payload);
        }
    }
}
