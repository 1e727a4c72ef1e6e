/*
 * Client-side tests of the renderer's mask discovery, the adaptive dirt colour, per-player
 * weathering data, drip particles and the blood drip particle. Tests drive the game through
 * HostTest's game and joinPlayer; resource tests reload with a ResourceManager built from a list
 * of ids, and the AfterEach hook reloads the shipped packs so later tests see the default masks
 * again. Particle tests read what the client's particle engine was asked to spawn across a number
 * of client ticks.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.example.weathering.client.BloodDripParticle;
import com.example.weathering.client.WeatheringFeatureRenderer;

import net.minecraft.client.CameraType;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Blocks;
import standin.host.Frame;

class ClientTest extends HostTest {

    /** Resource packs holding just these files. */
    private static ResourceManager packs(String... ids) {
        // Only listResources answers: getResource is always empty, so the code under test can see
        // which files exist but never read them. Results go into a TreeMap, so ids come back
        // sorted whatever order they were passed in.
        return new ResourceManager() {
            @Override
            public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> found = new TreeMap<>();
                for (String id : ids) {
                    ResourceLocation location = ResourceLocation.parse(id);
                    // Mirrors a folder listing: the path must start with the asked folder plus a
                    // slash, and the caller's filter then decides which of those count.
                    if (location.getPath().startsWith(path + "/") && filter.test(location)) found.put(location, new Resource(null));
                }
                return found;
            }

            @Override
            public Optional<Resource> getResource(ResourceLocation location) { return Optional.empty(); }
        };
    }

    private static ResourceLocation dirt(String path) {
        return ResourceLocation.parse("skin_weathering:textures/entity/textures_dirt/" + path);
    }

    @AfterEach
    void shippedPacks() {
        // The mask lists are static fields of the renderer, so a test's own packs would otherwise
        // carry over into the next test.
        game.reloadResources();
    }

    @Test
    void j19MasksAreListedAndGroupedByStageOnReload() {
        // Seven ids: five under this mod's dirt folder, one dirt file in another namespace and one
        // blood file.
        game.reloadResources(packs(
                "skin_weathering:textures/entity/textures_dirt/b/stage-1.png", "skin_weathering:textures/entity/textures_dirt/b/stage-3.png",
                "skin_weathering:textures/entity/textures_dirt/a/stage-2.png", "skin_weathering:textures/entity/textures_dirt/c/notes.png",
                "skin_weathering:textures/entity/textures_dirt/plain.png", "othermod:textures/entity/textures_dirt/x.png",
                "skin_weathering:textures/entity/textures_blood/drops.png"));
        // The other namespace's x.png is left out, while plain.png and c/notes.png count even
        // though they are not stage files.
        assertEquals(5, WeatheringFeatureRenderer.DIRT_MASKS.size(), "every dirt png of this mod, grouped or not");
        assertEquals(List.of(ResourceLocation.parse("skin_weathering:textures/entity/textures_blood/drops.png")), WeatheringFeatureRenderer.BLOOD_MASKS);
        // Only a and b form groups; c holds just notes.png, which carries no stage number. Groups
        // are ordered by folder name, so a comes first.
        assertEquals(2, WeatheringFeatureRenderer.DIRT_MASK_GROUPS.size(), "folders with stages, in name order");
        WeatheringFeatureRenderer.DirtMaskGroup a = WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(0);
        // Group a has only stage 2: a stage before the first existing one is the blank white
        // texture, and stage 4 reuses stage 2.
        assertEquals(ResourceLocation.parse("minecraft:textures/misc/white.png"), a.getStage(1), "a missing first stage is blank");
        assertEquals(dirt("a/stage-2.png"), a.getStage(4), "later gaps repeat the stage before");
        WeatheringFeatureRenderer.DirtMaskGroup b = WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(1);
        // Group b has stages 1 and 3, so stage 2 repeats 1 and stage 4 repeats 3.
        assertEquals(List.of(dirt("b/stage-1.png"), dirt("b/stage-1.png"), dirt("b/stage-3.png"), dirt("b/stage-3.png")),
                List.of(b.getStage(1), b.getStage(2), b.getStage(3), b.getStage(4)));
    }

    @Test
    void plainMasksBecomeGroupsAndNoMasksGiveTheDefaults() {
        game.reloadResources(packs("skin_weathering:textures/entity/textures_dirt/plain.png"));
        // With no staged folder, the loose plain.png becomes a group and is returned for any
        // stage, here 3.
        assertEquals(dirt("plain.png"), WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(0).getStage(3));
        // An empty listing falls back to the built-in dirt and blood masks, the dirt mask forming
        // a single group.
        game.reloadResources(packs());
        assertEquals(List.of(dirt("dirt_mask.png")), WeatheringFeatureRenderer.DIRT_MASKS);
        assertEquals(1, WeatheringFeatureRenderer.DIRT_MASK_GROUPS.size());
        assertEquals(List.of(ResourceLocation.parse("skin_weathering:textures/entity/textures_blood/blood_mask.png")), WeatheringFeatureRenderer.BLOOD_MASKS);
    }

    @Test
    void adaptiveDirtColourBrightensOnDarkSkinScalesOnLightKeepsSnowWhiteAndCanBeTurnedOff() {
        // With 0.65 as the third argument the result is the plain base colour, red 0.35 and blue
        // 0.12, with the shadow at 0.38 of it.
        WeatheringFeatureRenderer.AdaptiveColor neutral = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(0, 0, 0.65f, 0.82f, 0.70f, 0.60f);
        assertEquals(0.35f, neutral.r, 1e-5f);
        assertEquals(0.12f, neutral.b, 1e-5f);
        assertEquals(0.35f * 0.38f, neutral.shadowR, 1e-5f);
        WeatheringFeatureRenderer.AdaptiveColor dark = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(0, 0, 0.12f, 0.2f, 0.1f, 0.1f);
        // Below 0.32 red rises by the gap times 0.85 times 1.3: for 0.12 that is 0.35 + 0.20 ×
        // 1.105 = 0.571.
        assertEquals(0.35f + (0.32f - 0.12f) * 0.85f * 1.3f, dark.r, 1e-5f);
        // Changing only the second argument from 0 to 1 moves red from 0.35 to 0.11.
        WeatheringFeatureRenderer.AdaptiveColor swamp = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(0, 1, 0.65f, 0.82f, 0.70f, 0.60f);
        assertEquals(0.11f, swamp.r, 1e-5f);
        // First argument 1 and second 4 give red 0.65 and a shadow factor of 0.55 instead of 0.38.
        WeatheringFeatureRenderer.AdaptiveColor redSand = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(1, 4, 0.65f, 0.82f, 0.70f, 0.60f);
        assertEquals(0.65f, redSand.r, 1e-5f);
        assertEquals(0.65f * 0.55f, redSand.shadowR, 1e-5f);
        // First argument 3 keeps red at 0.95 even for the dark 0.1 inputs, and the shadow keeps
        // 0.92 of a full blue channel.
        WeatheringFeatureRenderer.AdaptiveColor snow = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(3, 0, 0.1f, 0.1f, 0.1f, 0.1f);
        assertEquals(0.95f, snow.r, 1e-5f);
        assertEquals(1.0f * 0.92f, snow.shadowB, 1e-5f);
        // Out-of-range inputs such as 5.0 and 0.0 show the channels are held between 0.08 and
        // 0.95.
        WeatheringFeatureRenderer.AdaptiveColor paleStone = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(2, 0, 0.9f, 5.0f, 0.0f, 0.6f);
        assertEquals(0.95f, paleStone.r, 1e-5f, "clamped high");
        assertEquals(0.08f, paleStone.g, 1e-5f, "clamped low");

        // With useAdaptiveDirt off, the same dark input that gave 0.571 returns the base red 0.35.
        WeatheringConfig.get().useAdaptiveDirt = false;
        assertEquals(0.35f, WeatheringFeatureRenderer.calculateAdaptiveDirtColor(0, 0, 0.12f, 0.2f, 0.1f, 0.1f).r, 1e-5f, "off: the base colour");
    }

    @Test
    void maskSeedsRerollFromZeroAndLayersPromoteToTheTop() {
        UUID id = UUID.randomUUID();
        // A seed of 0 is stored as given; only getDirtLayerMask replaces it, with a value in
        // 1..9999.
        WeatheringDataManager.setDirtLayerMask(id, 2, 0);
        assertEquals(0, WeatheringDataManager.DIRT_LAYER_MASKS.get(id)[2]);
        int seed = WeatheringDataManager.getDirtLayerMask(id, 2);
        assertTrue(seed >= 1 && seed <= 9999, "zero is rerolled on read");
        // The blood mask index is likewise rerolled from 0 to a positive value when read.
        WeatheringDataManager.setBloodMaskIndex(id, 0);
        assertTrue(WeatheringDataManager.getBloodMaskIndex(id) > 0);

        // getLayerOrder(id, n) gives the layer at position n; promoting 1, then 3, then 0 to the
        // top of a starting order 0, 1, 2, 3 leaves 2 at the bottom and 0 on top.
        WeatheringDataManager.promoteLayerToTop(id, 1);
        WeatheringDataManager.promoteLayerToTop(id, 3);
        WeatheringDataManager.promoteLayerToTop(id, 0);
        assertEquals(List.of(2, 1, 3, 0), List.of(WeatheringDataManager.getLayerOrder(id, 0), WeatheringDataManager.getLayerOrder(id, 1),
                WeatheringDataManager.getLayerOrder(id, 2), WeatheringDataManager.getLayerOrder(id, 3)));
        WeatheringDataManager.setDirtLayer(id, 0, 0.7f);
        WeatheringDataManager.setDirtLayer(id, 3, 0.6f);
        // Layer amounts 0.7 + 0.6 = 1.3 read back as 1.0.
        assertEquals(1.0f, WeatheringDataManager.getDirt(id), "the sum is capped");
        WeatheringDataManager.clear(id);
        assertEquals(0.0f, WeatheringDataManager.getDirt(id));
    }

    /**
     * Returns the engine's running request list, so it holds every request since the last clear,
     * not only those from these ticks.
     */
    private List<ParticleOptions> particlesOver(int clientTicks) {
        for (int i = 0; i < clientTicks; i++) game.client.tick();
        return game.client.particleEngine.requested;
    }

    @Test
    void j25DripsDustBloodAndSnowflakesFromWeatheredPlayers() {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        // Third-person view keeps these drips independent of showFirstPersonParticles.
        game.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        WeatheringDataManager.setWetness(id, 1.0f);
        WeatheringDataManager.setFrost(id, 1.0f);
        WeatheringDataManager.setBlood(id, 1.0f);
        // Dirt type 2 with layer 2 at 0.8 is what should yield the gravel falling dust matched
        // below.
        WeatheringDataManager.setDirtType(id, 2);
        WeatheringDataManager.setDirtLayer(id, 2, 0.8f);
        // 300 ticks give each chance-based drip enough tries to appear at least once.
        List<ParticleOptions> spawned = particlesOver(300);
        assertTrue(spawned.contains(ParticleTypes.FALLING_WATER));
        assertTrue(spawned.contains(ParticleTypes.SNOWFLAKE));
        assertTrue(spawned.contains(WeatheringMod.BLOOD_DRIP_PARTICLE.get()));
        assertTrue(spawned.stream().anyMatch(p -> p instanceof BlockParticleOption dust
                && dust.getType() == ParticleTypes.FALLING_DUST && dust.getState().is(Blocks.GRAVEL)), "dust of the dirt type");

        // A resource reload builds fresh renderers and posts AddLayers again: same overlays, same drip rate.
        WeatheringConfig.get().wetnessDripChance = 1.0f;
        List<Frame.Draw> overlays = game.renderFrame();
        game.reloadResources();
        assertEquals(overlays, game.renderFrame());
        game.client.particleEngine.clear();
        // Exactly 100 at chance 1.0, one per tick, so a second drip source added by the reload
        // would raise the count.
        assertEquals(100, particlesOver(100).stream().filter(ParticleTypes.FALLING_WATER::equals).count(), "one drip a tick at a sure chance");
    }

    @Test
    void lowHealthBleedsAndFirstPersonParticlesCanBeTurnedOff() {
        ServerPlayer player = joinPlayer();
        // 3 of a player's default 20 health is 15%, under the 30% named in the message.
        player.setHealth(3.0f);
        game.tick(1);
        game.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertTrue(particlesOver(300).contains(WeatheringMod.BLOOD_DRIP_PARTICLE.get()), "bleeding below 30% health");

        game.client.particleEngine.clear();
        game.client.options.setCameraType(CameraType.FIRST_PERSON);
        // First-person view with the option off must spawn nothing at all, even at full wetness.
        WeatheringConfig.get().showFirstPersonParticles = false;
        WeatheringDataManager.setWetness(player.getUUID(), 1.0f);
        assertTrue(particlesOver(300).isEmpty());
    }

    @Test
    void j26BloodDripFallsFromRestInBloodRedAndEndsOnLanding() {
        joinPlayer();
        // Spawned at y 70 with no velocity, so any downward motion comes from gravity.
        game.client.level.addParticle(WeatheringMod.BLOOD_DRIP_PARTICLE.get(), 0.5, 70.0, 0.5, 0.0, 0.0, 0.0);
        Particle particle = game.client.particleEngine.particles.get(0);
        assertInstanceOf(BloodDripParticle.class, particle);
        assertEquals(ResourceLocation.parse("skin_weathering:blood_drip"), ((TextureSheetParticle) particle).getSprite().name());
        // Red channel of the default blood colour 0xA60707.
        assertEquals(0xA6 / 255.0f, particle.getColor()[0], 1e-6f);
        game.client.tick();
        game.client.tick();
        assertTrue(particle.getY() < 70.0 && particle.isAlive(), "falls");
        // At most 30 more ticks, well within the 40-tick lifetime, so dying here means landing,
        // not old age.
        for (int i = 0; i < 30 && particle.isAlive(); i++) game.client.tick();
        assertFalse(particle.isAlive());
        // The drop stops on the test world's ground surface at y 65.
        assertEquals(65.0, particle.getY(), 1e-9, "landed on the ground");
        // A removed particle is also dropped from the engine's list.
        assertFalse(game.client.particleEngine.particles.contains(particle));
    }
}
