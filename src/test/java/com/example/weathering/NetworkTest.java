/*
 * Checks how weathering state and custom skin effects pass between server and client.
 * registerEffect adds a SkinEffect the way another mod would, and the render tests reuse it. The
 * tests then read payloads from a player's received list, the client's own registered copy of an
 * effect, and WeatheringDataManager after the client ticks. They also cover how malformed sync
 * values are clamped, reset or rejected.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectManager;
import com.example.weathering.api.SkinEffectRegistry;
import com.example.weathering.network.RegistrySyncPayload;
import com.example.weathering.network.WeatheringSyncPayload;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.network.PacketDistributor;

class NetworkTest extends HostTest {
    /**
     * Counter for the run, pre-incremented on each registration, so the first effect is
     * othermod:effect_1 with mask textures/mask_1.png and ids stay distinct across tests.
     */
    private static int effects;

    /** An effect registered the way another mod would. */
    static SkinEffect registerEffect(SkinEffect.BlendMode mode, boolean hideOuterLayers, List<ResourceLocation> slimMasks) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("othermod", "effect_" + ++effects);
        // After the slim masks come the default colour 0x33CC33, a scale of 1.01, a false flag,
        // the blend mode and whether outer layers hide. The render tests look for effect draws at
        // that 1.01 scale.
        SkinEffect effect = new SkinEffect(id, List.of(ResourceLocation.fromNamespaceAndPath("othermod", "textures/mask_" + effects + ".png")),
                slimMasks, 0x33CC33, 1.01f, false, mode, hideOuterLayers);
        SkinEffectRegistry.register(effect);
        return effect;
    }

    @Test
    void j12TheJoiningClientRegistersEveryServerEffect() {
        // Registered before the player joins, so the effect is already in the registry payload the
        // login handler sends.
        SkinEffect effect = registerEffect(SkinEffect.BlendMode.GLOW, true, List.of());
        ServerPlayer player = joinPlayer();
        RegistrySyncPayload sent = (RegistrySyncPayload) player.received.stream().filter(RegistrySyncPayload.class::isInstance).findFirst().orElseThrow();
        assertTrue(sent.effects().stream().anyMatch(data -> data.id().equals(effect.getId())));
        SkinEffect onClient = SkinEffectRegistry.get(effect.getId());
        // After the login sync, the registry lookup returns an effect built from the payload data
        // rather than the server's instance, with the same mode, colour and hiding flag.
        assertNotSame(effect, onClient, "the client built and registered its own copy");
        assertEquals(SkinEffect.BlendMode.GLOW, onClient.getBlendMode());
        assertEquals(0x33CC33, onClient.getDefaultColor());
        assertTrue(onClient.isHideOuterLayers());
    }

    @Test
    void j13AClientStartingToSeeAnEntityGetsItsState() {
        // The zombie's blood is set before anyone watches it, so the 0.4 can only reach the client
        // through the sync sent when the player starts tracking the zombie.
        Zombie zombie = game.spawn(new Zombie(game.level), 3.5, 65.0, 0.5);
        WeatheringDataManager.setBlood(zombie.getUUID(), 0.4f);
        ServerPlayer player = joinPlayer();
        assertTrue(player.received.stream().anyMatch(payload -> payload instanceof WeatheringSyncPayload sync
                && sync.entityId() == zombie.getId() && sync.blood() == 0.4f));
    }

    @Test
    void j17EffectIntensityIsClampedReadBackMaskedAndSynced() {
        SkinEffect effect = registerEffect(SkinEffect.BlendMode.TRANSLUCENT, false, List.of());
        ServerPlayer player = joinPlayer();
        // 1.5 is clamped to 1.0. The first intensity also rolls a mask index above 0, which
        // setMaskIndex then replaces with 77.
        SkinEffectManager.setIntensity(player, effect.getId(), 1.5f);
        assertEquals(1.0f, SkinEffectManager.getIntensity(player, effect.getId()));
        assertTrue(SkinEffectManager.getMaskIndex(player, effect.getId()) > 0);
        SkinEffectManager.setMaskIndex(player, effect.getId(), 77);
        assertEquals(77, SkinEffectManager.getMaskIndex(player, effect.getId()));
        // Casting the newest received payload assumes the last change sent a
        // WeatheringSyncPayload, which also carries the dynamic effect with its clamped level and
        // new mask.
        WeatheringSyncPayload last = (WeatheringSyncPayload) player.received.get(player.received.size() - 1);
        assertTrue(last.dynamicEffects().contains(new WeatheringSyncPayload.DynamicEffectData(effect.getId(), 1.0f, 77)));

        ResourceLocation unknown = ResourceLocation.fromNamespaceAndPath("othermod", "never_registered");
        int sent = player.received.size();
        // An id missing from SkinEffectRegistry leaves the level at 0 and sends nothing.
        SkinEffectManager.setIntensity(player, unknown, 1.0f);
        assertEquals(0.0f, SkinEffectManager.getIntensity(player, unknown));
        assertEquals(sent, player.received.size(), "unregistered ids are ignored");
    }

    @Test
    void j18SyncPayloadIsDecodedSanitizedAndAppliedByNetworkId() {
        Zombie zombie = game.spawn(new Zombie(game.level), 3.5, 65.0, 0.5);
        ServerPlayer player = joinPlayer();
        UUID id = zombie.getUUID();
        ResourceLocation effect = ResourceLocation.fromNamespaceAndPath("othermod", "nan_effect");
        // The dirt layers {0.2, NaN, 2.0, −1.0} must be clamped to {0.2, 0, 1, 0}. Mask, biome and
        // render-order entries out of range become 0, or their own slot. 20000 and −3 fall outside
        // the mask range and are dropped, and the NaN effect level becomes 0.
        PacketDistributor.sendToPlayer(player, new WeatheringSyncPayload(zombie.getId(),
                new float[] {0.2f, Float.NaN, 2.0f, -1.0f}, 0.7f, 0.3f, 0.1f, 0.0f, 9,
                new int[] {5, -5, 20000, 7}, new int[] {1, 9, 4, -1}, new int[] {3, 7, 1, 0},
                42, 20000, -3, 10, 0.5f, true, false,
                List.of(new WeatheringSyncPayload.DynamicEffectData(effect, Float.NaN, 12))));
        // Sending only queues the payload, and game.client.tick() applies it.
        assertEquals(0.0f, WeatheringDataManager.getBlood(id), "applied on the client thread, not before");
        game.client.tick();

        assertEquals(0.2f, WeatheringDataManager.getDirtLayer(id, 0));
        assertEquals(0.0f, WeatheringDataManager.getDirtLayer(id, 1), "NaN layer becomes 0");
        assertEquals(1.0f, WeatheringDataManager.getDirtLayer(id, 2));
        assertEquals(0.0f, WeatheringDataManager.getDirtLayer(id, 3));
        assertEquals(0, WeatheringDataManager.getDirtType(id), "bad type reset");
        assertArrayEquals(new int[] {5, 0, 0, 7}, WeatheringDataManager.DIRT_LAYER_MASKS.get(id));
        assertArrayEquals(new int[] {1, 0, 4, 0}, WeatheringDataManager.LAYER_BIOME_TYPES.get(id));
        // In render order {3, 7, 1, 0}, slot 1 holds 7, which is not a valid slot, so it takes its
        // own index 1.
        assertArrayEquals(new int[] {3, 1, 1, 0}, WeatheringDataManager.LAYER_RENDER_ORDER.get(id), "bad slot falls back to its position");
        assertEquals(0.7f, WeatheringDataManager.getBlood(id));
        assertEquals(42, WeatheringDataManager.BLOOD_MASKS.get(id));
        assertFalse(WeatheringDataManager.WET_MASKS.containsKey(id), "out-of-range mask reset");
        assertFalse(WeatheringDataManager.CHAR_MASKS.containsKey(id));
        assertEquals(0.5f, WeatheringDataManager.getShakeIntensity(id));
        assertTrue(WeatheringDataManager.isBreathingDisabled(id));
        assertEquals(0.0f, WeatheringDataManager.getDynamicEffectLevel(id, effect));

        // This update has a NaN blood value, and the next one targets an entity id the client does
        // not know. Neither changes the zombie's stored state.
        PacketDistributor.sendToPlayer(player, new WeatheringSyncPayload(zombie.getId(), new float[4], Float.NaN, 0.0f, 0.0f, 0.0f, 0,
                new int[4], new int[4], new int[4], 1, 1, 1, 1, -1.0f, false, false, List.of()));
        PacketDistributor.sendToPlayer(player, new WeatheringSyncPayload(999999, new float[4], 0.0f, 0.0f, 0.0f, 0.0f, 0,
                new int[4], new int[4], new int[4], 1, 1, 1, 1, -1.0f, false, false, List.of()));
        game.client.tick();
        assertEquals(0.7f, WeatheringDataManager.getBlood(id), "a NaN scalar drops the whole update; an unknown entity is ignored");
        assertEquals(0.2f, WeatheringDataManager.getDirtLayer(id, 0));
    }
}
