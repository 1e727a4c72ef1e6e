/*
 * Simulates per-player grime on the server each tick: four dirt layers plus blood, wetness, soot
 * (charred) and frost, driven by movement, fluids, fire, weather, biome and the block underfoot.
 * The listener added by register walks all online players. It seeds state the first time it sees a
 * player, then calls updateWeathering and sends a network sync, limited by a per-player cooldown.
 * updateWeathering reads current values from WeatheringDataManager, computes new ones and writes
 * back only when something changed, raising a dirty flag that the listener later consumes. All
 * per-player state here lives in static concurrent maps keyed by UUID.
 */
package com.example.weathering;

import com.example.weathering.network.WeatheringNetworking;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class WeatheringServerTicker {
    /**
     * Position recorded on the previous tick; movement is judged from the horizontal change since
     * then, and a missing entry marks a player as not yet seen.
     */
    private static final ConcurrentHashMap<UUID, Vec3> LAST_POSITIONS = new ConcurrentHashMap<>();
    /**
     * Ticks left before another sync may be sent for this player.
     */
    private static final ConcurrentHashMap<UUID, Integer> SYNC_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Dirty flag raised by updateWeathering when any value changed and cleared once a sync is
     * sent, so pending changes wait out the cooldown instead of being lost.
     */
    private static final ConcurrentHashMap<UUID, Boolean> NEEDS_SYNC = new ConcurrentHashMap<>();
    /**
     * Remaining ticks of an active wash. While positive, updateWeathering takes the washing branch
     * and skips the fire, weather and water rules.
     */
    public static final ConcurrentHashMap<UUID, Integer> WASHING_TIMERS = new ConcurrentHashMap<>();

    /**
     * Each call adds another tick listener, so calling it twice would run every update twice per
     * tick.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                UUID uuid = player.getUUID();
                
                // On the first tick a player is seen, only the baseline is stored and weathering
                // is skipped, so no movement is measured against an absent position.
                if (!LAST_POSITIONS.containsKey(uuid)) {
                    LAST_POSITIONS.put(uuid, player.position());
                    SYNC_COOLDOWNS.put(uuid, 0);
                    NEEDS_SYNC.put(uuid, false);
                    continue;
                }

                updateWeathering(player, uuid);
                
                // The cooldown is read before it is decremented, and a sync needs the read value
                // to be 0 or less. After a sync sets 20, the following ticks read 20 down to 1,
                // and the 21st tick reads 0, so at most one sync goes out per 21 ticks.
                int cooldown = SYNC_COOLDOWNS.getOrDefault(uuid, 0);
                if (cooldown > 0) SYNC_COOLDOWNS.put(uuid, cooldown - 1);

                boolean shouldSync = NEEDS_SYNC.getOrDefault(uuid, false);
                if (shouldSync && cooldown <= 0) {
                    WeatheringNetworking.syncToClients(player);
                    NEEDS_SYNC.put(uuid, false);
                    SYNC_COOLDOWNS.put(uuid, 20);
                }
            }
        });
    }

    /**
     * Computes one tick of change for every grime value. It works on copies and compares them with
     * the stored originals at the end, so stores and the dirty flag happen only on a real change.
     * Branch order matters: washing overrides the weather and fire rules, while dirt gain from
     * walking applies on top of any branch.
     */
    private static void updateWeathering(ServerPlayer player, UUID uuid) {
         WeatheringConfig config = WeatheringConfig.get();
         
         // Métricas iniciais
         float[] oldDirtLayers = new float[4];
         // Separate old and new arrays keep the originals intact for the change checks and the
         // "only when decreasing" snapping further down.
         float[] newDirtLayers = new float[4];
         for (int i = 0; i < 4; i++) {
             oldDirtLayers[i] = WeatheringDataManager.getDirtLayer(uuid, i);
             newDirtLayers[i] = oldDirtLayers[i];
         }
         
         float oldBlood = WeatheringDataManager.getBlood(uuid);
         float oldWetness = WeatheringDataManager.getWetness(uuid);
         float oldCharred = WeatheringDataManager.getCharred(uuid);
         float oldFrost = WeatheringDataManager.getFrost(uuid);
         
         float newBlood = oldBlood;
         float newWetness = oldWetness;
         float newCharred = oldCharred;
         float newFrost = oldFrost;
         
         Vec3 lastPos = LAST_POSITIONS.get(uuid);
         Vec3 currentPos = player.position();
         
         // Guard for a missing position entry: it reseeds the entry and skips this tick without
         // touching any values.
         if (lastPos == null) {
             LAST_POSITIONS.put(uuid, currentPos);
             return;
         }
         
         double dx = currentPos.x - lastPos.x;
         double dz = currentPos.z - lastPos.z;
         double distSq = dx * dx + dz * dz;
         // A squared threshold of 0.0001 means more than 0.01 blocks of horizontal travel per
         // tick. Vertical motion is ignored, and spectators and flying players never count as
         // moving.
         boolean isMoving = distSq > 0.0001 && !player.isSpectator() && !player.getAbilities().flying;

         BlockPos pos = player.blockPosition();
         Holder<Biome> biomeEntry = player.level().getBiome(pos);
         boolean isCold = biomeEntry.value().coldEnoughToSnow(pos);
         
         // Counts the player as in water when any of the entity checks or the fluid at the block
         // position says water.
         boolean inWater = player.isInWater() || player.isInWaterOrBubble() || player.level().getFluidState(pos).is(FluidTags.WATER);
         int washTicks = WASHING_TIMERS.getOrDefault(uuid, 0);
         // -1 means no surface type was resolved this tick; the value stays -1 when the player is
         // not walking.
         int resolvedType = -1;

         // 1. LAVAGEM ATIVA / EVENTOS (Água/Fogo)
         if (washTicks > 0) {
             // Washing lowers every dirt layer, blood and soot by 0.017 per tick, lowers frost by
             // 0.03 and raises wetness by 0.02, all clamped to 0..1. A layer at 0.5 reaches zero
             // after ceil(0.5 / 0.017) = 30 ticks.
             WASHING_TIMERS.put(uuid, washTicks - 1);
             
             float rateBoost = 0.017f; 
             for (int i = 0; i < 4; i++) newDirtLayers[i] = Math.max(0.0f, oldDirtLayers[i] - rateBoost);
             newBlood = Math.max(0.0f, oldBlood - rateBoost);
             newCharred = Math.max(0.0f, oldCharred - rateBoost);
             newFrost = Math.max(0.0f, oldFrost - 0.03f);
             newWetness = Math.min(1.0f, oldWetness + 0.02f);

             // Particles are broadcast from the server level, one at a time with zero spread; each
             // type appears on a random share of ticks at a random offset around the body.
             ServerLevel sl = player.serverLevel();
             if (sl != null) {
                 // Espuma branca em todo o corpo
                 if (player.getRandom().nextFloat() < 0.35f) {
                     sl.sendParticles(ParticleTypes.INSTANT_EFFECT, player.getX() + (player.getRandom().nextDouble() - 0.5) * 0.5, 
                             player.getY() + 0.3 + player.getRandom().nextDouble() * 1.0, player.getZ() + (player.getRandom().nextDouble() - 0.5) * 0.5, 
                             1, 0.0, 0.0, 0.0, 0.0);
                 }
                 
                 // Gotas escorrendo
                 if (player.getRandom().nextFloat() < 0.25f) {
                     sl.sendParticles(ParticleTypes.DRIPPING_WATER, player.getX() + (player.getRandom().nextDouble() - 0.5) * 0.4, 
                             player.getY() + 0.5 + player.getRandom().nextDouble() * 0.8, player.getZ() + (player.getRandom().nextDouble() - 0.5) * 0.4, 
                             1, 0.0, 0.0, 0.0, 0.0);
                 }
                 
                 // Brilho fresco
                 if (player.getRandom().nextFloat() < 0.2f) {
                     sl.sendParticles(ParticleTypes.GLOW, player.getX() + (player.getRandom().nextDouble() - 0.5) * 0.5, 
                             player.getY() + 0.2 + player.getRandom().nextDouble() * 1.2, player.getZ() + (player.getRandom().nextDouble() - 0.5) * 0.5, 
                             1, 0.0, 0.0, 0.0, 0.0);
                 }

                 // Sons de lavagem
                 if (washTicks % 8 == 0) {
                     // The sound timing uses washTicks before its decrement: a wet hit plays on
                     // every 8th value and a splash on every 12th, so both play together on
                     // multiples of 24.
                     sl.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WET_GRASS_HIT, SoundSource.PLAYERS, 0.45f, 1.3f);
                 }
                 if (washTicks % 12 == 0) {
                     sl.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 0.25f, 1.5f);
                 }
             }
             
             // The wash ends early once the stored overall dirt, the new blood and the new soot
             // are all zero and fewer than 15 ticks remain. Frost and wetness are not checked;
             // without this condition the timer runs down to zero.
             if (WeatheringDataManager.getDirt(uuid) <= 0.0f && newBlood <= 0.0f && newCharred <= 0.0f && washTicks < 15) {
                 WASHING_TIMERS.remove(uuid);
             }
         } else {
             // Fire zeroes wetness and frost at once and adds the soot rate as is, without the
             // division by 1,000,000 used for the other config rates. Dirt and blood are left to
             // the water and rain washing below.
             if (player.isOnFire()) {
                 // Fogo seca, derrete o gelo e acumula fuligem
                 newWetness = 0.0f;
                 newCharred = Math.min(1.0f, oldCharred + config.sootAccumulationRate);
                 newFrost = 0.0f;
             } else {
                 // 2. EVENTOS NATURAIS
                 // Limpa a fuligem na água, na chuva ou por dispersão natural
                if (inWater) newCharred = Math.max(0.0f, oldCharred - config.sootWaterWashRate);
                else if (player.level().isRaining() && player.level().canSeeSky(pos)) newCharred = Math.max(0.0f, oldCharred - config.sootRainWashRate);
                else newCharred = Math.max(0.0f, oldCharred - (config.sootNaturalDispersalRate / 1000000f));

                // Molha na água ou na chuva, seca caso contrário
                if (inWater) newWetness = Math.min(1.0f, oldWetness + 0.05f);
                else if (player.level().isRaining() && player.level().canSeeSky(pos)) newWetness = Math.min(1.0f, oldWetness + 0.02f);
                else newWetness = Math.max(0.0f, oldWetness - (config.wetnessDryRate / 1000000f));

                // Gelo derrete na água e acumula no frio
                if (inWater) {
                    // Frost rules apply in priority order: water melts it, then a positive
                    // powder-snow freeze counter builds it, then a cold biome builds it, and
                    // otherwise warm melting applies.
                    newFrost = Math.max(0.0f, oldFrost - (config.frostMeltingWaterRate / 1000000f));
                } else if (player.getTicksFrozen() > 0) {
                    newFrost = Math.min(1.0f, oldFrost + (config.frostFreezeSnowRate / 1000000f));
                } else if (isCold) {
                    if (player.level().isRaining() && player.level().canSeeSky(pos)) {
                        // Under open-sky rain in a cold biome, frost gains the configured storm
                        // rate plus a fixed 0.001. Otherwise it gains a fixed 0.0005 per tick,
                        // which fills it from zero in 2000 ticks.
                        newFrost = Math.min(1.0f, oldFrost + (config.frostStormRate / 1000000f) + 0.001f);
                    } else {
                        newFrost = Math.min(1.0f, oldFrost + 0.0005f);
                    }
                } else {
                    // Derretimento em biomas quentes
                    float retreat = (config.frostMeltingWarmRate / 1000000f);
                    // Melting frost turns half of each step into wetness, but only if there was
                    // frost to melt. With a retreat of 0.002, wetness rises by 0.001.
                    newFrost = Math.max(0.0f, oldFrost - retreat);
                    
                    if (oldFrost > 0.0f) {
                        newWetness = Math.min(1.0f, newWetness + retreat * 0.5f);
                    }
                    // Derrete a camada de neve/gelo em climas quentes
                    if (config.enableLayering) {
                        // With layering on, the snow/ice layer 3 melts by 0.002 per tick. Without
                        // layering, layer 0 melts at that rate only when the stored dirt type is
                        // 3.
                        newDirtLayers[3] = Math.max(0.0f, oldDirtLayers[3] - 0.002f);
                    } else if (WeatheringDataManager.getDirtType(uuid) == 3) {
                        newDirtLayers[0] = Math.max(0.0f, oldDirtLayers[0] - 0.002f);
                    }
                }
             }

             // This runs in both the fire and non-fire paths. Water washes all layers and blood,
             // while rain washes them only outside cold biomes. Both assignments start from the
             // old values, so under open-sky rain in a warm biome they replace the 0.002 melt set
             // above instead of adding to it.
             if (inWater) {
                 for (int i = 0; i < 4; i++) {
                     newDirtLayers[i] = Math.max(0.0f, oldDirtLayers[i] - (config.waterDirtWashRate / 1000000f));
                 }
                 newBlood = Math.max(0.0f, oldBlood - (config.waterBloodWashRate / 1000000f));
             } else if (player.level().isRaining() && player.level().canSeeSky(pos) && !isCold) {
                 for (int i = 0; i < 4; i++) {
                     newDirtLayers[i] = Math.max(0.0f, oldDirtLayers[i] - (config.rainDirtWashRate / 1000000f));
                 }
                 newBlood = Math.max(0.0f, oldBlood - (config.rainBloodWashRate / 1000000f));
             }
         }

         // 3. ACÚMULO DE POEIRA / LAMA
         if (isMoving && !inWater) {
             // Example: a sprint multiplier of 2 and an accumulation rate of 1.5 give 3 while
             // sprinting and 1.5 while walking.
             float movementMultiplier = (player.isSprinting() ? config.dirtSprintingMultiplier : 1.0f) * config.dirtAccumulationRate;

             BlockState stateOn = player.getBlockStateOn();
             BlockState feetState = player.level().getBlockState(pos);
             // The block at the feet, such as a snow layer or a carpet, is checked first. The
             // block below is used only when the feet block is air or unclassified, and an air
             // block below leaves -2 in place.
             resolvedType = getBlockDirtType(feetState);

             if (resolvedType == -1 || resolvedType == -2) {
                 int stateType = getBlockDirtType(stateOn);
                 if (stateType != -1) resolvedType = stateType;
             }

             // Unclassified surfaces take the biome's type, but below Y 50 they always count as
             // stone dust (2).
             if (resolvedType == -2) {
                 resolvedType = getBiomeDirtType(player);
                 if (player.blockPosition().getY() < 50) resolvedType = 2; // Pó de Pedra em Cavernas
             }
             
             // Cleaning surfaces subtract from the already-updated values, so this stacks with any
             // rain washing done above.
             if (resolvedType == -3) {
                 for (int i = 0; i < 4; i++) {
                     newDirtLayers[i] = Math.max(0.0f, newDirtLayers[i] - (config.carpetCleaningRate / 1000000f));
                 }
             } else if (resolvedType >= 0 && resolvedType < 4) {
                 int currentType = WeatheringDataManager.getDirtType(uuid);
                 if (currentType != resolvedType) {
                     WeatheringDataManager.setDirtType(uuid, resolvedType);
                 }

                 // The layer index equals the type code: 0 soil, 1 sand, 2 stone dust, 3 snow/ice.
                 int targetLayer = resolvedType;
                 
                 ResourceLocation biomeId = biomeEntry.unwrapKey().map(k -> k.location()).orElse(null);
                 String biomePath = biomeId != null ? biomeId.getPath().toLowerCase() : "";
                 // Biome codes come from substrings of the biome path and the first match wins: 1
                 // swamp or mangrove, 2 jungle, 3 cold names, 4 badlands or mesa, and 0 for
                 // anything else or a biome with no key.
                 int biomeType = 0;
                 if (biomePath.contains("swamp") || biomePath.contains("mangrove")) biomeType = 1;
                 else if (biomePath.contains("jungle")) biomeType = 2;
                 else if (biomePath.contains("taiga") || biomePath.contains("snowy") || biomePath.contains("cold") || biomePath.contains("frozen") || biomePath.contains("ice")) biomeType = 3;
                 else if (biomePath.contains("badlands") || biomePath.contains("mesa")) biomeType = 4;
                 
                 WeatheringDataManager.setLayerBiomeType(uuid, targetLayer, biomeType);
                 float rate = 0.0f;
                 if (resolvedType == 0) {
                     // The mud and clay check looks at the block below, even when the type came
                     // from the feet block.
                     String descId = stateOn.getBlock().getDescriptionId().toLowerCase();
                     rate = (descId.contains("mud") || descId.contains("clay")) ? config.dirtMudClayRate : config.dirtBaseRate;
                 } else if (resolvedType == 1) rate = config.dirtSandRate;
                 else if (resolvedType == 2) rate = config.dirtStoneDustRate;
                 else if (resolvedType == 3) rate = config.dirtSnowIceRate;

                 // Rates are in millionths. A rate of 200 with a multiplier of 1.5 adds 0.0003 per
                 // tick, so a layer needs about 3334 such ticks to fill.
                 float tickGain = (rate / 1000000f) * movementMultiplier;
                 float oldVal = newDirtLayers[targetLayer];
                 newDirtLayers[targetLayer] = Math.min(1.0f, oldVal + tickGain);
                 
                 // A layer is promoted only on the tick it rises past 0.01, not on every tick it
                 // grows.
                 if (oldVal <= 0.01f && newDirtLayers[targetLayer] > 0.01f) {
                     WeatheringDataManager.promoteLayerToTop(uuid, targetLayer);
                 }
             }
         }

         // 4. LIMPEZA FINAL DE MÁSCARAS (Suavização de ruídos zero)
         if (newWetness < oldWetness && newWetness < 0.005f) newWetness = 0.0f;
         // This and the lines around it snap a value to zero only when it fell below 0.005 this
         // tick. Small fresh gains are kept, and leftovers from fixed-step decay do not linger.
         if (newCharred < oldCharred && newCharred < 0.005f) newCharred = 0.0f;
         if (newFrost < oldFrost && newFrost < 0.005f) newFrost = 0.0f;
         if (newBlood < oldBlood && newBlood < 0.005f) newBlood = 0.0f;
         for (int i = 0; i < 4; i++) {
             if (newDirtLayers[i] < oldDirtLayers[i] && newDirtLayers[i] < 0.005f) newDirtLayers[i] = 0.0f;
         }

         // Above 0.01 the getter is called only to make sure a mask exists. At exactly zero the
         // mask is cleared, and values between 0 and 0.01 leave the mask unchanged.
         for (int i = 0; i < 4; i++) {
             if (newDirtLayers[i] > 0.01f) {
                 WeatheringDataManager.getDirtLayerMask(uuid, i); // Gera máscara automática
             } else if (newDirtLayers[i] <= 0.0f) {
                 WeatheringDataManager.setDirtLayerMask(uuid, i, 0);
             }
         }
         
         // Garante máscara para efeitos de estado ativos e zera as dos inativos
         if (newBlood > 0.01f && !WeatheringDataManager.BLOOD_MASKS.containsKey(uuid)) {
             WeatheringDataManager.getBloodMaskIndex(uuid); // Força atualização interna de máscara
         } else if (newBlood <= 0.0f) WeatheringDataManager.setBloodMaskIndex(uuid, 0);

         // Same pattern as blood: a mask is requested only when the value exceeds 0.01 and none is
         // stored yet, and it is reset only when the value is zero.
         if (newWetness > 0.01f && !WeatheringDataManager.WET_MASKS.containsKey(uuid)) {
             WeatheringDataManager.getWetMaskIndex(uuid);
         } else if (newWetness <= 0.0f) WeatheringDataManager.setWetMaskIndex(uuid, 0);

         if (newCharred > 0.01f && !WeatheringDataManager.CHAR_MASKS.containsKey(uuid)) {
             WeatheringDataManager.getCharMaskIndex(uuid);
         } else if (newCharred <= 0.0f) WeatheringDataManager.setCharMaskIndex(uuid, 0);

         if (newFrost > 0.01f && !WeatheringDataManager.FROST_MASKS.containsKey(uuid)) {
             WeatheringDataManager.getFrostMaskIndex(uuid);
         } else if (newFrost <= 0.0f) WeatheringDataManager.setFrostMaskIndex(uuid, 0);

         // The position is stored only after the movement check, so the next tick measures against
         // where the player stood on this one.
         LAST_POSITIONS.put(uuid, currentPos);

         // Only changed dirt layers are written, while the four scalar values are always written
         // together whenever any value changed.
         boolean changed = false;
         for (int i = 0; i < 4; i++) {
             if (oldDirtLayers[i] != newDirtLayers[i]) {
                 changed = true;
                 WeatheringDataManager.setDirtLayer(uuid, i, newDirtLayers[i]);
             }
         }

         if (changed || oldBlood != newBlood || oldWetness != newWetness || oldCharred != newCharred || oldFrost != newFrost) {
             WeatheringDataManager.setBlood(uuid, newBlood);
             WeatheringDataManager.setWetness(uuid, newWetness);
             WeatheringDataManager.setCharred(uuid, newCharred);
             WeatheringDataManager.setFrost(uuid, newFrost);
             // The flag only marks pending work; the tick listener sends the sync once the
             // cooldown allows.
             NEEDS_SYNC.put(uuid, true);
         }
    }

    /**
     * Classifies a block as -1 for air, -3 for cleaning surfaces, 3 snow/ice, 1 sand, 2 stone
     * dust, 0 soil, or -2 for unknown. The checks run in order, so "stone_bricks" returns -3
     * because brick is tested first, and "sandstone" returns 1 because sand is tested before
     * stone.
     */
    private static int getBlockDirtType(BlockState state) {
        if (state.isAir()) return -1;
        
        String descId = state.getBlock().getDescriptionId().toLowerCase();

        if (state.is(BlockTags.PLANKS) || state.is(BlockTags.WOOL_CARPETS) || descId.contains("carpet") || descId.contains("wool") ||
            descId.contains("brick") || descId.contains("terracotta") || descId.contains("concrete") ||
            descId.contains("smooth_stone") || descId.contains("glass") || descId.contains("quartz")) {
            return -3;
        }
        
        if (state.is(BlockTags.SNOW) || descId.contains("snow") || descId.contains("ice")) return 3;
        if (state.is(BlockTags.SAND) || descId.contains("sand")) return 1;
        
        if (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER) || descId.contains("stone") ||
            descId.contains("deepslate") || descId.contains("andesite") || descId.contains("diorite") || descId.contains("granite") ||
            descId.contains("ore") || descId.contains("tuff") || descId.contains("basalt") || descId.contains("blackstone") ||
            descId.contains("netherrack") || descId.contains("end_stone") || descId.contains("cobble") || descId.contains("gravel")) return 2;
        
        if (descId.contains("dirt") || descId.contains("grass") || descId.contains("mud") || descId.contains("clay") ||
            descId.contains("podzol") || descId.contains("mycelium") || descId.contains("farmland") || descId.contains("root") ||
            descId.contains("moss")) return 0;

        return -2; 
    }

    /**
     * Falls back to soil (0) when the biome has no key. Cold names are tested before sandy ones,
     * so a path holding both, such as a snowy beach, returns 3.
     */
    private static int getBiomeDirtType(ServerPlayer player) {
        Holder<Biome> biomeEntry = player.level().getBiome(player.blockPosition());
        ResourceLocation id = biomeEntry.unwrapKey().map(k -> k.location()).orElse(null);
        if (id == null) return 0;
        
        String path = id.getPath().toLowerCase();
        
        if (path.contains("snow") || path.contains("frozen") || path.contains("ice") || path.contains("cold") || path.contains("slopes") || path.contains("peaks") || path.contains("taiga")) return 3;
        if (path.contains("desert") || path.contains("beach") || path.contains("badlands") || path.contains("sand") || path.contains("savanna")) return 1;
        
        return 0;
    }

    /**
     * Removes all four map entries. The next time this UUID appears, it is treated as new and
     * skips one tick of weathering. Values held by WeatheringDataManager are not touched here.
     */
    public static void cleanupPlayer(UUID uuid) {
        LAST_POSITIONS.remove(uuid);
        SYNC_COOLDOWNS.remove(uuid);
        NEEDS_SYNC.remove(uuid);
        WASHING_TIMERS.remove(uuid);
    }
}
