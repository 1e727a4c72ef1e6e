/*
 * Draws weathering overlays (charred, wet, frost, dirt, blood and registered skin effects) onto
 * the first-person arms by hooking the player renderer's hand methods. The sleeve hook runs before
 * the model is drawn and may hide both sleeves when an effect that hides outer layers is strong
 * enough. The tail hooks then redraw the arm and sleeve with translucent mask textures. Per-player
 * levels, mask seeds and layer order come from WeatheringDataManager, skin colors from
 * SkinColorCache, and mask lists, running maxima and color transitions from static maps on
 * WeatheringFeatureRenderer. Each overlay enlarges the parts slightly, draws them, then resets
 * their scale to 1.0.
 */
package com.example.weathering.mixin;

import com.example.weathering.WeatheringConfig;
import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;
import com.example.weathering.client.SkinColorCache;
import com.example.weathering.client.WeatheringFeatureRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public class PlayerEntityRendererMixin {

    /**
     * This runs in the hand render of either hand, right after vanilla sets the sleeve flags from
     * the skin settings, so the flags set here hold when it draws the model.
     */
    @Inject(method = "renderHand", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/player/PlayerRenderer;setModelProperties(Lnet/minecraft/client/player/AbstractClientPlayer;)V", shift = At.Shift.AFTER))
    private void hideSleeves(PoseStack matrices, MultiBufferSource vertexConsumers, int light, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve, CallbackInfo ci) {
        hideSleeveIfNeeded(player);
    }

    /**
     * Runs at the end of the right-hand render, after vanilla has drawn the plain arm, so the
     * overlays land on top of it; the left-hand hook below does the same with the left parts.
     */
    @Inject(method = "renderRightHand", at = @At("TAIL"))
    private void onRenderRightHand(PoseStack matrices, MultiBufferSource vertexConsumers, int light, AbstractClientPlayer player, CallbackInfo ci) {
        // At runtime this object is the PlayerRenderer itself, and the cast through Object is
        // needed because the compiler sees the mixin as an unrelated class.
        PlayerRenderer renderer = (PlayerRenderer) (Object) this;
        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        renderWeatheringArm(matrices, vertexConsumers, light, player, model.rightArm, model.rightSleeve);
    }

    @Inject(method = "renderLeftHand", at = @At("TAIL"))
    private void onRenderLeftHand(PoseStack matrices, MultiBufferSource vertexConsumers, int light, AbstractClientPlayer player, CallbackInfo ci) {
        PlayerRenderer renderer = (PlayerRenderer) (Object) this;
        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        renderWeatheringArm(matrices, vertexConsumers, light, player, model.leftArm, model.leftSleeve);
    }

    /**
     * Takes the highest dynamic level among registered effects that hide outer layers and, above
     * 0.05, hides both sleeves whichever hand is drawing. It never sets them visible again, so the
     * next setModelProperties call, which sets the flags from the skin settings, is what brings
     * them back.
     */
    @Unique
    private void hideSleeveIfNeeded(AbstractClientPlayer player) {
        float maxLevel = 0.0f;
        for (SkinEffect effect : SkinEffectRegistry.getAll()) {
            if (effect.isHideOuterLayers()) {
                float level = WeatheringDataManager.getDynamicEffectLevel(player.getUUID(), effect.getId());
                if (level > maxLevel) maxLevel = level;
            }
        }
        // This 0.05 threshold is higher than the 0.01 used to draw effects, so a faint effect
        // between the two can draw over a still visible sleeve.
        if (maxLevel > 0.05f) {
            PlayerRenderer renderer = (PlayerRenderer) (Object) this;
            PlayerModel<AbstractClientPlayer> model = renderer.getModel();
            model.rightSleeve.visible = false;
            model.leftSleeve.visible = false;
        }
    }

    /**
     * Draws the overlays in a fixed order (charred, wetness, frost, dirt, blood, then each
     * registered effect), so later ones sit on top. Each fixed kind uses a slightly larger shell
     * than the one before to avoid z-fighting with the arm and each other, while registered
     * effects use their own scale. Most kinds are skipped when their level is at most 0.01, their
     * config toggle is off or their mask list is empty.
     */
    @Unique
    private void renderWeatheringArm(PoseStack matrices, MultiBufferSource vertexConsumers, int light, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve) {
        UUID uuid = player.getUUID();
        float bloodLevel = WeatheringDataManager.getBlood(uuid);
        float wetLevel = WeatheringDataManager.getWetness(uuid);
        float charLevel = WeatheringDataManager.getCharred(uuid);
        float frostLevel = WeatheringDataManager.getFrost(uuid);

        // Skin colors used for adaptive tinting
        SkinColorCache.ColorData colors = SkinColorCache.getColors(player.getSkin().texture());

        // Config is read once here and passed to the dirt helpers, so every layer in this call
        // sees the same settings.
        WeatheringConfig config = WeatheringConfig.get();

        // 0. CHARRED (rendered first, below the other layers)
        if (charLevel > 0.01f && config.showCharred && !WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            // The stored seed picks a mask by its absolute value modulo the list size: seed -7
            // with 5 masks gives index 2.
            int charSeed = WeatheringDataManager.getCharMaskIndex(uuid);
            int charIndex = Math.abs(charSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            ResourceLocation selectedChar = WeatheringFeatureRenderer.DIRT_MASKS.get(charIndex);

            // Charred pixels are very dark, almost black
            float r = 0.06f, g = 0.06f, b = 0.06f;

            // The parts are enlarged so the overlay sits just outside the skin. They are set back
            // to 1.0 after drawing because they belong to the renderer's model, and a leftover
            // scale would enlarge its later draws.
            arm.xScale = 1.001f; arm.yScale = 1.001f; arm.zScale = 1.001f;
            sleeve.xScale = 1.001f; sleeve.yScale = 1.001f; sleeve.zScale = 1.001f;

            VertexConsumer charBuffer = vertexConsumers.getBuffer(RenderType.entityTranslucent(selectedChar));
            // Packs alpha, red, green and blue into one ARGB int, each channel being its value
            // times 255, truncated: charLevel 0.5 gives alpha 127 (0x7F) and 0.06 gives 15 (0x0F),
            // so 0x7F0F0F0F.
            int argbColor = ((int)(charLevel * 255) << 24) | ((int)(r * 255) << 16) | ((int)(g * 255) << 8) | (int)(b * 255);

            // Arm and sleeve get the same buffer and color so the mask covers both layers; a
            // sleeve hidden by hideSleeveIfNeeded draws nothing here, since ModelPart skips
            // invisible parts.
            arm.render(matrices, charBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
            sleeve.render(matrices, charBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);

            arm.xScale = 1.0f; arm.yScale = 1.0f; arm.zScale = 1.0f;
            sleeve.xScale = 1.0f; sleeve.yScale = 1.0f; sleeve.zScale = 1.0f;
        }

        // 1. WETNESS
        if (wetLevel > 0.01f && config.showWetness && !WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int wetSeed = WeatheringDataManager.getWetMaskIndex(uuid);
            int wetIndex = Math.abs(wetSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            ResourceLocation selectedWet = WeatheringFeatureRenderer.DIRT_MASKS.get(wetIndex);

            // Darker, more distinct water color
            float r = 0.2f, g = 0.22f, b = 0.26f;
            // Wetness opacity is capped at 0.45 of its level: a full level of 1.0 gives alpha
            // 0.45, packed as 114.
            float alpha = wetLevel * 0.45f; // More transparent

            arm.xScale = 1.002f; arm.yScale = 1.002f; arm.zScale = 1.002f;
            sleeve.xScale = 1.002f; sleeve.yScale = 1.002f; sleeve.zScale = 1.002f;

            VertexConsumer wetBuffer = vertexConsumers.getBuffer(RenderType.entityTranslucent(selectedWet));
            int argbColor = ((int)(alpha * 255) << 24) | ((int)(r * 255) << 16) | ((int)(g * 255) << 8) | (int)(b * 255);

            arm.render(matrices, wetBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
            sleeve.render(matrices, wetBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);

            arm.xScale = 1.0f; arm.yScale = 1.0f; arm.zScale = 1.0f;
            sleeve.xScale = 1.0f; sleeve.yScale = 1.0f; sleeve.zScale = 1.0f;
        }

        // 2. FROST
        if (frostLevel > 0.01f && config.showFrost && !WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int frostSeed = WeatheringDataManager.getFrostMaskIndex(uuid);
            int frostIndex = Math.abs(frostSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            ResourceLocation selectedFrost = WeatheringFeatureRenderer.DIRT_MASKS.get(frostIndex);

            float r = 0.88f, g = 0.96f, b = 1.0f;
            // Frost keeps more opacity than wetness: level 1.0 gives alpha 0.85, packed as 216.
            float alpha = frostLevel * 0.85f;

            arm.xScale = 1.003f; arm.yScale = 1.003f; arm.zScale = 1.003f;
            sleeve.xScale = 1.003f; sleeve.yScale = 1.003f; sleeve.zScale = 1.003f;

            VertexConsumer frostBuffer = vertexConsumers.getBuffer(RenderType.entityTranslucent(selectedFrost));
            int argbColor = ((int)(alpha * 255) << 24) | ((int)(r * 255) << 16) | ((int)(g * 255) << 8) | (int)(b * 255);

            arm.render(matrices, frostBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
            sleeve.render(matrices, frostBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);

            arm.xScale = 1.0f; arm.yScale = 1.0f; arm.zScale = 1.0f;
            sleeve.xScale = 1.0f; sleeve.yScale = 1.0f; sleeve.zScale = 1.0f;
        }

        // 3. DIRT LAYERS
        if (config.showDirt) {
            // The model is fetched here only so the dirt helpers can tell whether they were given
            // the right arm or the left.
            PlayerRenderer renderer = (PlayerRenderer) (Object) this;
            PlayerModel<AbstractClientPlayer> model = renderer.getModel();

            if (!config.enableLayering) {
                // In single mode, only the active dirt type is rendered, using the summed level
                int activeType = WeatheringDataManager.getDirtType(uuid);

                // Sum up total level as intensity base
                float totalLevel = 0.0f;
                // Single mode adds the four dirt layers and clamps the sum to 1.0: levels 0.3,
                // 0.5, 0.4 and 0 sum to 1.2 and become 1.0.
                for (int i=0; i<4; i++) totalLevel += WeatheringDataManager.getDirtLayer(uuid, i);
                totalLevel = Math.min(1.0f, totalLevel);

                // Render the active layer (which contains the current colorized look)
                if (totalLevel > 0.01f) {
                    // Only the active type's color is drawn, but with the summed level, so dirt of
                    // other types still adds to the amount shown in that one color.
                    renderArmLayerSingle(activeType, totalLevel, uuid, player, model, arm, sleeve, matrices, vertexConsumers, light, config, colors);
                }
            } else {
                // Multi-layer mode
                for (int i = 0; i < 4; i++) {
                    // The slot index i sets the shell scale, while the type stored for that slot
                    // chooses the level, mask and color, so the stored order decides which dirt
                    // type draws on top.
                    int layerType = WeatheringDataManager.getLayerOrder(uuid, i);
                    renderArmLayer(layerType, i, uuid, player, model, arm, sleeve, matrices, vertexConsumers, light, config, colors);
                }
            }
        }

        // 4. BLOOD (Adaptive)
        if (bloodLevel > 0.01f && config.showBlood && !WeatheringFeatureRenderer.BLOOD_MASKS.isEmpty()) {
            // Blood picks from its own list, BLOOD_MASKS, with the same absolute-value modulo as
            // the other kinds.
            int bloodSeed = WeatheringDataManager.getBloodMaskIndex(uuid);
            int bloodIndex = Math.abs(bloodSeed) % WeatheringFeatureRenderer.BLOOD_MASKS.size();
            ResourceLocation selectedBlood = WeatheringFeatureRenderer.BLOOD_MASKS.get(bloodIndex);

            // Only the low 24 bits of the configured color are used, so any alpha byte in it is
            // dropped; opacity comes from bloodLevel instead.
            int hex = config.customBloodColor & 0xFFFFFF;
            float customR = ((hex >> 16) & 0xFF) / 255f;
            float customG = ((hex >> 8) & 0xFF) / 255f;
            float customB = (hex & 0xFF) / 255f;

            float bR, bG, bB;
            if (config.useAdaptiveBlood) {
                // Blend with skin luminance (luma weights 0.299, 0.587, 0.114)
                float skinBrightnessFactor = (0.299f * colors.r) + (0.587f * colors.g) + (0.114f * colors.b);
                // Scales the blood color by 1.5 times the skin's luma and caps each channel at
                // 1.0: with skin channels at 0.5 the factor is 0.75, so a red of 0.8 becomes 0.6,
                // while a luma of 0.8 gives 1.2 and lifts 0.8 to 0.96.
                bR = Math.min(1.0f, customR * (skinBrightnessFactor * 1.5f));
                bG = Math.min(1.0f, customG * (skinBrightnessFactor * 1.5f));
                bB = Math.min(1.0f, customB * (skinBrightnessFactor * 1.5f));
            } else {
                bR = customR;
                bG = customG;
                bB = customB;
            }

            // At 1.005 blood is the outermost fixed shell, so it draws over every dirt slot.
            arm.xScale = 1.005f; arm.yScale = 1.005f; arm.zScale = 1.005f;
            sleeve.xScale = 1.005f; sleeve.yScale = 1.005f; sleeve.zScale = 1.005f;

            VertexConsumer bloodBuffer = vertexConsumers.getBuffer(RenderType.entityTranslucent(selectedBlood));
            int argbColor = ((int)(bloodLevel * 255) << 24) | ((int)(bR * 255) << 16) | ((int)(bG * 255) << 8) | (int)(bB * 255);

            arm.render(matrices, bloodBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
            sleeve.render(matrices, bloodBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);

            arm.xScale = 1.0f; arm.yScale = 1.0f; arm.zScale = 1.0f;
            sleeve.xScale = 1.0f; sleeve.yScale = 1.0f; sleeve.zScale = 1.0f;
        }

        // 5. DYNAMIC EFFECTS (Generic)
        for (SkinEffect effect : SkinEffectRegistry.getAll()) {
            // Every registered effect is checked on each call; only those with a level above 0.01
            // draw, and that level is used directly as alpha.
            float level = WeatheringDataManager.getDynamicEffectLevel(uuid, effect.getId());
            if (level > 0.01f) {
                int seed = WeatheringDataManager.getDynamicEffectMask(uuid, effect.getId());
                List<ResourceLocation> textures = effect.getMaskTextures();

                // Handle Slim overlay if applicable
                if (player.getSkin().model() == PlayerSkin.Model.SLIM &&
                    effect.getSlimMaskTextures() != null && !effect.getSlimMaskTextures().isEmpty()) {
                    // Slim skins use the effect's slim masks when it supplies a non-empty list;
                    // otherwise the regular list is kept.
                    textures = effect.getSlimMaskTextures();
                }

                // Falls back to the plain white texture when the effect gives no masks, so the
                // effect still tints the whole part with its color.
                ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
                if (textures != null && !textures.isEmpty()) {
                    int index = Math.abs(seed) % textures.size();
                    texture = textures.get(index);
                }

                float r, g, b;
                if (effect.isUseAdaptiveColor()) {
                    float skinBrightnessFactor = (0.299f * colors.r) + (0.587f * colors.g) + (0.114f * colors.b);
                    int hex = effect.getDefaultColor() & 0xFFFFFF;
                    float customR = ((hex >> 16) & 0xFF) / 255f;
                    float customG = ((hex >> 8) & 0xFF) / 255f;
                    float customB = (hex & 0xFF) / 255f;

                    // Multiply custom color by skin brightness to prevent blending out
                    r = Math.min(1.0f, customR * (skinBrightnessFactor * 1.5f));
                    g = Math.min(1.0f, customG * (skinBrightnessFactor * 1.5f));
                    b = Math.min(1.0f, customB * (skinBrightnessFactor * 1.5f));
                } else {
                    int hex = effect.getDefaultColor() & 0xFFFFFF;
                    r = ((hex >> 16) & 0xFF) / 255f;
                    g = ((hex >> 8) & 0xFF) / 255f;
                    b = (hex & 0xFF) / 255f;
                }

                RenderType layer;
                // GLOW effects use the eyes render type, the one vanilla uses for glowing eyes;
                // every other blend mode draws translucent.
                if (effect.getBlendMode() == SkinEffect.BlendMode.GLOW) {
                    layer = RenderType.eyes(texture);
                } else {
                    // Translucent
                    layer = RenderType.entityTranslucent(texture);
                }

                // The effect's own scale replaces the fixed shell sizes, so where it sits among
                // the other overlays depends on the value it returns.
                float sc = effect.getScale();
                arm.xScale = sc; arm.yScale = sc; arm.zScale = sc;
                sleeve.xScale = sc; sleeve.yScale = sc; sleeve.zScale = sc;

                VertexConsumer effectBuffer = vertexConsumers.getBuffer(layer);
                // Channels are within 0..1 here: the adaptive branch caps them at 1.0 and the
                // plain branch divides bytes by 255.
                int argbColor = ((int)(level * 255) << 24) | ((int)(r * 255) << 16) | ((int)(g * 255) << 8) | (int)(b * 255);

                arm.render(matrices, effectBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
                sleeve.render(matrices, effectBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);

                arm.xScale = 1.0f; arm.yScale = 1.0f; arm.zScale = 1.0f;
                sleeve.xScale = 1.0f; sleeve.yScale = 1.0f; sleeve.zScale = 1.0f;
            }
        }
    }

    /**
     * Draws one dirt slot. In sequential mode the stage alphas follow the highest level seen for
     * this player and type, times a wash ratio of current level over that maximum. Color comes
     * from the adaptive dirt color, or from a stored transition color when one exists, and is then
     * scaled by a per-arm factor.
     */
    @Unique
    private void renderArmLayer(int layerType, int renderOrderIndex, UUID uuid, AbstractClientPlayer player, PlayerModel<AbstractClientPlayer> model, ModelPart arm, ModelPart sleeve, PoseStack matrices, MultiBufferSource vertexConsumers, int light, WeatheringConfig config, SkinColorCache.ColorData colors) {

        // With layering off the type collapses to 0, so both the level and the keys below would
        // use layer 0.
        float layerLevel = WeatheringDataManager.getDirtLayer(uuid, config.enableLayering ? layerType : 0);
        if (layerLevel <= 0.01f) return;

        int layerSeed = WeatheringDataManager.getDirtLayerMask(uuid, config.enableLayering ? layerType : 0);

        // Max Wash Logic
        String maxLevelKey = uuid.toString() + "_" + (config.enableLayering ? layerType : 0);
        // compute stores the larger of the stored maximum and the current level and returns it.
        // Nothing here lowers it, so after a peak of 0.8 a level of 0.4 still yields 0.8.
        float maxLevel = WeatheringFeatureRenderer.MAX_DIRT_LEVELS.compute(maxLevelKey, (k, currentMax) -> {
            if (currentMax == null || layerLevel > currentMax) return layerLevel;
            return currentMax;
        }).floatValue();
        float washRatio = 1.0f;
        // For that case the ratio is 0.4 / 0.8 = 0.5; while the maximum is at most 0.01 the ratio
        // stays 1.0, which also avoids a division by zero.
        if (maxLevel > 0.01f) washRatio = layerLevel / maxLevel;

        WeatheringFeatureRenderer.AdaptiveColor finalColors = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(
            layerType,
            WeatheringDataManager.getLayerBiomeType(uuid, layerType),
            colors.skinLuminance,
            colors.r, colors.g, colors.b
        );

        float r = finalColors.r;
        float g = finalColors.g;
        float b = finalColors.b;

        // LERP Transition smoothing
        String transitionKey = uuid.toString() + "_" + (config.enableLayering ? layerType : 0) + (config.enableLayering ? "_multi" : "_single");
        // The transition state is only read here: when one exists its current color replaces the
        // computed adaptive color, otherwise the computed color is used as is.
        WeatheringFeatureRenderer.ColorTransitionState transition = WeatheringFeatureRenderer.LAYER_TRANSITIONS.get(transitionKey);
        if (transition != null) {
            r = transition.currentR;
            g = transition.currentG;
            b = transition.currentB;
        }

        boolean isRight = (arm == model.rightArm);
        // Right and left arms pass different offsets with the same seed, so each arm can get its
        // own color factor from getPartFactor.
        int offset = isRight ? 53 : 41;
        float factor = WeatheringFeatureRenderer.getPartFactor(layerSeed, offset);

        // The factor is applied after the color is chosen, and each channel is clamped to 0..1 so
        // a factor above 1 cannot push a packed byte past 255.
        float vr = Math.max(0.0f, Math.min(1.0f, r * factor));
        float vg = Math.max(0.0f, Math.min(1.0f, g * factor));
        float vb = Math.max(0.0f, Math.min(1.0f, b * factor));

        // Each dirt slot gets its own shell just outside the previous one, so the layers don't
        // z-fight each other. Slot 0 gives 1.0041 and slot 3 gives 1.0047. This keeps the dirt
        // between frost at 1.003 and blood at 1.005.
        float layerScale = 1.004f + (renderOrderIndex * 0.0002f) + 0.0001f;
        arm.xScale = layerScale; arm.yScale = layerScale; arm.zScale = layerScale;
        sleeve.xScale = layerScale; sleeve.yScale = layerScale; sleeve.zScale = layerScale;

        // Sequential mode draws up to four stage textures from one mask group picked by the seed;
        // otherwise one mask from DIRT_MASKS is drawn. With both lists empty nothing is drawn, but
        // the scale is still reset.
        if (config.sequentialDirt && !WeatheringFeatureRenderer.DIRT_MASK_GROUPS.isEmpty()) {
            int groupIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASK_GROUPS.size();
            WeatheringFeatureRenderer.DirtMaskGroup group = WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(groupIndex);

            // Render all active stages 1..4 for this group to show the accumulation
            for (int i = 0; i < 4; i++) {
                // Stage i covers the maximum-level range from i*0.25 to i*0.25+0.25: a maximum of
                // 0.6 gives stages 1 and 2 fully, stage 3 at (0.6-0.5)/0.25 = 0.4 and stage 4 at
                // 0.
                float start = i * 0.25f;
                float end = start + 0.25f;
                float stageAlpha;
                if (maxLevel <= start) stageAlpha = 0.0f;
                else if (maxLevel >= end) stageAlpha = 1.0f;
                else stageAlpha = (maxLevel - start) / 0.25f;

                // Stages follow the peak, not the current level, and the wash ratio fades them all
                // equally: with ratio 0.5 those alphas become 0.5, 0.5, 0.2 and 0.
                stageAlpha *= washRatio;

                if (stageAlpha > 0.01f) {
                    // Stage numbers passed to the group run from 1 to 4, one above the loop index.
                    ResourceLocation stageTex = group.getStage(i + 1);
                    VertexConsumer dirtBuffer = vertexConsumers.getBuffer(RenderType.entityTranslucent(stageTex));
                    int argbColor = ((int)(stageAlpha * 255) << 24) | ((int)(vr * 255) << 16) | ((int)(vg * 255) << 8) | (int)(vb * 255);
                    arm.render(matrices, dirtBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
                    sleeve.render(matrices, dirtBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
                }
            }
        } else if (!WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int dirtIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            ResourceLocation selectedDirt = WeatheringFeatureRenderer.DIRT_MASKS.get(dirtIndex);
            VertexConsumer dirtBuffer = vertexConsumers.getBuffer(RenderType.entityTranslucent(selectedDirt));
            // Here alpha is the current level, without the running maximum or the wash ratio.
            int argbColor = ((int)(layerLevel * 255) << 24) | ((int)(vr * 255) << 16) | ((int)(vg * 255) << 8) | (int)(vb * 255);
            arm.render(matrices, dirtBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
            sleeve.render(matrices, dirtBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
        }

        arm.xScale = 1.0f; arm.yScale = 1.0f; arm.zScale = 1.0f;
        sleeve.xScale = 1.0f; sleeve.yScale = 1.0f; sleeve.zScale = 1.0f;
    }

    /**
     * Single-mode counterpart of renderArmLayer: it draws one combined dirt overlay from the
     * summed level and keeps its own running-maximum and transition keys, separate from the
     * multi-layer ones, so the two modes do not share stored values.
     */
    @Unique
    private void renderArmLayerSingle(int activeType, float totalLevel, UUID uuid, AbstractClientPlayer player, PlayerModel<AbstractClientPlayer> model, ModelPart arm, ModelPart sleeve, PoseStack matrices, MultiBufferSource vertexConsumers, int light, WeatheringConfig config, SkinColorCache.ColorData colors) {

        // Single mode always uses layer 0's mask seed, so the mask pattern does not change when
        // the active type changes.
        int layerSeed = WeatheringDataManager.getDirtLayerMask(uuid, 0); // Use base mask

        // Max Wash
        String maxLevelKey = uuid.toString() + "_0_single_max";
        // Same running maximum as in renderArmLayer, but taken over the summed level.
        float maxLevel = WeatheringFeatureRenderer.MAX_DIRT_LEVELS.compute(maxLevelKey, (k, currentMax) -> {
            if (currentMax == null || totalLevel > currentMax) return totalLevel;
            return currentMax;
        }).floatValue();
        float washRatio = 1.0f;
        if (maxLevel > 0.01f) washRatio = totalLevel / maxLevel;

        WeatheringFeatureRenderer.AdaptiveColor finalColors = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(
            activeType,
            WeatheringDataManager.getLayerBiomeType(uuid, activeType),
            colors.skinLuminance,
            colors.r, colors.g, colors.b
        );

        float r = finalColors.r;
        float g = finalColors.g;
        float b = finalColors.b;

        String transitionKey = uuid.toString() + "_0_single";
        WeatheringFeatureRenderer.ColorTransitionState transition = WeatheringFeatureRenderer.LAYER_TRANSITIONS.get(transitionKey);
        if (transition != null) {
            r = transition.currentR;
            g = transition.currentG;
            b = transition.currentB;
        }

        boolean isRight = (arm == model.rightArm);
        int offset = isRight ? 53 : 41;
        float factor = WeatheringFeatureRenderer.getPartFactor(layerSeed, offset);

        float vr = Math.max(0.0f, Math.min(1.0f, r * factor));
        float vg = Math.max(0.0f, Math.min(1.0f, g * factor));
        float vb = Math.max(0.0f, Math.min(1.0f, b * factor));

        // 1.0041 equals slot 0's size in multi-layer mode (1.004 + 0 + 0.0001), so the combined
        // dirt sits where the first slot would.
        float layerScale = 1.0041f;
        arm.xScale = layerScale; arm.yScale = layerScale; arm.zScale = layerScale;
        sleeve.xScale = layerScale; sleeve.yScale = layerScale; sleeve.zScale = layerScale;

        if (config.sequentialDirt && !WeatheringFeatureRenderer.DIRT_MASK_GROUPS.isEmpty()) {
            int groupIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASK_GROUPS.size();
            WeatheringFeatureRenderer.DirtMaskGroup group = WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(groupIndex);

            for (int i = 0; i < 4; i++) {
                float start = i * 0.25f;
                float end = start + 0.25f;
                float stageAlpha;
                if (maxLevel <= start) stageAlpha = 0.0f;
                else if (maxLevel >= end) stageAlpha = 1.0f;
                else stageAlpha = (maxLevel - start) / 0.25f;

                stageAlpha *= washRatio;

                if (stageAlpha > 0.01f) {
                    ResourceLocation stageTex = group.getStage(i + 1);
                    VertexConsumer dirtBuffer = vertexConsumers.getBuffer(RenderType.entityTranslucent(stageTex));
                    int argbColor = ((int)(stageAlpha * 255) << 24) | ((int)(vr * 255) << 16) | ((int)(vg * 255) << 8) | (int)(vb * 255);
                    arm.render(matrices, dirtBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
                    sleeve.render(matrices, dirtBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
                }
            }
        } else if (!WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int dirtIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            ResourceLocation selectedDirt = WeatheringFeatureRenderer.DIRT_MASKS.get(dirtIndex);
            VertexConsumer dirtBuffer = vertexConsumers.getBuffer(RenderType.entityTranslucent(selectedDirt));
            // Use totalLevel as alpha (wash)
            int argbColor = ((int)(totalLevel * 255) << 24) | ((int)(vr * 255) << 16) | ((int)(vg * 255) << 8) | (int)(vb * 255);
            arm.render(matrices, dirtBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
            sleeve.render(matrices, dirtBuffer, light, OverlayTexture.NO_OVERLAY, argbColor);
        }

        arm.xScale = 1.0f; arm.yScale = 1.0f; arm.zScale = 1.0f;
        sleeve.xScale = 1.0f; sleeve.yScale = 1.0f; sleeve.zScale = 1.0f;
    }
}
