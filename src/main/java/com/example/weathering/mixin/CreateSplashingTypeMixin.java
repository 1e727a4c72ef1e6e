/*
 * Hooks the end of Create's fan splashing step for each affected entity and, on the server only,
 * washes weathering off living entities. It reads current dirt, blood, charring and wetness,
 * lowers the first three and raises wetness by configured rates. It resets mask indices for values
 * that reach zero and picks a new wetness mask when a dry entity starts getting wet. It then
 * spawns splash effects by random chance and pushes the new values to clients.
 */
package com.example.weathering.mixin;

import com.example.weathering.WeatheringConfig;
import com.example.weathering.WeatheringDataManager;
import com.example.weathering.network.WeatheringNetworking;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes$SplashingType")
public class CreateSplashingTypeMixin {

    /**
     * remap = false because the target method belongs to Create rather than to Minecraft, so its
     * name is not mapped.
     */
    @Inject(method = "affectEntity", at = @At("TAIL"), remap = false)
    private void onAffectEntity(Entity entity, Level level, CallbackInfo ci) {
        // All changes are made server-side; clients learn of them only through the sync at the
        // end.
        if (level.isClientSide()) return;

        if (entity instanceof LivingEntity livingEntity && livingEntity.isAlive()) {
            UUID uuid = livingEntity.getUUID();
            WeatheringConfig config = WeatheringConfig.get();
            
            // The work is skipped when the entity is already clean and fully wet, so such an
            // entity gets no particles, sound or sync on that fan pass.
            float oldDirt = WeatheringDataManager.getDirt(uuid);
            float oldBlood = WeatheringDataManager.getBlood(uuid);
            float oldChar = WeatheringDataManager.getCharred(uuid);
            float oldWet = WeatheringDataManager.getWetness(uuid);

            // Проводим очистку слоев, если есть грязь, кровь, копоть либо влажность ещё не максимальна
            if (oldDirt > 0.0f || oldBlood > 0.0f || oldChar > 0.0f || oldWet < 1.0f) {
                // Вычисляем новые значения с учетом скорости очистки/вымачивания из конфигурации
                // Every dirt layer is washed by the rate, as water and rain do in the server ticker.
                for (int i = 0; i < 4; i++) {
                    WeatheringDataManager.setDirtLayer(uuid, i, WeatheringDataManager.getDirtLayer(uuid, i) - config.createDirtWashRate);
                }
                // getDirt is read only after the layer loop, so the mask-index check below sees
                // the washed layers.
                float newDirt = WeatheringDataManager.getDirt(uuid);
                // Blood and charring stop at 0, and wetness stops at 1. For example, oldBlood 0.3
                // with a rate of 0.1 gives 0.2, and oldWet 0.95 with a fill rate of 0.1 gives 1.0.
                float newBlood = Math.max(0.0f, oldBlood - config.createBloodWashRate);
                float newChar = Math.max(0.0f, oldChar - config.createCharredWashRate);
                float newWet = Math.min(1.0f, oldWet + config.createWetnessFillRate);

                // Применяем новые значения
                WeatheringDataManager.setBlood(uuid, newBlood);
                WeatheringDataManager.setCharred(uuid, newChar);
                WeatheringDataManager.setWetness(uuid, newWet);

                // Обновляем индексы масок при полной очистке слоев
                if (newDirt <= 0.0f) {
                    // The dirt mask index is tied to the combined dirt value, not to any single
                    // layer reaching zero.
                    WeatheringDataManager.setDirtMaskIndex(uuid, 0);
                }
                if (newBlood <= 0.0f) {
                    WeatheringDataManager.setBloodMaskIndex(uuid, 0);
                }
                if (newChar <= 0.0f) {
                    WeatheringDataManager.setCharMaskIndex(uuid, 0);
                }
                if (newWet <= 0.0f) {
                    // oldWet is the value read before this pass, so the else branch fires only on
                    // the pass that takes wetness from 0 to above 0.
                    WeatheringDataManager.setWetMaskIndex(uuid, 0);
                } else if (oldWet <= 0.0f && newWet > 0.0f) {
                    // Если сущность была полностью сухой и начала намокать, генерируем случайную маску текстуры намокания
                    WeatheringDataManager.setWetMaskIndex(uuid, livingEntity.getRandom().nextInt(10000));
                }

                // sendParticles on a ServerLevel sends the particles to nearby clients, spawning
                // the given count spread by the x, y and z offsets at the given speed.
                if (level instanceof ServerLevel serverLevel) {
                    // 1. Брызги (SPLASH)
                    serverLevel.sendParticles(
                            ParticleTypes.SPLASH,
                            livingEntity.getX(),
                            livingEntity.getY() + 0.7,
                            livingEntity.getZ(),
                            14,
                            0.25, 0.45, 0.25,
                            0.15
                    );

                    // 2. Облачко водяного пара (CLOUD)
                    if (level.getRandom().nextFloat() < 0.35f) {
                        // Each effect is rolled independently per call: about 35% of passes add a
                        // cloud, while bubbles and the sound below use their own 30% and 12%
                        // rolls.
                        serverLevel.sendParticles(
                                ParticleTypes.CLOUD,
                                livingEntity.getX(),
                                livingEntity.getY() + 0.8,
                                livingEntity.getZ(),
                                2,
                                0.15, 0.3, 0.15,
                                0.1
                        );
                    }

                    // 3. Пузырьки (BUBBLE)
                    if (level.getRandom().nextFloat() < 0.3f) {
                        serverLevel.sendParticles(
                                ParticleTypes.BUBBLE,
                                livingEntity.getX(),
                                livingEntity.getY() + 0.5,
                                livingEntity.getZ(),
                                3,
                                0.2, 0.3, 0.2,
                                0.08
                        );
                    }

                    // 4. Звук плеска воды
                    if (level.getRandom().nextFloat() < 0.12f) {
                        // A null player means the sound is sent to every nearby player.
                        serverLevel.playSound(
                                null,
                                livingEntity.getX(), livingEntity.getY(), livingEntity.getZ(),
                                SoundEvents.GENERIC_SPLASH,
                                SoundSource.NEUTRAL,
                                0.35f,
                                1.3f
                        );
                    }
                }

                // Синхронизируем новые показатели эффекта на клиентов
                WeatheringNetworking.syncToClients(livingEntity);
            }
        }
    }
}
