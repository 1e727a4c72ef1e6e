/*
 * Adds a shiver to the player model each frame, after vanilla posing. It reads per-entity snow and
 * shake values from WeatheringDataManager and turns them into an intensity between 0 and 1, which
 * is zeroed when all four armor slots are filled. It then rotates the head, body, arms and legs,
 * with their outer-layer parts, by small sine offsets. When no shake applies, it resets the z
 * rotations that the shake path assigns outright.
 */
package com.example.weathering.mixin;

import com.example.weathering.WeatheringConfig;
import com.example.weathering.WeatheringDataManager;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public class BipedEntityModelMixin<T extends LivingEntity> {

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void onSetupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // 1. Получаем общую маску снега (или локальный слой снега, если включена слоистость)
        float snow = 0.0f;
        // With layering on, snow comes from layer index 3; otherwise it comes from layer 0, and
        // only when the entity's single dirt type is 3.
        final boolean layering = WeatheringConfig.get().enableLayering;
        if (layering) {
            // Берём слой снега/льда
            snow = WeatheringDataManager.getDirtLayer(entity.getUUID(), 3);
        } else {
            if (WeatheringDataManager.getDirtType(entity.getUUID()) == 3) {
                snow = WeatheringDataManager.getDirtLayer(entity.getUUID(), 0);
            }
        }
        
        // A non-negative value overrides the snow-derived intensity below; a negative value lets
        // snow decide.
        final float customShake = WeatheringDataManager.getShakeIntensity(entity.getUUID());

        // Diagnostic output runs only on the client, only for client players, and once every 100
        // ticks of the entity's age.
        if (entity.level().isClientSide() && entity instanceof AbstractClientPlayer && entity.tickCount % 100 == 0) {
            boolean hasFullArmorDebug = !entity.getItemBySlot(EquipmentSlot.HEAD).isEmpty() 
                    && !entity.getItemBySlot(EquipmentSlot.CHEST).isEmpty() 
                    && !entity.getItemBySlot(EquipmentSlot.LEGS).isEmpty() 
                    && !entity.getItemBySlot(EquipmentSlot.FEET).isEmpty();
            System.out.println("[SkinWeathering Debug] Тряска игрока: " + entity.getName().getString() 
                    + " | Snow Mask Level: " + snow + " | CustomShake: " + customShake 
                    + " | FullArmor: " + hasFullArmorDebug);
        }

        // Вычисляем интенсивность тряски по уровню снега
        float intensity = 0.0f;
        // Snow maps linearly from the range 0.05–0.5 onto 0–1: snow 0.275 gives (0.275 - 0.05) /
        // 0.45 = 0.5, and any snow at or above 0.5 is capped at 1.
        if (customShake >= 0.0f) {
            intensity = customShake;
        } else if (snow > 0.05f) {
            // Нормализуем
            intensity = Math.min(1.0f, (snow - 0.05f) / 0.45f);
        }

        // Если во всех слотах брони (шлем, нагрудник, штаны и ботинки) что-то надето, тряска отключается
        boolean hasFullArmor = !entity.getItemBySlot(EquipmentSlot.HEAD).isEmpty()
                && !entity.getItemBySlot(EquipmentSlot.CHEST).isEmpty()
                && !entity.getItemBySlot(EquipmentSlot.LEGS).isEmpty()
                && !entity.getItemBySlot(EquipmentSlot.FEET).isEmpty();

        // Full armor overrides both the custom shake and the snow value, so shaking stops even
        // when a custom intensity is set.
        if (hasFullArmor) {
            intensity = 0.0f;
        }

        // Если функция тряски включена в конфиге, не отключена для игрока и интенсивность > 0
        if (WeatheringConfig.get().enableShaking && !WeatheringDataManager.isShakeDisabled(entity.getUUID()) && intensity > 0.0f) {
            // Angles are in radians and driven by ageInTicks. The 0.87 and 1.13 factors give each
            // axis a slightly different frequency, so the three offsets drift out of phase. At
            // intensity 1 the head tilts up to 0.07 radians.
            final float speed = 15.0f;
            float shakeX = (float) Math.sin(ageInTicks * speed) * 0.07f * intensity;
            float shakeZ = (float) Math.cos(ageInTicks * speed * 0.87f) * 0.05f * intensity;
            float shakeY = (float) Math.sin(ageInTicks * speed * 1.13f) * 0.035f * intensity;

            // The mixin is merged into PlayerModel, so this is the model at runtime; the cast
            // through Object satisfies the compiler.
            PlayerModel<?> model = (PlayerModel<?>) (Object) this;

            // Голова
            model.head.zRot = shakeX;
            // zRot is assigned outright, while xRot is added on top of the pose that vanilla
            // setupAnim has already set.
            model.head.xRot += shakeZ;
            model.hat.zRot = shakeX;
            model.hat.xRot += shakeZ;

            // Тело
            model.body.zRot = shakeX * 0.5f;
            model.body.xRot += shakeY * 0.3f;
            model.jacket.zRot = shakeX * 0.5f;
            model.jacket.xRot += shakeY * 0.3f;

            // Руки
            model.rightArm.zRot += shakeX * 0.7f;
            model.rightArm.xRot += shakeZ * 0.5f;
            model.rightSleeve.zRot += shakeX * 0.7f;
            model.rightSleeve.xRot += shakeZ * 0.5f;

            // The left side uses the opposite sign from the right, so the arms move as mirror
            // images.
            model.leftArm.zRot -= shakeX * 0.7f;
            model.leftArm.xRot -= shakeZ * 0.5f;
            model.leftSleeve.zRot -= shakeX * 0.7f;
            model.leftSleeve.xRot -= shakeZ * 0.5f;

            // Ноги
            model.rightLeg.zRot += shakeY * 0.3f;
            model.rightPants.zRot += shakeY * 0.3f;

            model.leftLeg.zRot -= shakeY * 0.3f;
            model.leftPants.zRot -= shakeY * 0.3f;
        } else {
            // Сбрасываем поворот головы и тела, если тряски нет (убираем дрожь)
            PlayerModel<?> model = (PlayerModel<?>) (Object) this;
            // These are the parts whose zRot the shake path assigns outright; zeroing them keeps
            // the last shake angle from staying on the model.
            model.head.zRot = 0.0f;
            model.hat.zRot = 0.0f;
            model.body.zRot = 0.0f;
            model.jacket.zRot = 0.0f;
        }
    }
}
