/*
 * Shrinks and hides the player's outer skin layers (jacket, sleeves, pants and hat) for the
 * duration of one model draw, while a skin effect flagged to hide outer layers is active. Two
 * hooks wrap the renderToBuffer call inside LivingEntityRenderer.render. The first finds the
 * strongest such effect level, saves visibility flags into fields on the renderer and scales the
 * six parts. The second recomputes the same level and restores visibility and unit scale. Both
 * hooks must agree on the level for the restore to run.
 */
package com.example.weathering.mixin;

import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererMixin {

    /**
     * Visibility flags are saved by beforeModelRender and written back by afterModelRender. They
     * live on the renderer instance, so they carry state only between the two hooks of a single
     * render call.
     */
    @Unique private boolean savedJacket;
    @Unique private boolean savedLeftSleeve;
    @Unique private boolean savedRightSleeve;
    @Unique private boolean savedLeftPants;
    @Unique private boolean savedRightPants;
    @Unique private boolean savedHat;

    /**
     * Runs immediately before the model's renderToBuffer call inside render.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"))
    private void beforeModelRender(LivingEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        if (entity instanceof AbstractClientPlayer player) {
            UUID uuid = player.getUUID();
            float maxLevel = 0f;
            // The level is the highest among all registered effects flagged isHideOuterLayers;
            // effects without the flag are ignored, and with none present it stays 0.
            for (SkinEffect effect : SkinEffectRegistry.getAll()) {
                if (effect.isHideOuterLayers()) {
                    float lvl = WeatheringDataManager.getDynamicEffectLevel(uuid, effect.getId());
                    if (lvl > maxLevel) {
                        maxLevel = lvl;
                    }
                }
            }

            // Levels at or below 0.01 leave the model untouched. afterModelRender applies the same
            // threshold, so it restores only what this hook changed.
            if (maxLevel > 0.01f) {
                LivingEntityRenderer<?, ?> renderer = (LivingEntityRenderer<?, ?>) (Object) this;
                EntityModel<?> rawModel = renderer.getModel();
                // Only a PlayerModel has the six outer parts handled here; any other model is left
                // as is.
                if (rawModel instanceof PlayerModel<?> model) {
                    // Сохраняем текущие состояния видимости
                    savedJacket = model.jacket.visible;
                    savedLeftSleeve = model.leftSleeve.visible;
                    savedRightSleeve = model.rightSleeve.visible;
                    savedLeftPants = model.leftPants.visible;
                    savedRightPants = model.rightPants.visible;
                    savedHat = model.hat.visible;

                    // Масштабируем внешние слои одежды по уровню эффекта,
                    // чтобы уменьшение/пропадание выглядело плавно
                    float scaleFactor = 1.0f - maxLevel;
                    
                    // The scale is 1 minus the level on all three axes: a level of 0.6 draws each
                    // outer part at 0.4 of its size.
                    model.jacket.xScale = scaleFactor;
                    model.jacket.yScale = scaleFactor;
                    model.jacket.zScale = scaleFactor;
                    
                    model.leftSleeve.xScale = scaleFactor;
                    model.leftSleeve.yScale = scaleFactor;
                    model.leftSleeve.zScale = scaleFactor;
                    
                    model.rightSleeve.xScale = scaleFactor;
                    model.rightSleeve.yScale = scaleFactor;
                    model.rightSleeve.zScale = scaleFactor;
                    
                    model.leftPants.xScale = scaleFactor;
                    model.leftPants.yScale = scaleFactor;
                    model.leftPants.zScale = scaleFactor;
                    
                    model.rightPants.xScale = scaleFactor;
                    model.rightPants.yScale = scaleFactor;
                    model.rightPants.zScale = scaleFactor;
                    
                    model.hat.xScale = scaleFactor;
                    model.hat.yScale = scaleFactor;
                    model.hat.zScale = scaleFactor;

                    // Если внешний слой полностью скрыт или сильно уменьшен, делаем его invisible
                    if (scaleFactor <= 0.05f) {
                        // For example, a level of 0.96 gives a scale of 0.04, which is at or under
                        // 0.05, so all six parts are hidden outright instead of drawn tiny.
                        model.jacket.visible = false;
                        model.leftSleeve.visible = false;
                        model.rightSleeve.visible = false;
                        model.leftPants.visible = false;
                        model.rightPants.visible = false;
                        model.hat.visible = false;
                    }
                }
            }
        }
    }

    /**
     * shift AFTER moves this hook to just after the renderToBuffer call returns.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V", shift = At.Shift.AFTER))
    private void afterModelRender(LivingEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        if (entity instanceof AbstractClientPlayer player) {
            UUID uuid = player.getUUID();
            // The level is recomputed rather than stored, so it must yield the same value as in
            // beforeModelRender for the restore below to happen.
            float maxLevel = 0f;
            for (SkinEffect effect : SkinEffectRegistry.getAll()) {
                if (effect.isHideOuterLayers()) {
                    float lvl = WeatheringDataManager.getDynamicEffectLevel(uuid, effect.getId());
                    if (lvl > maxLevel) {
                        maxLevel = lvl;
                    }
                }
            }

            if (maxLevel > 0.01f) {
                LivingEntityRenderer<?, ?> renderer = (LivingEntityRenderer<?, ?>) (Object) this;
                EntityModel<?> rawModel = renderer.getModel();
                if (rawModel instanceof PlayerModel<?> model) {
                    // Восстанавливаем визуальные состояния модели игрока
                    model.jacket.visible = savedJacket;
                    model.leftSleeve.visible = savedLeftSleeve;
                    model.rightSleeve.visible = savedRightSleeve;
                    model.leftPants.visible = savedLeftPants;
                    model.rightPants.visible = savedRightPants;
                    model.hat.visible = savedHat;

                    // Возвращаем базовые масштабы, чтобы отображение остальных игроков не изменилось
                    model.jacket.xScale = 1.0f;
                    model.jacket.yScale = 1.0f;
                    model.jacket.zScale = 1.0f;
                    
                    model.leftSleeve.xScale = 1.0f;
                    model.leftSleeve.yScale = 1.0f;
                    model.leftSleeve.zScale = 1.0f;
                    
                    model.rightSleeve.xScale = 1.0f;
                    model.rightSleeve.yScale = 1.0f;
                    model.rightSleeve.zScale = 1.0f;
                    
                    model.leftPants.xScale = 1.0f;
                    model.leftPants.yScale = 1.0f;
                    model.leftPants.zScale = 1.0f;
                    
                    model.rightPants.xScale = 1.0f;
                    model.rightPants.yScale = 1.0f;
                    model.rightPants.zScale = 1.0f;
                    
                    model.hat.xScale = 1.0f;
                    model.hat.yScale = 1.0f;
                    model.hat.zScale = 1.0f;
                }
            }
        }
    }
}
