/*
 * Tests the mod's server-side reactions to player actions and world events, driven through the
 * host Game: soap use, damage, zombies spawning in swamps, respawn and logout, falls, and a fan.
 * Most tests set state directly in WeatheringDataManager, fire one host event, then read back the
 * manager's maps and WeatheringServerTicker.WASHING_TIMERS. They also check the sounds played, the
 * particles sent and the sync payloads in the player's received list. lastSync keeps the network
 * side in view next to the stored values.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.example.weathering.network.WeatheringSyncPayload;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import standin.host.Game;

class InteractionTest extends HostTest {

    /** The last state of the player itself that its client received. */
    private static WeatheringSyncPayload lastSync(ServerPlayer player) {
        // Only payloads whose entityId is this player's network id count, so syncs about zombies
        // or other players the client sees are skipped.
        List<WeatheringSyncPayload> syncs = player.received.stream()
                .filter(WeatheringSyncPayload.class::isInstance).map(WeatheringSyncPayload.class::cast)
                .filter(sync -> sync.entityId() == player.getId()).toList();
        // Returns null when the player never got a sync about itself, which the damage test relies
        // on to show that ignored damage sent nothing.
        return syncs.isEmpty() ? null : syncs.get(syncs.size() - 1);
    }

    /**
     * With consumeSoap on, one use starts a 60-tick wash, plays the wax sound and takes one soap
     * from the stack of 3. A second use while that timer runs leaves the count at 2.
     */
    @Test
    void j8SoapStartsAWashThatCleansAndWets() {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        WeatheringDataManager.setDirt(id, 0.5f);
        WeatheringDataManager.setBlood(id, 0.3f);
        ItemStack soap = new ItemStack(Game.SOAP, 3);
        player.setMainHandItem(soap);
        WeatheringConfig.get().consumeSoap = true;

        PlayerInteractEvent.RightClickItem click = game.useItem(player);
        assertTrue(click.isCanceled(), "the soap's own use does not run");
        assertEquals(InteractionResult.SUCCESS, click.getCancellationResult());
        assertEquals(60, WeatheringServerTicker.WASHING_TIMERS.get(id));
        assertTrue(game.level.playedSounds.contains(SoundEvents.HONEYCOMB_WAX_ON));
        assertEquals(2, soap.getCount());
        game.useItem(player);
        assertEquals(2, soap.getCount(), "a running wash takes no more soap");

        // Exactly the 60 timer ticks are enough for dirt and blood to reach 0 and for the wetness
        // to pass 0.5.
        game.tick(60);
        assertEquals(0.0f, WeatheringDataManager.getDirt(id));
        assertEquals(0.0f, WeatheringDataManager.getBlood(id));
        assertTrue(WeatheringDataManager.getWetness(id) > 0.5f);
        assertFalse(WeatheringServerTicker.WASHING_TIMERS.getOrDefault(id, 0) > 0, "the wash is over");
    }

    /**
     * Three checks share one stack of 3 soap. A clean player starts no wash and hears nothing. A
     * bloody player with consumeSoap at its default keeps all 3. A creative player keeps the soap
     * even with consumeSoap on.
     */
    @Test
    void soapIsKeptByCreativeOrWithConsumingOffAndUnusedOnACleanPlayer() {
        ServerPlayer player = joinPlayer();
        ItemStack soap = new ItemStack(Game.SOAP, 3);
        player.setMainHandItem(soap);
        game.useItem(player);
        assertFalse(WeatheringServerTicker.WASHING_TIMERS.containsKey(player.getUUID()), "clean: no wash");
        assertTrue(game.level.playedSounds.isEmpty());

        WeatheringDataManager.setBlood(player.getUUID(), 0.5f);
        game.useItem(player);
        assertEquals(3, soap.getCount(), "consumeSoap is off by default");

        // The stack is moved into the creative player's hand, so its count of 3 shows that neither
        // use took any soap.
        ServerPlayer creative = game.join("Creative", net.minecraft.client.resources.PlayerSkin.Model.WIDE, null, true);
        creative.getAbilities().instabuild = true;
        WeatheringConfig.get().consumeSoap = true;
        WeatheringDataManager.setCharred(creative.getUUID(), 0.5f);
        creative.setMainHandItem(soap);
        game.useItem(creative);
        assertEquals(60, WeatheringServerTicker.WASHING_TIMERS.get(creative.getUUID()));
        assertEquals(3, soap.getCount(), "creative keeps the soap");
    }

    /**
     * Blood per hit is damage over the 20 maximum health, times 1.5: 5 / 20 × 1.5 = 0.375. A fall
     * of 2 adds 2 / 20 × 1.5 = 0.15, giving 0.525. The mask rolled on the first hit lies in 1 to
     * 9999 and survives later hits.
     */
    @Test
    void j9PhysicalHitsBloodyByHealthShareZombiesLessAndTheMaskIsRolledOnce() {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        player.hurt(new DamageSource(DamageTypes.MOB_ATTACK), 5.0f);
        assertEquals(5.0f / 20.0f * 1.5f, WeatheringDataManager.getBlood(id), 1e-6f);
        int mask = WeatheringDataManager.BLOOD_MASKS.get(id);
        assertTrue(mask >= 1 && mask <= 9999);
        assertEquals(0.375f, lastSync(player).blood(), 1e-6f, "synced");
        player.hurt(new DamageSource(DamageTypes.FALL), 2.0f);
        assertEquals(0.525f, WeatheringDataManager.getBlood(id), 1e-6f, "falls are physical");
        assertEquals(mask, WeatheringDataManager.BLOOD_MASKS.get(id), "an already bloody entity keeps its mask");

        Zombie zombie = game.spawn(new Zombie(game.level), 3.5, 65.0, 0.5);
        zombie.hurt(new DamageSource(DamageTypes.MOB_ATTACK), 5.0f);
        // The same hit on a zombie gives 0.375 × 0.33 = 0.12375.
        assertEquals(0.375f * 0.33f, WeatheringDataManager.getBlood(zombie.getUUID()), 1e-6f);
    }

    @Test
    void skeletonsAndNonPhysicalDamageLeaveNoBlood() {
        Skeleton skeleton = game.spawn(new Skeleton(game.level), 3.5, 65.0, 0.5);
        skeleton.hurt(new DamageSource(DamageTypes.MOB_ATTACK), 5.0f);
        assertEquals(0.0f, WeatheringDataManager.getBlood(skeleton.getUUID()));
        ServerPlayer player = joinPlayer();
        // None of these four damage types adds blood, and no sync is sent for any of them.
        for (var type : List.of(DamageTypes.MAGIC, DamageTypes.STARVE, DamageTypes.DROWN, DamageTypes.FREEZE)) {
            player.hurt(new DamageSource(type), 5.0f);
        }
        assertEquals(0.0f, WeatheringDataManager.getBlood(player.getUUID()));
        assertEquals(null, lastSync(player), "ignored damage sends nothing");
    }

    @Test
    void j10ZombiesJoiningInSwampsAreDirty() {
        // Zombies spawned while the level biome is mangrove_swamp get a full layer 0 and a rolled
        // mask. Turning swampZombiesSpawnDirty off, or spawning in plains, gives no dirt.
        game.level.setBiome(Game.biome("mangrove_swamp", 0.8f));
        Zombie swampZombie = game.spawn(new Zombie(game.level), 0.5, 65.0, 0.5);
        assertEquals(1.0f, WeatheringDataManager.getDirtLayer(swampZombie.getUUID(), 0));
        assertTrue(WeatheringDataManager.getDirtMaskIndex(swampZombie.getUUID()) > 0);

        WeatheringConfig.get().swampZombiesSpawnDirty = false;
        Zombie unconfigured = game.spawn(new Zombie(game.level), 0.5, 65.0, 0.5);
        assertEquals(0.0f, WeatheringDataManager.getDirt(unconfigured.getUUID()));
        WeatheringConfig.get().swampZombiesSpawnDirty = true;
        game.level.setBiome(Game.biome("plains", 0.8f));
        Zombie plainsZombie = game.spawn(new Zombie(game.level), 0.5, 65.0, 0.5);
        assertEquals(0.0f, WeatheringDataManager.getDirt(plainsZombie.getUUID()));
    }

    @Test
    void j11DeathResetsAndSyncsLeavingTheEndKeepsLogoutClears() {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        WeatheringDataManager.setBlood(id, 0.5f);
        // The true flag marks a respawn on leaving the End, which keeps the blood. With false the
        // blood is reset to 0, and that 0 is synced.
        game.respawn(player, true);
        assertEquals(0.5f, WeatheringDataManager.getBlood(id), "leaving the End keeps the state");
        game.respawn(player, false);
        assertEquals(0.0f, WeatheringDataManager.getBlood(id));
        assertEquals(0.0f, lastSync(player).blood(), "the reset is synced");
        WeatheringDataManager.setBlood(id, 0.5f);
        // Logging out removes the player's entry from BLOOD_LEVELS, not just zeroing it.
        game.logout(player);
        assertFalse(WeatheringDataManager.BLOOD_LEVELS.containsKey(id));
    }

    /**
     * Each call starts a new world, so players().get(0) afterwards is this faller. The player is
     * lifted height blocks and given height × 2 + 2 ticks to land, for example 22 ticks for 10
     * blocks.
     */
    private float fall(Block ground, double height) {
        game.newWorld();
        game.ground(ground);
        ServerPlayer player = joinPlayer();
        player.move(0.0, height, 0.0);
        game.tick((int) (height * 2) + 2);
        assertTrue(player.onGround());
        return WeatheringDataManager.getDirt(player.getUUID());
    }

    @Test
    void j15FallsOfMoreThanThreeBlocksDirtyTheLandingLayer() {
        // Landing from 10 blocks counts 9.5, so the dirt is (9.5 − 3) × 0.015 = 0.0975. All of it
        // lands in stone's layer 2.
        float dirt = fall(Blocks.STONE, 10.0);
        assertEquals((9.5f - 3.0f) * 0.015f, dirt, 1e-5f, "the last half block is not yet counted when landing");
        assertEquals(dirt, WeatheringDataManager.getDirtLayer(game.level.players().get(0).getUUID(), 2));
    }

    @Test
    void fallDirtNeedsThreeBlocksIsCappedAndFollowsTheGround() {
        // A drop of exactly 3 blocks gives nothing. From 30 blocks the same rule would pass 0.12,
        // so the result shows the cap. Sand fills layer 1, snow fills layer 3, and planks add no
        // dirt at all.
        assertEquals(0.0f, fall(Blocks.GRASS_BLOCK, 3.0));
        assertEquals(0.12f, fall(Blocks.SAND, 30.0), 1e-6f);
        assertTrue(WeatheringDataManager.getDirtLayer(game.level.players().get(0).getUUID(), 1) > 0.0f);
        fall(Blocks.SNOW_BLOCK, 6.0);
        assertTrue(WeatheringDataManager.getDirtLayer(game.level.players().get(0).getUUID(), 3) > 0.0f);
        assertEquals(0.0f, fall(Blocks.OAK_PLANKS, 6.0), "planks are no dirt");
    }

    /**
     * One fan pass takes 0.04 off every dirt layer, 0.035 off the blood and 0.05 off the char. It
     * adds 0.06 wetness, sends 14 splash particles and syncs the new wetness.
     */
    @Test
    void j16CreateFanWashesWetsAndSyncs() {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        WeatheringDataManager.setDirtLayer(id, 0, 0.3f);
        WeatheringDataManager.setDirtLayer(id, 1, 0.4f);
        WeatheringDataManager.setDirtType(id, 1);
        WeatheringDataManager.setBlood(id, 0.5f);
        WeatheringDataManager.setCharred(id, 0.5f);
        game.fan(player);
        assertEquals(0.26f, WeatheringDataManager.getDirtLayer(id, 0), 1e-6f, "every layer is washed, not only the active one");
        assertEquals(0.36f, WeatheringDataManager.getDirtLayer(id, 1), 1e-6f);
        assertEquals(0.465f, WeatheringDataManager.getBlood(id), 1e-6f);
        assertEquals(0.45f, WeatheringDataManager.getCharred(id), 1e-6f);
        assertEquals(0.06f, WeatheringDataManager.getWetness(id), 1e-6f);
        assertEquals(14, game.level.sentParticles.stream().filter(p -> p == ParticleTypes.SPLASH).count());
        assertEquals(0.06f, lastSync(player).wetness(), 1e-6f);

        // After clear, the player has no dirt, blood or char and is already fully wet, so the fan
        // sends no payload and no particles.
        WeatheringDataManager.clear(id);
        WeatheringDataManager.setWetness(id, 1.0f);
        int sent = player.received.size();
        game.level.sentParticles.clear();
        game.fan(player);
        assertEquals(sent, player.received.size(), "clean and soaked: nothing to do");
        assertTrue(game.level.sentParticles.isEmpty());
    }
}
