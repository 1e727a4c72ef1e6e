/*
 * Checks the per-tick server rules that change dirt layers, wetness, blood, soot and frost, and
 * how often these states are synced. Helpers build a fresh world with a chosen ground block and
 * biome, join a player and walk it for a known number of ticks. Each result is then compared with
 * rates given in millionths per tick. As the case table shows, layer 0 is grass and mud, 1 is
 * sand, 2 is stone and gravel, and 3 is snow and ice.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.example.weathering.network.WeatheringSyncPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import standin.host.Game;

class ServerTickerTest extends HostTest {
    private static final float PER_MILLION = 1.0f / 1000000f;

    /** Dirt gained per tick walking (not sprinting) at the default accumulation rate of 2. */
    private static float walkGain(float rate) {
        // For sand at 119.05: 119.05 × 2 / 1,000,000 = 0.0002381 per tick.
        return rate * PER_MILLION * 2.0f;
    }

    /**
     * Starts a new world first, so one test may call it several times and each player begins with
     * no dirt.
     */
    private ServerPlayer walkOn(Block ground, String biome, float temperature, int ticks) {
        game.newWorld();
        game.level.setBiome(Game.biome(biome, temperature));
        game.ground(ground);
        ServerPlayer player = joinPlayer();
        game.walk(player, 0.2, 0.0, ticks);
        return player;
    }

    @Test
    void j3WalkingOnSandDirtiesTheSandLayerAndPromotesIt() {
        ServerPlayer player = walkOn(Blocks.SAND, "badlands", 2.0f, 50);
        UUID id = player.getUUID();
        // 50 × 0.0002381 = 0.011905. That is just past 0.01, which is the first rise the
        // layer-order check below depends on.
        assertEquals(50 * walkGain(119.05f), WeatheringDataManager.getDirtLayer(id, 1), 1e-5f);
        assertEquals(0.0f, WeatheringDataManager.getDirtLayer(id, 0));
        assertEquals(1, WeatheringDataManager.getDirtType(id));
        // Slot 3 of the render order is the top one, and it now holds layer 1.
        assertEquals(1, WeatheringDataManager.getLayerOrder(id, 3), "first rise past 0.01 puts the layer on top");
        assertEquals(4, WeatheringDataManager.getLayerBiomeType(id, 1), "badlands biome recorded");
    }

    @Test
    void groundBlocksPickLayerAndRateInRuleOrder() {
        Object[][] cases = {
            {Blocks.GRASS_BLOCK, 0, 83.33f}, {Blocks.MUD, 0, 166.66f}, {Blocks.SAND, 1, 119.05f}, {Blocks.SANDSTONE, 1, 119.05f},
            {Blocks.STONE, 2, 64.10f}, {Blocks.GRAVEL, 2, 64.10f}, {Blocks.SNOW_BLOCK, 3, 83.33f}, {Blocks.ICE, 3, 83.33f},
        };
        for (Object[] c : cases) {
            // Snow and ice lie in the cold: in a warm biome the snow layer melts as fast as it grows.
            boolean snowy = (int) c[1] == 3;
            // Four ticks on each ground. On grass this gives 4 × 83.33 × 2 / 1,000,000 =
            // 0.00066664.
            UUID id = walkOn((Block) c[0], snowy ? "snowy_plains" : "plains", snowy ? -0.5f : 0.8f, 4).getUUID();
            assertEquals(4 * walkGain((float) c[2]), WeatheringDataManager.getDirtLayer(id, (int) c[1]), 1e-6f, c[0].toString());
            // The total dirt equals that one layer, so no other layer grew.
            assertEquals(4 * walkGain((float) c[2]), WeatheringDataManager.getDirt(id), 1e-6f, c[0] + " fills one layer only");
        }
    }

    @Test
    void sprintingMultipliesAndFlyingOrSpectatingGetsNone() {
        game.ground(Blocks.SAND);
        ServerPlayer sprinter = joinPlayer();
        sprinter.setSprinting(true);
        game.walk(sprinter, 0.2, 0.0, 4);
        // Sprinting multiplies the gain by 1.5: 4 × 0.0002381 × 1.5 = 0.0014286.
        assertEquals(4 * walkGain(119.05f) * 1.5f, WeatheringDataManager.getDirtLayer(sprinter.getUUID(), 1), 1e-6f);

        ServerPlayer flyer = walkOnWith(player -> player.getAbilities().flying = true);
        assertEquals(0.0f, WeatheringDataManager.getDirt(flyer.getUUID()));
        ServerPlayer spectator = walkOnWith(player -> player.setSpectator(true));
        assertEquals(0.0f, WeatheringDataManager.getDirt(spectator.getUUID()));
    }

    /**
     * Walks on the default ground after setup has changed the player.
     */
    private ServerPlayer walkOnWith(java.util.function.Consumer<ServerPlayer> setup) {
        game.newWorld();
        ServerPlayer player = joinPlayer();
        setup.accept(player);
        game.walk(player, 0.2, 0.0, 4);
        return player;
    }

    @Test
    void carpetsPlanksAndBricksWipeDirtOff() {
        for (Block clean : new Block[] {Blocks.OAK_PLANKS, Blocks.STONE_BRICKS}) {
            game.newWorld();
            game.ground(clean);
            ServerPlayer player = joinPlayer();
            WeatheringDataManager.setDirtLayer(player.getUUID(), 2, 0.5f);
            game.walk(player, 0.2, 0.0, 3);
            // Three ticks take 0.5 down to 0.47, so 0.01 is wiped off per tick.
            assertEquals(0.47f, WeatheringDataManager.getDirtLayer(player.getUUID(), 2), 1e-5f, clean.toString());
        }
        game.newWorld();
        // A carpet row along the walking line at the player's foot height, so this rule looks at
        // the feet and not at the block below them.
        for (int x = -16; x <= 16; x++) game.level.setBlock(new BlockPos(x, 65, 0), Blocks.WHITE_CARPET.defaultBlockState());
        ServerPlayer onCarpet = joinPlayer();
        WeatheringDataManager.setDirtLayer(onCarpet.getUUID(), 0, 0.5f);
        game.walk(onCarpet, 0.2, 0.0, 3);
        assertEquals(0.47f, WeatheringDataManager.getDirtLayer(onCarpet.getUUID(), 0), 1e-5f, "carpet at the feet");
    }

    @Test
    void unknownGroundFallsBackToTheBiomeAndToStoneDustDeepDown() {
        // Each case gives a biome, the layer expected to grow and the Y of the hay floor. Hay has
        // no rule of its own, so the biome decides the layer, and at Y 40 even the desert gives
        // stone dust.
        Object[][] cases = {{"desert", 1, 64}, {"snowy_beach", 3, 64}, {"plains", 0, 64}, {"desert", 2, 40}};
        for (Object[] c : cases) {
            game.newWorld();
            game.level.setBiome(Game.biome((String) c[0], 0.8f));
            int y = (int) c[2];
            for (int x = -16; x <= 16; x++) game.level.setBlock(new BlockPos(x, y, 0), Blocks.HAY_BLOCK.defaultBlockState());
            ServerPlayer player = joinPlayer();
            // Stands the player on the hay and ticks once so that the baseline is taken there
            // before walking.
            player.setPos(0.5, y + 1, 0.5);
            game.tick(1);
            game.walk(player, 0.2, 0.0, 2);
            assertTrue(WeatheringDataManager.getDirtLayer(player.getUUID(), (int) c[1]) > 0.0f, c[0] + " at Y " + y);
        }
    }

    @Test
    void j4WaterWetsAndWashesEverything() {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        soil(id);
        game.level.setBlock(new BlockPos(0, 65, 0), Blocks.WATER.defaultBlockState());
        // Ten ticks in water: wetness grows 0.05 per tick to 0.5, dirt and blood lose 0.005 per
        // tick, soot loses 0.02 per tick, and the frost is gone.
        game.tick(10);
        assertEquals(0.5f, WeatheringDataManager.getWetness(id), 1e-4f);
        assertEquals(0.45f, WeatheringDataManager.getDirtLayer(id, 0), 1e-4f);
        assertEquals(0.45f, WeatheringDataManager.getBlood(id), 1e-4f);
        assertEquals(0.3f, WeatheringDataManager.getCharred(id), 1e-4f);
        assertEquals(0.0f, WeatheringDataManager.getFrost(id), "frost melts in water");
    }

    @Test
    void rainWashesOnlyWhereItIsWarmAndDryAirDries() {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        soil(id);
        game.level.setRaining(true);
        game.tick(10);
        // Rain and melting frost together give 0.225 after ten ticks. Dirt loses 1667 millionths
        // per tick, so 0.5 − 0.01667 = 0.48333. Blood loses 0.001 and soot 0.002 per tick.
        assertEquals(0.2f + 10 * 0.0025f, WeatheringDataManager.getWetness(id), 1e-4f, "rain plus melting frost");
        assertEquals(0.5f - 10 * 1667 * PER_MILLION, WeatheringDataManager.getDirtLayer(id, 0), 1e-4f);
        assertEquals(0.49f, WeatheringDataManager.getBlood(id), 1e-4f);
        assertEquals(0.48f, WeatheringDataManager.getCharred(id), 1e-4f);

        game.level.setBiome(Game.biome("snowy_plains", -0.5f));
        float dirt = WeatheringDataManager.getDirtLayer(id, 0);
        game.tick(5);
        assertEquals(dirt, WeatheringDataManager.getDirtLayer(id, 0), "cold rain is snow and washes no dirt");
        // Five ticks take the soot from 0.48 to 0.47, still 0.002 per tick.
        assertEquals(0.47f, WeatheringDataManager.getCharred(id), 1e-4f, "soot still washes");

        game.level.setRaining(false);
        game.level.setBiome(Game.biome("plains", 0.8f));
        // With the frost at 0, melting adds no wetness, so only drying is measured: 10 × 0.0016667
        // ≈ 0.0167.
        WeatheringDataManager.setFrost(id, 0.0f);
        float wet = WeatheringDataManager.getWetness(id);
        game.tick(10);
        assertEquals(wet - 10 * 1666.67f * PER_MILLION, WeatheringDataManager.getWetness(id), 1e-4f);
    }

    private static void soil(UUID id) {
        WeatheringDataManager.setDirtLayer(id, 0, 0.5f);
        WeatheringDataManager.setBlood(id, 0.5f);
        WeatheringDataManager.setCharred(id, 0.5f);
        WeatheringDataManager.setFrost(id, 0.5f);
    }

    @Test
    void j5FireBuildsSootAndDriesAndThaws() {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        WeatheringDataManager.setWetness(id, 0.5f);
        WeatheringDataManager.setFrost(id, 0.5f);
        player.setRemainingFireTicks(100);
        game.tick(10);
        // Ten burning ticks add 0.003 soot each and drive both wetness and frost to 0.
        assertEquals(0.03f, WeatheringDataManager.getCharred(id), 1e-5f);
        assertEquals(0.0f, WeatheringDataManager.getWetness(id));
        assertEquals(0.0f, WeatheringDataManager.getFrost(id));
    }

    @Test
    void j6ColdBuildsFrostFasterInRainAndPowderSnowWarmthMeltsItIntoWetness() {
        game.level.setBiome(Game.biome("snowy_plains", -0.5f));
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        game.tick(10);
        // In cold air frost grows 0.0005 per tick. Rain makes it 0.0012 per tick, reaching 0.017.
        // Powder snow makes it 0.012 per tick, reaching 0.137.
        assertEquals(0.005f, WeatheringDataManager.getFrost(id), 1e-5f);
        game.level.setRaining(true);
        game.tick(10);
        assertEquals(0.005f + 10 * 0.0012f, WeatheringDataManager.getFrost(id), 1e-5f);
        game.level.setRaining(false);
        game.level.setBlock(new BlockPos(0, 65, 0), Blocks.POWDER_SNOW.defaultBlockState());
        game.tick(10);
        assertEquals(0.017f + 10 * 0.012f, WeatheringDataManager.getFrost(id), 1e-4f);

        game.level.setBlock(new BlockPos(0, 65, 0), Blocks.AIR.defaultBlockState());
        // Removes the freezing left by the powder snow before testing the warm biome.
        player.setTicksFrozen(0);
        game.level.setBiome(Game.biome("plains", 0.8f));
        WeatheringDataManager.setDirtLayer(id, 3, 0.5f);
        float frost = WeatheringDataManager.getFrost(id);
        game.tick(10);
        // In the warm biome frost falls 0.005 per tick and the snow layer 0.002 per tick, from 0.5
        // to 0.48.
        assertEquals(frost - 0.05f, WeatheringDataManager.getFrost(id), 1e-4f);
        assertTrue(WeatheringDataManager.getWetness(id) > 0.0f, "melting frost wets");
        assertEquals(0.48f, WeatheringDataManager.getDirtLayer(id, 3), 1e-4f, "the snow layer melts");
    }

    @Test
    void j7FirstSightingIsABaselineAndSyncsComeAtMostEvery21Ticks() {
        game.level.setRaining(true);
        // Joined with false as the last flag, unlike joinPlayer. Rain is already falling, yet the
        // first tick only records a baseline.
        ServerPlayer player = game.join("Tester", net.minecraft.client.resources.PlayerSkin.Model.WIDE, null, false);
        game.tick(1);
        assertEquals(0.0f, WeatheringDataManager.getWetness(player.getUUID()), "no change on the first sighting");
        assertEquals(0, syncs(player));
        game.tick(42);
        // The join tick is tick 1. The next 42 ticks run 2 to 43, and syncs fall on 2 and 23,
        // which are 21 apart. Tick 44 = 23 + 21 brings the third.
        assertEquals(2, syncs(player), "ticks 2 and 23 of 43");
        game.tick(1);
        assertEquals(3, syncs(player));
    }

    private static long syncs(ServerPlayer player) {
        return player.received.stream().filter(WeatheringSyncPayload.class::isInstance).count();
    }
}
