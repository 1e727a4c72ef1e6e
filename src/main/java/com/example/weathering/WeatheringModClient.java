/*
 * Client-only wiring for the weathering effects. Client setup adds a per-tick listener to the game
 * bus and registers a config screen factory. Further mod-bus handlers hook a resource reload
 * listener that loads masks, the blood drip particle's sprite factory, and a weathering render
 * layer on player, zombie and husk renderers. Each client tick, every player in the loaded level
 * gets one spawn point near the head. Wetness, dirt, blood and frost each then roll independently
 * to drop a particle there.
 */
package com.example.weathering;

import com.example.weathering.client.BloodDripParticle;
import com.example.weathering.client.ClothConfigScreenHelper;
import com.example.weathering.client.WeatheringFeatureRenderer;

import java.util.UUID;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Subscribed only on the client distribution and on the mod bus, so these handlers are never
 * loaded on a dedicated server.
 */
@EventBusSubscriber(modid = "skin_weathering", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class WeatheringModClient {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Added by hand rather than with @SubscribeEvent, because this class listens on the mod
        // bus and tick events are posted on the NeoForge game bus. Client setup runs once, while
        // AddLayers comes again with every resource reload.
        NeoForge.EVENT_BUS.addListener(WeatheringModClient::onClientTick);
        // The supplier hands back a factory that is called each time the config screen is opened.
        // Catching Throwable rather than Exception also covers linkage errors if the helper's
        // classes cannot load. Returning parent in that case leaves the user on the screen they
        // came from.
        ModLoadingContext.get().registerExtensionPoint(IConfigScreenFactory.class,
            () -> (container, parent) -> {
                try {
                    return ClothConfigScreenHelper.createScreen(parent);
                } catch (Throwable t) {
                    WeatheringMod.LOGGER.warn("Cloth Config not available, config screen disabled: " + t.getMessage());
                    return parent;
                }
            });
    }

    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // prepare does no background work and passes null on to apply. apply reloads the masks
        // after every resource reload, so they follow resource pack changes.
        event.registerReloadListener(new SimplePreparableReloadListener<Void>() {
            @Override
            protected Void prepare(ResourceManager resourceManager, ProfilerFiller profilerFiller) {
                return null;
            }

            @Override
            protected void apply(Void object, ResourceManager resourceManager, ProfilerFiller profilerFiller) {
                WeatheringFeatureRenderer.loadMasks(resourceManager);
            }
        });
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Binds the registered blood drip particle type to its factory, which receives the sprite
        // set loaded for that type.
        event.registerSpriteSet(WeatheringMod.BLOOD_DRIP_PARTICLE.get(), BloodDripParticle.Factory::new);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Each skin model has its own player renderer, so each one gets a separate layer instance
        // bound to that renderer.
        for (PlayerSkin.Model skinModel : event.getSkins()) {
            net.minecraft.client.renderer.entity.EntityRenderer<? extends net.minecraft.client.player.AbstractClientPlayer> renderer = event.getSkin(skinModel);
            if (renderer instanceof net.minecraft.client.renderer.entity.player.PlayerRenderer playerRenderer) {
                playerRenderer.addLayer(new WeatheringFeatureRenderer<>(playerRenderer));
            }
        }
        
        // Add to zombies and husks
        net.minecraft.client.renderer.entity.EntityRenderer<?> zombieRenderer = event.getRenderer(net.minecraft.world.entity.EntityType.ZOMBIE);
        // The layer is added only if the registered renderer is exactly this renderer class or a
        // subclass of it; a renderer of any other type is left without the layer.
        if (zombieRenderer instanceof net.minecraft.client.renderer.entity.ZombieRenderer zr) {
            zr.addLayer(new WeatheringFeatureRenderer<>(zr));
        }
        net.minecraft.client.renderer.entity.EntityRenderer<?> huskRenderer = event.getRenderer(net.minecraft.world.entity.EntityType.HUSK);
        if (huskRenderer instanceof net.minecraft.client.renderer.entity.HuskRenderer hr) {
            hr.addLayer(new WeatheringFeatureRenderer<>(hr));
        }
    }

    /**
     * Called after every client tick; returns at once while no level is loaded.
     */
    public static void onClientTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.level == null) return;

        WeatheringConfig config = WeatheringConfig.get();

        for (net.minecraft.client.player.AbstractClientPlayer player : client.level.players()) {
            UUID uuid = player.getUUID();
            boolean isLocalPlayer = client.player != null && client.player.getUUID().equals(uuid);
            // Camera mode is global client state, so it only means "this player is seen in first
            // person" when combined with isLocalPlayer.
            boolean isFirstPerson = client.options != null && client.options.getCameraType().isFirstPerson();
            
            // Use 'showFirstPersonParticles' to determine visibility in first person
            boolean shouldHideParticles = isLocalPlayer && isFirstPerson && !config.showFirstPersonParticles;
            
            // The local player in first person gets no particles at all unless the config enables
            // them.
            if (shouldHideParticles) {
                continue;
            }
            
            // Levels are looked up by UUID, so remote players show effects whenever the data
            // manager holds values for them.
            float wetness = WeatheringDataManager.getWetness(uuid);
            float dirt = WeatheringDataManager.getDirt(uuid);
            float blood = WeatheringDataManager.getBlood(uuid);
            float frost = WeatheringDataManager.getFrost(uuid);
            
            // Reduce frequency in first person to avoid obstruction
            // Multiplier for spawn probability (e.g. 0.25 = spawn 4x less often)
            float firstPersonDampener = (isLocalPlayer && isFirstPerson) ? 0.25f : 1.0f;

            // Calculate particle spawn position (virtual rain)
            double x, y, z;
            // All four effects share this one point for the tick. At yaw 0 the look vector is (0,
            // 1) along +Z and the side axis is (1, 0) along X. The side sign is random, so the
            // axis direction does not matter.
            if (isLocalPlayer && isFirstPerson) {
                 // Snap to camera/view: Spawn particles slightly in front and to the sides
                 float yawRad = (float) Math.toRadians(player.getYRot());
                 double lookX = -Math.sin(yawRad);
                 double lookZ = Math.cos(yawRad);
                 
                 // Perpendicular vector for left/right spread
                 double rightX = Math.cos(yawRad);
                 double rightZ = Math.sin(yawRad);
                 
                 // Spawn 0.58 - 0.78 blocks to a random side
                 // And 0.22 - 0.37 blocks in front
                 double sideOffset = (player.getRandom().nextBoolean() ? 1 : -1) * (0.58 + player.getRandom().nextDouble() * 0.2);
                 double forwardOffset = 0.22 + player.getRandom().nextDouble() * 0.15;
                 
                 // Example at yaw 0 with sideOffset -0.68 and forwardOffset 0.3: x = playerX -
                 // 0.68, z = playerZ + 0.3.
                 x = player.getX() + (rightX * sideOffset) + (lookX * forwardOffset);
                 // Place drops in the 'shoulder' region, 0.25 - 0.55 blocks below the eyes
                 y = player.getEyeY() - 0.25 - (player.getRandom().nextDouble() * 0.3); 
                 z = player.getZ() + (rightZ * sideOffset) + (lookZ * forwardOffset);
            } else {
                 // Small random spread around the head for third person
                 x = player.getX() + (player.getRandom().nextDouble() - 0.5) * 0.55;
                 
                 // Keep them high up in the "hair" region
                 y = player.getEyeY() - 0.2 - (player.getRandom().nextDouble() * 0.7);
                 z = player.getZ() + (player.getRandom().nextDouble() - 0.5) * 0.55;
            }

            // Wetness particles
            if (wetness > 0.35f && player.getRandom().nextFloat() < wetness * config.wetnessDripChance * firstPersonDampener) {
                // Reached only above 0.35 wetness. The per-tick chance is wetness ×
                // wetnessDripChance × dampener, e.g. 0.8 × 0.1 × 0.25 = 0.02 in first person.
                client.level.addParticle(
                        ParticleTypes.FALLING_WATER,
                        x, y, z,
                        0.0, 0.0, 0.0
                );
            }

            // Dirt particles
            if (dirt > 0.35f && player.getRandom().nextFloat() < dirt * config.dirtDripChance * firstPersonDampener) {
                net.minecraft.world.level.block.state.BlockState state;
                // Type 1 is sand, 2 gravel and 3 snow. Any other value falls back to dirt, and the
                // dust takes its look from that block state.
                int dirtType = WeatheringDataManager.getDirtType(uuid);
                if (dirtType == 1) state = net.minecraft.world.level.block.Blocks.SAND.defaultBlockState();
                else if (dirtType == 2) state = net.minecraft.world.level.block.Blocks.GRAVEL.defaultBlockState();
                else if (dirtType == 3) state = net.minecraft.world.level.block.Blocks.SNOW_BLOCK.defaultBlockState();
                else state = net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState();

                client.level.addParticle(
                        new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.FALLING_DUST, state),
                        x, y, z,
                        0.0, 0.0, 0.0
                );
            }

            // Blood drips
            boolean isLowHp = player.getHealth() < (player.getMaxHealth() * config.lowHpBleedingThreshold);
            
            // Low health overrides blood level: below the threshold (e.g. under 6 of 20 health at
            // 0.3) the fixed low-HP chance is used even with zero blood. Otherwise the chance
            // grows with the square of blood: 0.5 blood gives 0.25 × bloodDripChanceNormal, and
            // 1.0 gives the full value.
            if (blood > 0.35f || isLowHp) {
                // Above 35% blood, start "raining"
                // densityMultiplier increases as blood level gets higher. At 100% it is extreme.
                float densityMultiplier = blood * blood * config.bloodDripChanceNormal; 
                float finalDripChance = isLowHp ? config.bloodDripChanceLowHp : densityMultiplier;
                
                // Apply first-person dampener
                finalDripChance *= firstPersonDampener;

                // A chance of 1 or more spawns a drop on every tick.
                if (player.getRandom().nextFloat() < finalDripChance) {
                    client.level.addParticle(
                            WeatheringMod.BLOOD_DRIP_PARTICLE.get(),
                            x, y, z,
                            0.0, 0.0, 0.0 // No initial velocity, drops fall straight down
                    );
                }
            }

            // Frost particles
            if (frost > 0.35f && player.getRandom().nextFloat() < frost * config.frostDripChance * firstPersonDampener) {
                // Same gate and formula as wetness, using frost and frostDripChance.
                client.level.addParticle(
                        ParticleTypes.SNOWFLAKE,
                        x, y, z,
                        0.0, 0.0, 0.0
                );
            }
        }
    }
}
