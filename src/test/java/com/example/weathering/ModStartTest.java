/*
 * Checks mod start-up: the blood drip particle is in the particle registry, and both
 * play-to-client payloads are registered. Then a joining player must receive the registry sync,
 * and a short walk must add dirt, which shows the server ticker is subscribed.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.example.weathering.network.RegistrySyncPayload;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

class ModStartTest extends HostTest {

    @Test
    void j1LoadingRegistersParticlePayloadsHandlersAndTicker() {
        assertEquals(WeatheringMod.BLOOD_DRIP_PARTICLE.get(),
                BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse("skin_weathering:blood_drip")));
        assertTrue(PayloadRegistrar.PLAY_TO_CLIENT.containsKey(ResourceLocation.parse("skin_weathering:sync")));
        assertTrue(PayloadRegistrar.PLAY_TO_CLIENT.containsKey(ResourceLocation.parse("skin_weathering:registry_sync")));

        ServerPlayer player = joinPlayer();
        assertTrue(player.received.stream().anyMatch(RegistrySyncPayload.class::isInstance), "login handler sent the registry");
        // Three ticks of walking at 0.2 per tick on the default ground are enough for a nonzero
        // dirt value.
        game.walk(player, 0.2, 0.0, 3);
        assertTrue(WeatheringDataManager.getDirt(player.getUUID()) > 0.0f, "server ticker is listening");
    }
}
