/*
 * Entry point of the mod: it registers a particle type, two server-to-client payloads and a set of
 * game-event handlers that change per-entity weathering values (blood, dirt, charred level, mask
 * indices, shake and breath settings) held in WeatheringDataManager, keyed by entity UUID. After
 * changing those values, each handler calls WeatheringNetworking.syncToClients so watching clients
 * redraw the entity. A joining player first gets the registry payload. A client that starts
 * tracking an entity gets that entity's state. Death respawns and logouts wipe both the data maps
 * and the ticker's per-player entries, and operators can edit their own state through the
 * /weathering command tree.
 */
package com.example.weathering;

import com.example.weathering.client.ClientPayloadHandler;
import com.example.weathering.network.RegistrySyncPayload;
import com.example.weathering.network.WeatheringNetworking;
import com.example.weathering.network.WeatheringSyncPayload;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loader builds this class once and passes in the mod event bus; registries and payload
 * handlers are hooked up in the constructor.
 */
@Mod(WeatheringMod.MOD_ID)
public class WeatheringMod {
    public static final String MOD_ID = "skin_weathering";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Entries added here only become real registry objects after this register is attached to the
     * mod bus in the constructor.
     */
    public static final net.neoforged.neoforge.registries.DeferredRegister<net.minecraft.core.particles.ParticleType<?>> PARTICLES =
            net.neoforged.neoforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.PARTICLE_TYPE, MOD_ID);

    /**
     * The holder can only be read once particle registration has run; reading it earlier, such as
     * from a static initializer, fails.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.core.particles.ParticleType<?>, net.minecraft.core.particles.SimpleParticleType> BLOOD_DRIP_PARTICLE =
            PARTICLES.register("blood_drip", () -> new net.minecraft.core.particles.SimpleParticleType(false));

    public WeatheringMod(IEventBus modEventBus) {
        LOGGER.info("Adaptive Skin Weathering initializing for NeoForge 1.21.1");

        // Must run in the constructor, before the registry events fire, or the blood drip particle
        // is never registered.
        PARTICLES.register(modEventBus);
        
        // Payload registration is a mod-bus event, while the @SubscribeEvent instance methods
        // below are game events, so they go to NeoForge.EVENT_BUS through register(this).
        modEventBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.register(this);

        // WeatheringServerTicker owns WASHING_TIMERS, which onItemUse reads and writes, and
        // cleanupPlayer, which the respawn and logout handlers call.
        WeatheringServerTicker.register();
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Client and server register under the same version string; if a client reports a
        // different one, NeoForge rejects the channel.
        PayloadRegistrar registrar = event.registrar("1.0.0");
        
        // Both payloads are play-phase and client-bound only: the server never accepts them, and
        // ClientPayloadHandler applies them on the receiving side.
        registrar.playToClient(
            WeatheringSyncPayload.TYPE,
            WeatheringSyncPayload.STREAM_CODEC,
            ClientPayloadHandler::handleWeatheringSync
        );
        registrar.playToClient(
                RegistrySyncPayload.TYPE,
                RegistrySyncPayload.STREAM_CODEC,
                ClientPayloadHandler::handleRegistrySync
        );
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // isEndConquered is true for the respawn after leaving the End, so weathering survives
        // that trip and is only wiped after a death.
        if (event.getEntity() instanceof ServerPlayer newPlayer && !event.isEndConquered()) {
            UUID uuid = newPlayer.getUUID();
            // Data is cleared and ticker state dropped before syncing, so watching clients receive
            // the clean state rather than the one from before death.
            WeatheringDataManager.clear(uuid);
            WeatheringServerTicker.cleanupPlayer(uuid);
            WeatheringNetworking.syncToClients(newPlayer);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // No sync is sent because the player is leaving; clearing here stops the UUID-keyed maps
        // from keeping entries for players who are gone.
        UUID uuid = event.getEntity().getUUID();
        WeatheringDataManager.clear(uuid);
        WeatheringServerTicker.cleanupPlayer(uuid);
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Sent only to the joining player, once per login.
            WeatheringNetworking.sendRegistrySync(serverPlayer);
        }
    }

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        // Without this, an entity that comes into a client's view would look clean until its state
        // next changed, because earlier syncs went only to clients tracking it at that time.
        if (event.getTarget() instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
            WeatheringNetworking.syncToClients(livingEntity);
        }
    }

    @SubscribeEvent
    public void onEntityJoinLevel(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // The config is read on every join, so a changed swampZombiesSpawnDirty takes effect for
        // the next spawn.
        WeatheringConfig config = WeatheringConfig.get();
        
        if (config.swampZombiesSpawnDirty) {
            // Zombie — супер-класс для Drowned, поэтому проверка охватывает и их
            // A zombie loaded again from its chunk keeps the dirt it already has. State lives in
            // memory only, so after a restart a loaded zombie is dirtied as if it had just spawned.
            if (event.getEntity() instanceof net.minecraft.world.entity.monster.Zombie zombie && !event.getLevel().isClientSide()
                    && !(event.loadedFromDisk() && WeatheringDataManager.DIRT_LAYERS.containsKey(zombie.getUUID()))) {
                
                net.minecraft.core.BlockPos pos = zombie.blockPosition();
                // The biome is sampled at the zombie's block position, so a zombie standing just
                // past a biome border is judged by the side it stands on.
                net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biomeEntry = event.getLevel().getBiome(pos);
                
                // unwrapKey is empty for a holder with no registry key; such biomes give a null id
                // and are skipped.
                net.minecraft.resources.ResourceLocation id = biomeEntry.unwrapKey().map(net.minecraft.resources.ResourceKey::location).orElse(null);
                
                if (id != null) {
                    // Matching is a substring test on the path in any namespace, so
                    // minecraft:swamp and minecraft:mangrove_swamp both qualify, as does any
                    // modded biome whose path contains either word.
                    String path = id.getPath().toLowerCase();
                    if (path.contains("swamp") || path.contains("mangrove")) {
                        UUID uuid = zombie.getUUID();
                        
                        // Dirt type 0 is set together with the level, so a swamp zombie always
                        // gets the same type whatever dirt state it had before.
                        WeatheringDataManager.setDirt(uuid, config.swampZombiesSpawnDirtLevel);
                        WeatheringDataManager.setDirtType(uuid, 0);
                        
                        java.util.concurrent.ThreadLocalRandom rand = java.util.concurrent.ThreadLocalRandom.current();
                        // nextInt(9999) gives 0..9998, so the index falls in 1..9999 and is never
                        // 0, the value the clear command uses to reset a mask.
                        WeatheringDataManager.setDirtMaskIndex(uuid, rand.nextInt(9999) + 1);
                        
                        WeatheringNetworking.syncToClients(zombie);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onItemUse(PlayerInteractEvent.RightClickItem event) {
        net.minecraft.world.item.ItemStack stack = event.getItemStack();
        // The key renders as namespace:path, which is compared as a plain string, so the soap's
        // mod does not need to be present at compile time.
        String itemId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        
        if ("supplementaries:soap".equals(itemId)) {
            // Only the server side acts; on the client the event is left untouched.
            if (!event.getLevel().isClientSide()) {
                ServerPlayer player = (ServerPlayer) event.getEntity();
                UUID uuid = player.getUUID();
                float blood = WeatheringDataManager.getBlood(uuid);
                float dirt = WeatheringDataManager.getDirt(uuid);
                float charred = WeatheringDataManager.getCharred(uuid);
                // Values at or below 0.02 count as clean, so faint leftovers do not let soap be
                // spent; with 0.015 dirt and no blood or char, nothing happens.
                boolean hasDirt = dirt > 0.02f;
                boolean hasBlood = blood > 0.02f;
                boolean hasCharred = charred > 0.02f;
                int currentTimer = WeatheringServerTicker.WASHING_TIMERS.getOrDefault(uuid, 0);
                // A wash is still running; returning here leaves the event uncancelled, so no
                // second timer starts and no soap is used.
                if (currentTimer > 0) {
                    return; 
                }
                if (hasDirt || hasBlood || hasCharred) {
                    // Writing 60 makes the check above block further soap uses until the ticker
                    // brings the value back to 0.
                    WeatheringServerTicker.WASHING_TIMERS.put(uuid, 60);
                    // Passing null as the player plays the sound for everyone nearby, the user
                    // included.
                    event.getLevel().playSound(
                            null, player.getX(), player.getY(), player.getZ(),
                            net.minecraft.sounds.SoundEvents.HONEYCOMB_WAX_ON,
                            net.minecraft.sounds.SoundSource.PLAYERS,
                            1.0f, 1.1f
                    );
                    // Creative players (instabuild) keep their soap, and consumeSoap turns
                    // consumption off for everyone else.
                    if (!player.getAbilities().instabuild && WeatheringConfig.get().consumeSoap) {
                        stack.shrink(1);
                    }
                    // Cancelling with a success result stops the item's own use for this click;
                    // when there is nothing to wash, the event is not cancelled and the item
                    // behaves as usual.
                    event.setCancellationResult(net.minecraft.world.InteractionResultHolder.success(stack).getResult());
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public void onLivingDamage(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        net.minecraft.world.entity.LivingEntity entity = event.getEntity();
        net.minecraft.world.damagesource.DamageSource source = event.getSource();
        float amount = event.getAmount();
        WeatheringConfig config = WeatheringConfig.get();
        // Damage types other than the four listed in isPhysicalDamage add blood.
        boolean isPhysical = isPhysicalDamage(source);

        if (isPhysical) {
            // With skeletonImmunity on, skeletons never collect blood and get no sync from this
            // handler.
            if (config.skeletonImmunity && entity instanceof net.minecraft.world.entity.monster.AbstractSkeleton) {
                return;
            }
            UUID uuid = entity.getUUID();
            float currentBlood = WeatheringDataManager.getBlood(uuid);
            // Blood scales with the share of max health a hit takes: 5 damage to a 20-health
            // entity gives 0.25, and with a bloodDamageMultiplier of 2 that adds 0.5, which
            // zombies further scale by their own multiplier.
            float damageRatio = amount / entity.getMaxHealth();
            float bloodAdded = damageRatio * config.bloodDamageMultiplier;
            if (entity instanceof net.minecraft.world.entity.monster.Zombie) {
                bloodAdded *= config.zombieBloodAccumulationMultiplier;
            }
            WeatheringDataManager.setBlood(uuid, currentBlood + bloodAdded);
            // A new blood mask is chosen only when the entity goes from clean to bloodied, so
            // later hits deepen the same stain pattern instead of reshuffling it.
            if (currentBlood <= 0.0f && bloodAdded > 0.0f) {
                java.util.concurrent.ThreadLocalRandom rand = java.util.concurrent.ThreadLocalRandom.current();
                int randomBloodIndex = rand.nextInt(9999) + 1;
                WeatheringDataManager.setBloodMaskIndex(uuid, randomBloodIndex);
            }
            // The sync is sent for every physical hit, even when bloodAdded works out to 0.
            WeatheringNetworking.syncToClients(entity);
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher = event.getDispatcher();
        
        dispatcher.register(net.minecraft.commands.Commands.literal("weathering")
            .requires(source -> source.hasPermission(2))
            .then(net.minecraft.commands.Commands.literal("dirt")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayer();
                    // getPlayer is null when the source is not a player, such as the server
                    // console; returning 0 marks the command as failed.
                    if (player == null) return 0;
                    
                    UUID uuid = player.getUUID();
                    WeatheringDataManager.setDirt(uuid, 1.0f);
                    java.util.concurrent.ThreadLocalRandom rand = java.util.concurrent.ThreadLocalRandom.current();
                    // The chosen index is echoed in the feedback message so a given mask pattern
                    // can be spotted on screen.
                    int randomDirtIndex = rand.nextInt(9999) + 1;
                    WeatheringDataManager.setDirtMaskIndex(uuid, randomDirtIndex);
                    WeatheringNetworking.syncToClients(player);
                    context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Вы полностью покрылись грязью! (Выбран сид #" + randomDirtIndex + ")"), false);
                    return 1;
                })
            )
            .then(net.minecraft.commands.Commands.literal("blood")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayer();
                    if (player == null) return 0;
                    
                    UUID uuid = player.getUUID();
                    WeatheringDataManager.setBlood(uuid, 1.0f);
                    java.util.concurrent.ThreadLocalRandom rand = java.util.concurrent.ThreadLocalRandom.current();
                    int randomBloodIndex = rand.nextInt(9999) + 1;
                    WeatheringDataManager.setBloodMaskIndex(uuid, randomBloodIndex);
                    WeatheringNetworking.syncToClients(player);
                    context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Вы покрылись кровью! (Выбран сид #" + randomBloodIndex + ")"), false);
                    return 1;
                })
            )
            .then(net.minecraft.commands.Commands.literal("clear")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayer();
                    if (player == null) return 0;
                    
                    UUID uuid = player.getUUID();
                    WeatheringDataManager.clear(uuid);
                    // The mask indices are set to 0 here whatever clear resets, so the next
                    // dirtying or bleeding starts from a reset index.
                    WeatheringDataManager.setDirtMaskIndex(uuid, 0);
                    WeatheringDataManager.setBloodMaskIndex(uuid, 0);
                    WeatheringDataManager.setWetMaskIndex(uuid, 0);
                    WeatheringDataManager.setCharMaskIndex(uuid, 0); // Сбрасываем и сажу
                    WeatheringNetworking.syncToClients(player);
                    context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Ваш персонаж очищен!"), false);
                    return 1;
                })
            )
            .then(net.minecraft.commands.Commands.literal("shake")
                .then(net.minecraft.commands.Commands.literal("enable")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayer();
                        if (player == null) return 0;
                        UUID uuid = player.getUUID();
                        // Only the flag changes; the stored intensity is left as it was, so
                        // enabling again restores the previous setting.
                        WeatheringDataManager.setShakeDisabled(uuid, false);
                        WeatheringNetworking.syncToClients(player);
                        context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Тряска включена!"), false);
                        return 1;
                    })
                )
                .then(net.minecraft.commands.Commands.literal("disable")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayer();
                        if (player == null) return 0;
                        UUID uuid = player.getUUID();
                        WeatheringDataManager.setShakeDisabled(uuid, true);
                        WeatheringNetworking.syncToClients(player);
                        context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Тряска отключена!"), false);
                        return 1;
                    })
                )
                .then(net.minecraft.commands.Commands.argument("value", com.mojang.brigadier.arguments.FloatArgumentType.floatArg(-1.0f, 1.0f))
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayer();
                        if (player == null) return 0;
                        float val = com.mojang.brigadier.arguments.FloatArgumentType.getFloat(context, "value");
                        UUID uuid = player.getUUID();
                        WeatheringDataManager.setShakeIntensity(uuid, val);
                        WeatheringNetworking.syncToClients(player);
                        if (val < 0.0f) {
                            context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Тряска возвращена в автоматический режим (от холода)"), false);
                        } else {
                            context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Интенсивность тряски установлена на " + String.format("%.2f", val)), false);
                        }
                        return 1;
                    })
                )
            )
            .then(net.minecraft.commands.Commands.literal("breath")
                .then(net.minecraft.commands.Commands.literal("enable")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayer();
                        if (player == null) return 0;
                        UUID uuid = player.getUUID();
                        // Like shake, this is a per-player flag that is synced immediately so the
                        // player's own client and onlookers see the change.
                        WeatheringDataManager.setBreathingDisabled(uuid, false);
                        WeatheringNetworking.syncToClients(player);
                        context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Дыхание включено!"), false);
                        return 1;
                    })
                )
                .then(net.minecraft.commands.Commands.literal("disable")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayer();
                        if (player == null) return 0;
                        UUID uuid = player.getUUID();
                        WeatheringDataManager.setBreathingDisabled(uuid, true);
                        WeatheringNetworking.syncToClients(player);
                        context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Дыхание отключено!"), false);
                        return 1;
                    })
                )
            )
            .then(net.minecraft.commands.Commands.literal("rate")
                .executes(context -> {
                    // With no argument, the subcommand only reports the current rate and changes
                    // nothing.
                    float currentRate = WeatheringConfig.get().dirtAccumulationRate;
                    context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Текущий множитель скорости загрязнения: " + currentRate), false);
                    return 1;
                })
                .then(net.minecraft.commands.Commands.literal("default")
                    .executes(context -> {
                        // dirtAccumulationRate is a single global config value, so this resets it
                        // for every player and save writes it to the config.
                        WeatheringConfig.get().dirtAccumulationRate = 2.0f;
                        WeatheringConfig.get().save();
                        context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Множитель скорости загрязнения сброшен на стандартное значение (2.0)"), false);
                        return 1;
                    })
                )
                .then(net.minecraft.commands.Commands.argument("value", com.mojang.brigadier.arguments.FloatArgumentType.floatArg(0.0f, 1000.0f))
                    .executes(context -> {
                        float val = com.mojang.brigadier.arguments.FloatArgumentType.getFloat(context, "value");
                        WeatheringConfig.get().dirtAccumulationRate = val;
                        WeatheringConfig.get().save();
                        context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("Множитель скорости загрязнения установлен на: " + val), false);
                        return 1;
                    })
                )
            )
        );
    }

    /**
     * Only magic, starvation, drowning and freezing are excluded, so fall, fire, explosion and
     * attack damage all count as physical; a fall adds blood, drowning does not.
     */
    private static boolean isPhysicalDamage(net.minecraft.world.damagesource.DamageSource source) {
        return !source.is(net.minecraft.world.damagesource.DamageTypes.MAGIC) &&
               !source.is(net.minecraft.world.damagesource.DamageTypes.STARVE) &&
               !source.is(net.minecraft.world.damagesource.DamageTypes.DROWN) &&
               !source.is(net.minecraft.world.damagesource.DamageTypes.FREEZE);
    }
}
