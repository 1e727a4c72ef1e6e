/*
 * Draws weathering overlays on humanoid entity models: a steam puff in front of the face, then
 * wetness, dirt, blood, frost and any registered skin effects, in that order. loadMasks fills the
 * static mask lists from resources. render then reads each entity's levels and mask seeds from
 * WeatheringDataManager and picks a texture by taking the absolute seed modulo the list size. Each
 * overlay re-renders the shared parent model, scaled slightly outward with a tinted translucent
 * render type, and the scale is set back to 1.0 afterwards. Static concurrent maps keyed by entity
 * UUID carry color fades, peak dirt levels and breath poses from one frame to the next.
 */
package com.example.weathering.client;

import com.example.weathering.WeatheringConfig;
import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings({"unchecked", "rawtypes"})
public class WeatheringFeatureRenderer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    // Every dirt png in the skin_weathering namespace, grouped or not. It serves non-sequential
    // dirt and also supplies the wetness and frost masks. After loadMasks it is never empty, so
    // the modulo picks below cannot divide by zero.
    public static final List<ResourceLocation> DIRT_MASKS = new ArrayList<>();
    // Blood masks, a flat list. loadMasks adds a default entry when none are found, so it is never
    // empty after loading.
    public static final List<ResourceLocation> BLOOD_MASKS = new ArrayList<>();
    // Solid-color texture. It fills a group's missing stage 1, textures the breath steam, and is
    // used for dynamic effects that supply no masks.
    private static final ResourceLocation WHITE_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");

    // Grouped dirt masks, one texture per stage
    public static class DirtMaskGroup {
        public final ResourceLocation stage1;
        public final ResourceLocation stage2;
        public final ResourceLocation stage3;
        public final ResourceLocation stage4;

        public DirtMaskGroup(ResourceLocation s1, ResourceLocation s2, ResourceLocation s3, ResourceLocation s4) {
            this.stage1 = s1;
            this.stage2 = s2;
            this.stage3 = s3;
            this.stage4 = s4;
        }
        
        /**
         * Callers pass i + 1 for i in 0..3, so every stage is reached. Any other number falls back
         * to stage 1 rather than returning null.
         */
        public ResourceLocation getStage(int stage) {
            return switch (stage) {
                case 1 -> stage1;
                case 2 -> stage2;
                case 3 -> stage3;
                case 4 -> stage4;
                default -> stage1;
            };
        }
    }
    
    // Staged dirt groups in group-name order, since they are built from a TreeMap. A given seed
    // therefore picks the same group after every reload of the same resources. loadMasks always
    // leaves at least one entry.
    public static final List<DirtMaskGroup> DIRT_MASK_GROUPS = new ArrayList<>();

    // Displayed dirt tint, updated in place every frame so a color change fades in instead of
    // jumping. One instance exists per key in LAYER_TRANSITIONS.
    public static class ColorTransitionState {
        public float currentR, currentG, currentB;
        public ColorTransitionState(float r, float g, float b) { this.currentR = r; this.currentG = g; this.currentB = b; }
    }

    // Snapshot of the head part's rotation, in radians, and its pivot in model units (sixteenths
    // of a block). It is taken when a breath puff starts.
    public static class HeadRotationState {
        public final float yaw, pitch, roll;
        public final float pivotX, pivotY, pivotZ;
        public HeadRotationState(float yaw, float pitch, float roll, float pivotX, float pivotY, float pivotZ) {
            this.yaw = yaw; this.pitch = pitch; this.roll = roll;
            this.pivotX = pivotX; this.pivotY = pivotY; this.pivotZ = pivotZ;
        }
    }

    // Pose captured on the first frame of a puff: the head rotation, the interpolated world
    // position and the body yaw in degrees. The puff is drawn relative to this pose until it ends.
    public static class BreathState {
        public final HeadRotationState headRotation;
        public final Vec3 startPos;
        public final float bodyYaw;
        public BreathState(HeadRotationState headRotation, Vec3 startPos, float bodyYaw) {
            this.headRotation = headRotation;
            this.startPos = startPos;
            this.bodyYaw = bodyYaw;
        }
    }

    // Keys are "<uuid>_<type>_multi" for layered dirt and "<uuid>_0_single" for merged dirt.
    // Layered and merged mode therefore never share a fade state.
    public static final ConcurrentHashMap<String, ColorTransitionState> LAYER_TRANSITIONS = new ConcurrentHashMap<>();
    // One entry per entity while a puff is visible. It is removed as soon as the puff window ends
    // or breathing conditions fail, so the next puff captures a fresh pose.
    private static final ConcurrentHashMap<UUID, BreathState> BREATH_STATES = new ConcurrentHashMap<>();
    // Highest level seen per key. Rendering only ever raises it; the sync handler drops it once
    // the layer is empty.
    public static final ConcurrentHashMap<String, Float> MAX_DIRT_LEVELS = new ConcurrentHashMap<>();

    public WeatheringFeatureRenderer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    // Rebuilds all three lists. Clearing them first keeps a resource reload from duplicating
    // entries. Only png files under the two texture folders in the skin_weathering namespace are
    // taken.
    public static void loadMasks(ResourceManager resourceManager) {
        DIRT_MASKS.clear();
        BLOOD_MASKS.clear();
        DIRT_MASK_GROUPS.clear();
        
        Map<ResourceLocation, Resource> bloodResources =
            resourceManager.listResources("textures/entity/textures_blood",
                rl -> rl.getPath().endsWith(".png") && rl.getNamespace().equals("skin_weathering"));
        // Blood masks are not grouped; each file is one candidate.
        for (ResourceLocation id : bloodResources.keySet()) BLOOD_MASKS.add(id);

        Map<ResourceLocation, Resource> dirtResources =
            resourceManager.listResources("textures/entity/textures_dirt",
                rl -> rl.getPath().endsWith(".png") && rl.getNamespace().equals("skin_weathering"));
        
        // Map: GroupName -> StageNum -> ResourceLocation
        Map<String, Map<Integer, ResourceLocation>> tempGroups = new TreeMap<>();

        for (ResourceLocation id : dirtResources.keySet()) {
            // Every dirt file lands here, including ones that also form a staged group. Files
            // lying directly in the dirt folder, with no subfolder, end up only here.
            DIRT_MASKS.add(id);
            
            // Path format: textures/entity/textures_dirt/{GroupName}/{stage-N}.png
            String path = id.getPath(); // textures/entity/textures_dirt/Mask-1/stage-1.png
            String prefix = "textures/entity/textures_dirt/";
            
            if (path.startsWith(prefix)) {
                String subPath = path.substring(prefix.length()); // Mask-1/stage-1.png
                int slashIndex = subPath.indexOf('/');
                if (slashIndex != -1) {
                    // For textures/entity/textures_dirt/Mask-1/stage-2.png the group is Mask-1 and
                    // the file is stage-2.png. Deeper paths keep everything after the first slash
                    // as the file name.
                    String groupName = subPath.substring(0, slashIndex);
                    String fileName = subPath.substring(slashIndex + 1); // stage-1.png
                    
                    // The first match wins in the order 1 to 4, so a file named stage-12.png
                    // counts as stage 1. Names with no stage token are left out of the groups. A
                    // second file with the same group and stage replaces the first in the HashMap.
                    int stageNum = -1;
                    if (fileName.contains("stage-1")) stageNum = 1;
                    else if (fileName.contains("stage-2")) stageNum = 2;
                    else if (fileName.contains("stage-3")) stageNum = 3;
                    else if (fileName.contains("stage-4")) stageNum = 4;
                    
                    if (stageNum != -1) {
                        tempGroups.computeIfAbsent(groupName, k -> new HashMap<>()).put(stageNum, id);
                    }
                }
            }
        }
        
        // Build Groups
        // Sort by group name
        for (Map.Entry<String, Map<Integer, ResourceLocation>> entry : tempGroups.entrySet()) {
            // Example of the fill below: a group with only stage-2 and stage-4 becomes white,
            // stage-2, stage-2, stage-4. Dirt therefore starts invisible-white at the first
            // quarter and never has a null stage.
            Map<Integer, ResourceLocation> stageMap = entry.getValue();
            ResourceLocation s1 = stageMap.get(1);
            ResourceLocation s2 = stageMap.get(2);
            ResourceLocation s3 = stageMap.get(3);
            ResourceLocation s4 = stageMap.get(4);
            
            // Fill missing stages from the previous stage
            if (s1 == null) s1 = WHITE_TEXTURE;
            if (s2 == null) s2 = s1;
            if (s3 == null) s3 = s2;
            if (s4 == null) s4 = s3;
            
            DIRT_MASK_GROUPS.add(new DirtMaskGroup(s1, s2, s3, s4));
        }
        
        // No grouped masks: treat each plain mask as a group without stages
        if (DIRT_MASK_GROUPS.isEmpty() && !DIRT_MASKS.isEmpty()) {
             // This runs only when no subfolder groups were found. Once any group exists, loose
             // files are not turned into groups.
             for (ResourceLocation fallbackId : DIRT_MASKS) {
                 DIRT_MASK_GROUPS.add(new DirtMaskGroup(fallbackId, fallbackId, fallbackId, fallbackId));
             }
        }

        // Default paths keep both the group list and DIRT_MASKS non-empty even with no resources,
        // so the seed-modulo picks always have a divisor.
        if (DIRT_MASK_GROUPS.isEmpty()) {
            ResourceLocation def = ResourceLocation.fromNamespaceAndPath("skin_weathering", "textures/entity/textures_dirt/dirt_mask.png");
            DIRT_MASK_GROUPS.add(new DirtMaskGroup(def, def, def, def));
        }
        if (DIRT_MASKS.isEmpty()) DIRT_MASKS.add(ResourceLocation.fromNamespaceAndPath("skin_weathering", "textures/entity/textures_dirt/dirt_mask.png"));
        if (BLOOD_MASKS.isEmpty()) BLOOD_MASKS.add(ResourceLocation.fromNamespaceAndPath("skin_weathering", "textures/entity/textures_blood/blood_mask.png"));
    }

    // --- Color System ---
    
    public static class AdaptiveColor {
        /**
         * Base tint and a darker shadow tint derived from it. The rendering code here reads only
         * r, g and b.
         */
        public final float r, g, b;
        public final float shadowR, shadowG, shadowB;

        public AdaptiveColor(float r, float g, float b, float sr, float sg, float sb) {
            this.r = r; this.g = g; this.b = b;
            this.shadowR = sr; this.shadowG = sg; this.shadowB = sb;
        }
    }

    // Picks a base tint from the dirt type. Type 1 has a variant for biome type 4, types 2 and 3
    // are fixed, and any other type chooses by biome type 1, 2, 3 or other. When adaptive dirt is
    // on, every type but 3 is then adjusted to the skin color. Dark skin lifts the tint; lighter
    // skin scales each channel by its ratio to a reference skin. The shadow tint is a per-channel
    // fraction of the final base.
    public static AdaptiveColor calculateAdaptiveDirtColor(int dirtType, int layerBiomeType, float skinLuminance, float skinR, float skinG, float skinB) {
        float baseR, baseG, baseB;
        if (dirtType == 1) {
            if (layerBiomeType == 4) { baseR = 0.65f; baseG = 0.28f; baseB = 0.15f; }
            else { baseR = 0.78f; baseG = 0.6f; baseB = 0.36f; }
        } else if (dirtType == 2) { baseR = 0.42f; baseG = 0.43f; baseB = 0.45f; }
        else if (dirtType == 3) { baseR = 0.95f; baseG = 0.98f; baseB = 1.0f; }
        else {
            if (layerBiomeType == 1) { baseR = 0.11f; baseG = 0.12f; baseB = 0.08f; }
            else if (layerBiomeType == 2) { baseR = 0.20f; baseG = 0.24f; baseB = 0.12f; }
            else if (layerBiomeType == 3) { baseR = 0.25f; baseG = 0.23f; baseB = 0.22f; }
            else { baseR = 0.35f; baseG = 0.22f; baseB = 0.12f; }
        }
        // Type 3, and every type with useAdaptiveDirt off, skips skin adaptation and keeps its
        // base color.
        if (dirtType != 3 && WeatheringConfig.get().useAdaptiveDirt) {
            // Below luminance 0.32 the tint is lifted so it stays visible on dark skin. With
            // luminance 0.2, boost = 0.12 * 0.85 = 0.102, and a base red of 0.11 rises to 0.11 +
            // 0.1326 ≈ 0.243.
            if (skinLuminance < 0.32f) {
                float boost = (0.32f - skinLuminance) * 0.85f;
                baseR = Math.min(1.0f, baseR + boost * 1.3f);
                baseG = Math.min(1.0f, baseG + boost * 1.1f);
                baseB = Math.min(1.0f, baseB + boost * 0.9f);
            } else {
                // The channels are scaled by skin over reference (0.82, 0.70, 0.60), then clamped
                // so they never reach full black or white. A skin red of exactly 0.82 leaves red
                // unchanged. For type 2 with skin red 0.41, red is 0.42 * 0.5 = 0.21, which lies
                // inside [0.10, 0.95].
                baseR = Math.max(0.10f, Math.min(0.95f, baseR * (skinR / 0.82f)));
                baseG = Math.max(0.08f, Math.min(0.95f, baseG * (skinG / 0.70f)));
                baseB = Math.max(0.04f, Math.min(0.95f, baseB * (skinB / 0.60f)));
            }
        }
        // Default shadow multipliers. Types 1 and 3 replace them, and type 3 keeps much more of
        // its color (0.70 to 0.92) than the default 0.28 to 0.38.
        float shadowR = baseR * 0.38f, shadowG = baseG * 0.32f, shadowB = baseB * 0.28f;
        if (dirtType == 1) { shadowR = baseR * 0.55f; shadowG = baseG * 0.45f; shadowB = baseB * 0.35f; }
        else if (dirtType == 3) { shadowR = baseR * 0.70f; shadowG = baseG * 0.80f; shadowB = baseB * 0.92f; }
        return new AdaptiveColor(baseR, baseG, baseB, shadowR, shadowG, shadowB);
    }

    // --- Rendering Logic ---

    private void setModelScale(M model, float scale) {
        // The model is the parent's own instance, so a scale left here would also stretch the base
        // body and the next overlay. Every caller sets it back to 1.0 after drawing. The player
        // overlay parts are scaled too, so they stay aligned with the base parts.
        if (model == null) return;
        setScale(model.head, scale);
        setScale(model.hat, scale);
        setScale(model.body, scale);
        setScale(model.rightArm, scale);
        setScale(model.leftArm, scale);
        setScale(model.rightLeg, scale);
        setScale(model.leftLeg, scale);
        if (model instanceof PlayerModel<?> pm) {
            setScale(pm.leftSleeve, scale);
            setScale(pm.rightSleeve, scale);
            setScale(pm.leftPants, scale);
            setScale(pm.rightPants, scale);
            setScale(pm.jacket, scale);
        }
    }

    private void setScale(ModelPart part, float scale) {
        if (part != null) {
            part.xScale = scale;
            part.yScale = scale;
            part.zScale = scale;
        }
    }

    // A deterministic color factor for one body part. With seed 7 and offset 13: 7 ^ 403 = 404,
    // and 404 % 31 = 1, giving 0.86. Java's % keeps the sign of the dividend, so Math.abs folds
    // negative hashes into 0..30.
    public static float getPartFactor(int seed, int offset) {
        int hash = seed ^ (offset * 31);
        return 0.85f + (Math.abs(hash % 31) / 100.0f); // Range [0.85, 1.15]
    }

    // Each limb gets its own brightness factor from the same seed, so the dirt looks uneven yet
    // stays identical from frame to frame. Each overlay part reuses the factor of the part it
    // covers: hat with head, sleeves with arms, pants with legs, jacket with body.
    private void renderModelWithVariance(M model, PoseStack poseStack, VertexConsumer buffer, int light, float r, float g, float b, float alpha, int seed) {
        float fHead = getPartFactor(seed, 13);
        float fBody = getPartFactor(seed, 29);
        float fLArm = getPartFactor(seed, 41);
        float fRArm = getPartFactor(seed, 53);
        float fLLeg = getPartFactor(seed, 67);
        float fRLeg = getPartFactor(seed, 79);

        // Render parts one by one so each gets its own color factor
        renderPart(model.head, poseStack, buffer, light, r, g, b, alpha, fHead);
        renderPart(model.hat, poseStack, buffer, light, r, g, b, alpha, fHead);
        renderPart(model.body, poseStack, buffer, light, r, g, b, alpha, fBody);
        renderPart(model.leftArm, poseStack, buffer, light, r, g, b, alpha, fLArm);
        renderPart(model.rightArm, poseStack, buffer, light, r, g, b, alpha, fRArm);
        renderPart(model.leftLeg, poseStack, buffer, light, r, g, b, alpha, fLLeg);
        renderPart(model.rightLeg, poseStack, buffer, light, r, g, b, alpha, fRLeg);

        // Access extended parts if Player
        if (model instanceof PlayerModel<?> pm) {
            renderPart(pm.leftSleeve, poseStack, buffer, light, r, g, b, alpha, fLArm);
            renderPart(pm.rightSleeve, poseStack, buffer, light, r, g, b, alpha, fRArm);
            renderPart(pm.leftPants, poseStack, buffer, light, r, g, b, alpha, fLLeg);
            renderPart(pm.rightPants, poseStack, buffer, light, r, g, b, alpha, fRLeg);
            renderPart(pm.jacket, poseStack, buffer, light, r, g, b, alpha, fBody);
        }
    }

    // The color is multiplied by the part factor and each channel is clamped to 0..1 before
    // packing. With r 0.5 and factor 1.15, red becomes 0.575, which packs as 146. Alpha is packed
    // as given, without clamping.
    private void renderPart(ModelPart part, PoseStack pose, VertexConsumer buffer, int light, float r, float g, float b, float a, float factor) {
        if (part == null) return;
        float vr = Math.max(0.0f, Math.min(1.0f, r * factor));
        float vg = Math.max(0.0f, Math.min(1.0f, g * factor));
        float vb = Math.max(0.0f, Math.min(1.0f, b * factor));
        
        // Create ARGB color
        int argbColor = ((int)(a * 255) << 24) | (((int)(vr * 255)) << 16) | (((int)(vg * 255)) << 8) | ((int)(vb * 255));
        part.render(pose, buffer, light, OverlayTexture.NO_OVERLAY, argbColor);
    }

    private void renderDirtLayer(int layerType, int renderOrderIndex, UUID uuid, T entity, Level level, Holder<Biome> biome, M model, PoseStack poseStack, MultiBufferSource bufferSource, int light, WeatheringConfig config, float skinLum, float skinR, float skinG, float skinB, int dirtSeed) {
        // With layering off, every lookup in this method uses slot 0 except the biome type.
        float layerLevel = WeatheringDataManager.getDirtLayer(uuid, config.enableLayering ? layerType : 0);
        if (layerLevel <= 0.01f) return;
        
        int layerSeed = WeatheringDataManager.getDirtLayerMask(uuid, config.enableLayering ? layerType : 0);
        String maxLevelKey = uuid.toString() + "_" + (config.enableLayering ? layerType : 0);
        // The stored peak only rises here. compute updates it atomically, so a concurrent read
        // never sees a lower peak.
        float maxLevel = MAX_DIRT_LEVELS.compute(maxLevelKey, (k, currentMax) -> {
            if (currentMax == null || layerLevel > currentMax) return layerLevel;
            return currentMax;
        });

        float washRatio = 1.0f;
        if (maxLevel > 0.01f) {
            // washRatio is the fraction of the peak that remains. With a peak of 0.8 and a current
            // level of 0.4 it is 0.5.
            washRatio = layerLevel / maxLevel;
        }
        
        // The biome variant is looked up by the real layer type even when layering is off.
        int layerBiomeType = WeatheringDataManager.getLayerBiomeType(uuid, layerType);
        AdaptiveColor finalColors = calculateAdaptiveDirtColor(layerType, layerBiomeType, skinLum, skinR, skinG, skinB);

        String transitionKey = uuid.toString() + "_" + (config.enableLayering ? layerType : 0) + (config.enableLayering ? "_multi" : "_single");
        // A new entry starts at the target color, so the first frame does not fade in from black.
        ColorTransitionState transition = LAYER_TRANSITIONS.computeIfAbsent(transitionKey, k -> new ColorTransitionState(finalColors.r, finalColors.g, finalColors.b));
        
        // Each render call closes 5% of the remaining gap, so a gap halves in about 14 frames. The
        // fade speed therefore follows the frame rate.
        float lerpSpeed = 0.05f;
        transition.currentR += (finalColors.r - transition.currentR) * lerpSpeed;
        transition.currentG += (finalColors.g - transition.currentG) * lerpSpeed;
        transition.currentB += (finalColors.b - transition.currentB) * lerpSpeed;

        // Each draw slot sits a little farther out: slot 0 at 1.004 and slot 3 at 1.0049. These
        // shells lie between frost (1.003) and blood (1.005), so each overlay has its own depth.
        float layerScale = 1.004f + renderOrderIndex * 0.0003f;
        setModelScale(model, layerScale);

        if (config.sequentialDirt && !DIRT_MASK_GROUPS.isEmpty()) {
            int groupIndex = Math.abs(layerSeed) % DIRT_MASK_GROUPS.size();
            DirtMaskGroup group = DIRT_MASK_GROUPS.get(groupIndex);
            
            // Each stage covers a quarter of the peak level. With a peak of 0.8, stages 1 to 3 are
            // fully reached and stage 4 reaches (0.8 - 0.75) / 0.25 = 0.2. With washRatio 0.5 the
            // alphas become 0.5, 0.5, 0.5 and 0.1, so washing fades every stage evenly rather than
            // removing the top ones.
            for (int i = 0; i < 4; i++) {
                float start = i * 0.25f;
                float end = (i + 1) * 0.25f;
                float stageAlpha = 0.0f;
                
                if (maxLevel <= start) stageAlpha = 0.0f;
                else if (maxLevel >= end) stageAlpha = 1.0f;
                else stageAlpha = (maxLevel - start) / 0.25f;
                
                stageAlpha *= washRatio;
                
                if (stageAlpha > 0.01f) {
                    ResourceLocation stageTex = group.getStage(i + 1);
                    VertexConsumer dirtBuffer = bufferSource.getBuffer(RenderType.entityTranslucent(stageTex));
                    renderModelWithVariance(model, poseStack, dirtBuffer, light, transition.currentR, transition.currentG, transition.currentB, stageAlpha, layerSeed);
                }
            }
        } else if (!DIRT_MASKS.isEmpty()) {
            // In non-sequential mode one mask is used and its alpha is the current layer level
            // directly, with no peak or wash ratio.
            int dirtIndex = Math.abs(layerSeed) % DIRT_MASKS.size();
            ResourceLocation selectedDirt = DIRT_MASKS.get(dirtIndex);
            VertexConsumer dirtBuffer = bufferSource.getBuffer(RenderType.entityTranslucent(selectedDirt));
            renderModelWithVariance(model, poseStack, dirtBuffer, light, transition.currentR, transition.currentG, transition.currentB, layerLevel, layerSeed);
        }
        setModelScale(model, 1.0f);
    }

    private void renderDirtLayerSingle(int activeType, float totalLevel, UUID uuid, T entity, Level level, Holder<Biome> biome, M model, PoseStack poseStack, MultiBufferSource bufferSource, int light, WeatheringConfig config, float skinLum, float skinR, float skinG, float skinB, int dirtSeed) {
        // Merged mode. It uses the slot-0 mask seed, the summed level and the active type's color,
        // with its own peak and fade keys, and applies the same four-stage logic as
        // renderDirtLayer at a fixed shell scale of 1.004.
        int layerSeed = WeatheringDataManager.getDirtLayerMask(uuid, 0);
        String maxLevelKey = uuid.toString() + "_0_single_max";
        float maxLevel = MAX_DIRT_LEVELS.compute(maxLevelKey, (k, currentMax) -> {
            if (currentMax == null || totalLevel > currentMax) return totalLevel;
            return currentMax;
        });

        float washRatio = 1.0f;
        if (maxLevel > 0.01f) {
            washRatio = totalLevel / maxLevel;
        }

        int activeBiomeType = WeatheringDataManager.getLayerBiomeType(uuid, activeType);
        AdaptiveColor finalColors = calculateAdaptiveDirtColor(activeType, activeBiomeType, skinLum, skinR, skinG, skinB);

        String transitionKey = uuid.toString() + "_0_single";
        ColorTransitionState transition = LAYER_TRANSITIONS.computeIfAbsent(transitionKey, k -> new ColorTransitionState(finalColors.r, finalColors.g, finalColors.b));
        
        float lerpSpeed = 0.05f;
        transition.currentR += (finalColors.r - transition.currentR) * lerpSpeed;
        transition.currentG += (finalColors.g - transition.currentG) * lerpSpeed;
        transition.currentB += (finalColors.b - transition.currentB) * lerpSpeed;

        setModelScale(model, 1.004f);
        
        if (config.sequentialDirt && !DIRT_MASK_GROUPS.isEmpty()) {
            int groupIndex = Math.abs(layerSeed) % DIRT_MASK_GROUPS.size();
            DirtMaskGroup group = DIRT_MASK_GROUPS.get(groupIndex);

             for (int i = 0; i < 4; i++) {
                float start = i * 0.25f;
                float end = (i + 1) * 0.25f;
                float stageAlpha = 0.0f;
                
                if (maxLevel <= start) stageAlpha = 0.0f;
                else if (maxLevel >= end) stageAlpha = 1.0f;
                else stageAlpha = (maxLevel - start) / 0.25f;

                stageAlpha *= washRatio;

                if (stageAlpha > 0.01f) {
                    ResourceLocation stageTex = group.getStage(i + 1);
                    VertexConsumer dirtBuffer = bufferSource.getBuffer(RenderType.entityTranslucent(stageTex));
                    renderModelWithVariance(model, poseStack, dirtBuffer, light, transition.currentR, transition.currentG, transition.currentB, stageAlpha, layerSeed);
                }
            }
        } else if (!DIRT_MASKS.isEmpty()) {
             int dirtIndex = Math.abs(layerSeed) % DIRT_MASKS.size();
             ResourceLocation selectedDirt = DIRT_MASKS.get(dirtIndex);
             VertexConsumer dirtBuffer = bufferSource.getBuffer(RenderType.entityTranslucent(selectedDirt));
             renderModelWithVariance(model, poseStack, dirtBuffer, light, transition.currentR, transition.currentG, transition.currentB, totalLevel, layerSeed);
        }
        setModelScale(model, 1.0f);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        M model = getParentModel();
        WeatheringConfig config = WeatheringConfig.get();
        UUID uuid = entity.getUUID();
        BlockPos pos = entity.blockPosition();
        Holder<Biome> biome = entity.level().getBiome(pos);
        Level level = entity.level();
        
        // Effective temperature drops 1/600 per block above y 64 and 0.45 at night. A biome at
        // 0.8, at y 124 at night, gives 0.8 - 0.1 - 0.45 = 0.25, below 0.35, so it counts as cold.
        float baseTemp = biome.value().getBaseTemperature();
        float dynamicTemp = baseTemp;
        if (pos.getY() > 64) {
            dynamicTemp -= (pos.getY() - 64) / 600.0f;
        }
        if (level.isNight()) {
            dynamicTemp -= 0.45f;
        }
        boolean isCold = dynamicTemp < 0.35f;

        boolean shouldBreathe = !WeatheringDataManager.isBreathingDisabled(uuid) && 
                                (!config.breathOnlyInCold || isCold);

        // Breathing is skipped for spectators, for entities in water and for sleeping ones, and
        // the else branches clear any stored pose.
        if (shouldBreathe && !entity.isSpectator() && !entity.isInWater() && !entity.isSleeping()) {
            // A puff plays during the first breathDurationTicks of every breathCycleTicks window.
            // With a cycle of 80 and a duration of 20, ages 160 to 179 give progress 0 to 0.95.
            int breathCycle = (int)ageInTicks % config.breathCycleTicks;
            if (breathCycle < config.breathDurationTicks && !DIRT_MASKS.isEmpty()) {
                float progress = (float)breathCycle / config.breathDurationTicks;
                
                // Steam expands and rises as it fades out
                float size = 0.04f + progress * 0.16f;
                // At progress 0.5 the puff is 0.12 wide, 0.14 forward and 0.04 up, at half the
                // configured opacity. It reaches zero alpha as progress approaches 1.
                float forwardOffset = progress * 0.28f;
                float upwardOffset = progress * 0.08f; // steam rises
                float alpha = (1.0f - progress) * config.breathOpacity;

                // Calculate current body yaw (facing direction)
                float currentBodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);

                // Get or create breath state for this entity
                BreathState state = BREATH_STATES.computeIfAbsent(uuid, k -> new BreathState(
                        new HeadRotationState(model.head.yRot, model.head.xRot, model.head.zRot, 
                                              model.head.x, model.head.y, model.head.z),
                        new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                                 Mth.lerp(partialTick, entity.yo, entity.getY()),
                                 Mth.lerp(partialTick, entity.zo, entity.getZ())),
                        currentBodyYaw));

                // Calculate current render position (absolute coordinates)
                double currentX = Mth.lerp(partialTick, entity.xo, entity.getX());
                // The BreathState fetched above is built only on a puff's first frame. Later
                // frames reuse it, so worldDelta holds how far the entity has moved since the puff
                // began.
                double currentY = Mth.lerp(partialTick, entity.yo, entity.getY());
                double currentZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
                Vec3 currentRenderPos = new Vec3(currentX, currentY, currentZ);

                // Calculate the world space delta from start position to current position
                Vec3 worldDelta = currentRenderPos.subtract(state.startPos);

                // The steps below replace the current body yaw with the saved one and shift back
                // by the movement since the start. The puff therefore stays where and how it was
                // breathed while the entity walks or turns. pushPose keeps all of this off the
                // pose used by the overlays after it.
                poseStack.pushPose();

                // Restore standard rendering transform for body-space calculations
                // This makes model head coordinates and rotations match normal rendering
                poseStack.scale(-1.0F, -1.0F, 1.0F);
                poseStack.mulPose(Axis.YP.rotationDegrees(currentBodyYaw - 180.0f));

                // Apply world space translation (compensate for entity movement)
                poseStack.translate(-worldDelta.x, -worldDelta.y, -worldDelta.z);

                // Rotate to the body yaw saved when the breath started, so the steam keeps its heading
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - state.bodyYaw));

                // Undo transform to enter model space
                poseStack.scale(-1.0F, -1.0F, 1.0F);

                HeadRotationState rot = state.headRotation;
                // The pivot is in sixteenths of a block, hence the division. The Z, then Y, then X
                // rotation order follows the way ModelPart applies its own rotation, so the offset
                // below starts from the saved head pose. Zero angles are skipped.
                poseStack.translate(rot.pivotX / 16.0f, rot.pivotY / 16.0f, rot.pivotZ / 16.0f);
                if (rot.roll != 0.0F) poseStack.mulPose(Axis.ZP.rotation(rot.roll));
                if (rot.yaw != 0.0F) poseStack.mulPose(Axis.YP.rotation(rot.yaw));
                if (rot.pitch != 0.0F) poseStack.mulPose(Axis.XP.rotation(rot.pitch));
                
                // Position in front of the mouth, drifting forward and up
                poseStack.translate(0.0f, -0.05f - upwardOffset, -0.25f - forwardOffset);

                // Render volumetric steam using textured cubes
                VertexConsumer steamBuffer = bufferSource.getBuffer(RenderType.entityTranslucent(WHITE_TEXTURE));
                
                // Core of the breath
                drawCube(steamBuffer, poseStack.last(), size, 0.92f, 0.95f, 0.98f, alpha * 0.8f, packedLight);
                
                // Secondary puffs for "effect depth"
                poseStack.pushPose();
                // Side offset shrinks as the breath fades
                poseStack.translate(0.015f * (1.0f - progress), 0.01f, 0.015f);
                drawCube(steamBuffer, poseStack.last(), size * 0.75f, 0.90f, 0.93f, 0.97f, alpha * 0.5f, packedLight);
                // Each secondary puff is pushed and popped separately, so its offset does not
                // carry into the next puff.
                poseStack.popPose();
                
                poseStack.pushPose();
                 poseStack.translate(-0.015f * (1.0f - progress), -0.01f, -0.015f);
                drawCube(steamBuffer, poseStack.last(), size * 0.6f, 0.88f, 0.91f, 0.95f, alpha * 0.4f, packedLight);
                poseStack.popPose();

                // Restores the layer's original pose before the skin overlays are drawn.
                poseStack.popPose();
            } else {
                // When breathing is not active, clean up state
                BREATH_STATES.remove(uuid);
            }
        } else {
            // Cleanup state when breathing conditions are not met
            BREATH_STATES.remove(uuid);
        }

        float bloodLevel = WeatheringDataManager.getBlood(uuid);
        float wetLevel = WeatheringDataManager.getWetness(uuid);
        float frostLevel = WeatheringDataManager.getFrost(uuid);

        // Render Wetness first so dirt and blood draw over it
        if (wetLevel > 0.01f && config.showWetness && !DIRT_MASKS.isEmpty()) {
            // Wetness reuses the dirt mask list with its own seed and is drawn first, at the
            // innermost scale 1.002. At full wetness the packed color is alpha 114 with RGB 51,
            // 56, 66.
            int wetSeed = WeatheringDataManager.getWetMaskIndex(uuid);
            int wetIndex = Math.abs(wetSeed) % DIRT_MASKS.size();
            ResourceLocation selectedWet = DIRT_MASKS.get(wetIndex);
            
            float r = 0.20f, g = 0.22f, b = 0.26f;
            float alpha = wetLevel * 0.45f;
            setModelScale(model, 1.002f);
            VertexConsumer wetBuffer = bufferSource.getBuffer(RenderType.entityTranslucent(selectedWet));
            int argbColor = ((int)(alpha * 255) << 24) | (((int)(r * 255)) << 16) | (((int)(g * 255)) << 8) | ((int)(b * 255));
            // renderToBuffer tints the whole model with one color; unlike dirt, there is no
            // per-part variation.
            model.renderToBuffer(poseStack, wetBuffer, packedLight, OverlayTexture.NO_OVERLAY, argbColor);
            setModelScale(model, 1.0f);
        }

        // Multi-layer system logic
        if (config.showDirt) {
            // Skin defaults for non-player entities, which have no skin texture to sample.
            float skinLum = 0.65f, skinR = 0.85f, skinG = 0.70f, skinB = 0.60f;
            if (entity instanceof AbstractClientPlayer player) {
                SkinColorCache.ColorData colors = SkinColorCache.getColors(player.getSkin().texture());
                skinLum = colors.skinLuminance; skinR = colors.r; skinG = colors.g; skinB = colors.b;
            }
            int dirtSeed = WeatheringDataManager.getDirtMaskIndex(uuid);

            if (!config.enableLayering) {
                // Single layer mode: merge all layers into one
                // Color comes from the active dirt type, intensity is the total
                int activeType = WeatheringDataManager.getDirtType(uuid);
                float totalLevel = 0;
                // The four layer levels are summed and capped at 1. For example, 0.3 + 0.5 + 0.4 +
                // 0 = 1.2, which becomes 1.0.
                for(int i=0; i<4; i++) totalLevel += WeatheringDataManager.getDirtLayer(uuid, i);
                totalLevel = Math.min(1.0f, totalLevel);
                
                if (totalLevel > 0.01f) {
                    renderDirtLayerSingle(activeType, totalLevel, uuid, entity, level, biome, model, poseStack, bufferSource, packedLight, config, skinLum, skinR, skinG, skinB, dirtSeed);
                }

            } else {
                // Multi-layer mode
                for (int i=0; i<4; i++) {
                    // getLayerOrder maps draw slot i to a layer type. The slot sets the shell
                    // scale and the type sets the level, mask and color.
                    int layerType = WeatheringDataManager.getLayerOrder(uuid, i);
                    renderDirtLayer(layerType, i, uuid, entity, level, biome, model, poseStack, bufferSource, packedLight, config, skinLum, skinR, skinG, skinB, dirtSeed);
                }
            }
        }

        // Blood is drawn at scale 1.005, outside every dirt shell, with alpha equal to the blood
        // level.
        if (bloodLevel > 0.01f && config.showBlood && !BLOOD_MASKS.isEmpty()) {
            int bloodSeed = WeatheringDataManager.getBloodMaskIndex(uuid);
            int bloodIndex = Math.abs(bloodSeed) % BLOOD_MASKS.size();
            ResourceLocation selectedBlood = BLOOD_MASKS.get(bloodIndex);

            float bR, bG, bB;
            if (entity instanceof AbstractClientPlayer player) {
                // The alpha byte of the configured color is masked off, leaving only RGB. For
                // 0x8A0303, red is 138 / 255 ≈ 0.541.
                int hex = config.customBloodColor & 0x00FFFFFF;
                float customR = ((hex >> 16) & 0xFF) / 255.0f;
                float customG = ((hex >> 8) & 0xFF) / 255.0f;
                float customB = (hex & 0xFF) / 255.0f;

                if (config.useAdaptiveBlood) {
                    SkinColorCache.ColorData colors = SkinColorCache.getColors(player.getSkin().texture());
                    // This is skin brightness using luma weights, times 1.5. A skin brightness of
                    // 0.5 gives 0.75, darkening the blood; 0.8 gives 1.2, brightening it, with
                    // each channel capped at 1.
                    float skinBrightnessFactor = (0.299f * colors.r + 0.587f * colors.g + 0.114f * colors.b);
                    bR = Math.min(1.0f, customR * (skinBrightnessFactor * 1.5f));
                    bG = Math.min(1.0f, customG * (skinBrightnessFactor * 1.5f));
                    bB = Math.min(1.0f, customB * (skinBrightnessFactor * 1.5f));
                } else {
                    bR = customR; bG = customG; bB = customB;
                }
            } else {
                // Non-player entities always get a fixed dark red.
                bR = 0.35f; bG = 0.02f; bB = 0.02f;
            }

            setModelScale(model, 1.005f);
            VertexConsumer bloodBuffer = bufferSource.getBuffer(RenderType.entityTranslucent(selectedBlood));
            int argbColor = ((int)(bloodLevel * 255) << 24) | (((int)(bR * 255)) << 16) | (((int)(bG * 255)) << 8) | ((int)(bB * 255));
            model.renderToBuffer(poseStack, bloodBuffer, packedLight, OverlayTexture.NO_OVERLAY, argbColor);
            setModelScale(model, 1.0f);
        }

        // Render Frost
        if (frostLevel > 0.01f && config.showFrost && !DIRT_MASKS.isEmpty()) {
             // Frost reuses the dirt masks with its own seed. It is pale blue with alpha at 85% of
             // the frost level, at scale 1.003.
             int frostSeed = WeatheringDataManager.getFrostMaskIndex(uuid);
             int frostIndex = Math.abs(frostSeed) % DIRT_MASKS.size();
             ResourceLocation selectedFrost = DIRT_MASKS.get(frostIndex);
             
             float r = 0.88f, g = 0.96f, b = 1.0f;
             float alpha = frostLevel * 0.85f;
             setModelScale(model, 1.003f);
             VertexConsumer frostBuffer = bufferSource.getBuffer(RenderType.entityTranslucent(selectedFrost));
             int argbColor = ((int)(alpha * 255) << 24) | (((int)(r * 255)) << 16) | (((int)(g * 255)) << 8) | ((int)(b * 255));
             model.renderToBuffer(poseStack, frostBuffer, packedLight, OverlayTexture.NO_OVERLAY, argbColor);
             setModelScale(model, 1.0f);
        }

        // Render Dynamic Effects
        for (SkinEffect effect : SkinEffectRegistry.getAll()) {
            // Each registered effect is drawn in registry order when its level exceeds 0.01, with
            // alpha equal to that level.
            float levelVal = WeatheringDataManager.getDynamicEffectLevel(uuid, effect.getId());
            if (levelVal > 0.01f) {
                int seed = WeatheringDataManager.getDynamicEffectMask(uuid, effect.getId());
                List<ResourceLocation> textures = effect.getMaskTextures();
                
                if (entity instanceof AbstractClientPlayer player) {
                    // Slim-armed player skins use the effect's slim masks when it has any;
                    // otherwise they use the regular set.
                    if (player.getSkin().model() == PlayerSkin.Model.SLIM &&
                            effect.getSlimMaskTextures() != null && !effect.getSlimMaskTextures().isEmpty()) {
                        textures = effect.getSlimMaskTextures();
                    }
                }
                
                // With no masks at all the effect tints the whole model through the solid texture.
                ResourceLocation texture = WHITE_TEXTURE;
                if (textures != null && !textures.isEmpty()) {
                    int index = Math.abs(seed) % textures.size();
                    texture = textures.get(index);
                } 
                
                float r, g, b;
                
                if (effect.isUseAdaptiveColor()) {
                    float skinR = 0.85f, skinG = 0.70f, skinB = 0.60f;
                    if (entity instanceof AbstractClientPlayer player) {
                        SkinColorCache.ColorData colors = SkinColorCache.getColors(player.getSkin().texture());
                        skinR = colors.r; skinG = colors.g; skinB = colors.b;
                    }
                    
                    int hex = effect.getDefaultColor() & 0x00FFFFFF;
                    float customR = ((hex >> 16) & 0xFF) / 255.0f;
                    float customG = ((hex >> 8) & 0xFF) / 255.0f;
                    float customB = (hex & 0xFF) / 255.0f;
                    
                    // Same brightness scaling as adaptive blood, applied to the effect's default
                    // color. Non-player entities use a fixed reference skin.
                    float skinBrightnessFactor = (0.299f * skinR + 0.587f * skinG + 0.114f * skinB);
                    r = Math.min(1.0f, customR * (skinBrightnessFactor * 1.5f));
                    g = Math.min(1.0f, customG * (skinBrightnessFactor * 1.5f));
                    b = Math.min(1.0f, customB * (skinBrightnessFactor * 1.5f));
                } else {
                    int hex = effect.getDefaultColor() & 0x00FFFFFF;
                    r = ((hex >> 16) & 0xFF) / 255.0f;
                    g = ((hex >> 8) & 0xFF) / 255.0f;
                    b = (hex & 0xFF) / 255.0f;
                }
                
                RenderType layer;
                if (effect.getBlendMode() == SkinEffect.BlendMode.GLOW) {
                    // GLOW effects use the eyes render type, which draws the texture emissively
                    // instead of as a lit translucent layer.
                    layer = RenderType.eyes(texture);
                } else {
                    layer = RenderType.entityTranslucent(texture);
                }
                
                // Each effect chooses its own shell scale, which is set back to 1.0 right after
                // drawing.
                setModelScale(model, effect.getScale());
                VertexConsumer buffer = bufferSource.getBuffer(layer);
                int argbColor = ((int)(levelVal * 255) << 24) | (((int)(r * 255)) << 16) | (((int)(g * 255)) << 8) | ((int)(b * 255));
                model.renderToBuffer(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY, argbColor);
                setModelScale(model, 1.0f);
            }
        }
    }

    // Emits an axis-aligned cube of edge size centered on the pose origin: six quads of four
    // vertices with outward normals. All vertices sample UV (0, 0), so the result is a flat tint
    // of the given color.
    private void drawCube(VertexConsumer buffer, PoseStack.Pose entry, float size, float r, float g, float b, float alpha, int light) {
        float h = size / 2.0f;
        
        // Up face (Top) - Normal Y+
        drawVertex(buffer, entry, -h, h, -h, r, g, b, alpha, light, 0, 1, 0);
        drawVertex(buffer, entry, -h, h, h, r, g, b, alpha, light, 0, 1, 0);
        drawVertex(buffer, entry, h, h, h, r, g, b, alpha, light, 0, 1, 0);
        drawVertex(buffer, entry, h, h, -h, r, g, b, alpha, light, 0, 1, 0);
        
        // Down face (Bottom) - Normal Y-
        drawVertex(buffer, entry, -h, -h, -h, r, g, b, alpha, light, 0, -1, 0);
        drawVertex(buffer, entry, h, -h, -h, r, g, b, alpha, light, 0, -1, 0);
        drawVertex(buffer, entry, h, -h, h, r, g, b, alpha, light, 0, -1, 0);
        drawVertex(buffer, entry, -h, -h, h, r, g, b, alpha, light, 0, -1, 0);
        
        // South face - Normal Z+
        drawVertex(buffer, entry, -h, -h, h, r, g, b, alpha, light, 0, 0, 1);
        drawVertex(buffer, entry, h, -h, h, r, g, b, alpha, light, 0, 0, 1);
        drawVertex(buffer, entry, h, h, h, r, g, b, alpha, light, 0, 0, 1);
        drawVertex(buffer, entry, -h, h, h, r, g, b, alpha, light, 0, 0, 1);
        
        // North face - Normal Z-
        drawVertex(buffer, entry, -h, -h, -h, r, g, b, alpha, light, 0, 0, -1);
        drawVertex(buffer, entry, -h, h, -h, r, g, b, alpha, light, 0, 0, -1);
        drawVertex(buffer, entry, h, h, -h, r, g, b, alpha, light, 0, 0, -1);
        drawVertex(buffer, entry, h, -h, -h, r, g, b, alpha, light, 0, 0, -1);
        
        // West face (Left) - Normal X-
        drawVertex(buffer, entry, -h, -h, -h, r, g, b, alpha, light, -1, 0, 0);
        drawVertex(buffer, entry, -h, -h, h, r, g, b, alpha, light, -1, 0, 0);
        drawVertex(buffer, entry, -h, h, h, r, g, b, alpha, light, -1, 0, 0);
        drawVertex(buffer, entry, -h, h, -h, r, g, b, alpha, light, -1, 0, 0);
        
        // East face (Right) - Normal X+
        drawVertex(buffer, entry, h, -h, -h, r, g, b, alpha, light, 1, 0, 0);
        drawVertex(buffer, entry, h, h, -h, r, g, b, alpha, light, 1, 0, 0);
        drawVertex(buffer, entry, h, h, h, r, g, b, alpha, light, 1, 0, 0);
        drawVertex(buffer, entry, h, -h, h, r, g, b, alpha, light, 1, 0, 0);
    }

    // Converts the float color to 0..255 channels and writes one vertex. The position goes through
    // the pose matrix, and setNormal applies the pose's normal transform so lighting follows the
    // rotated cube.
    private void drawVertex(VertexConsumer buffer, PoseStack.Pose entry, float x, float y, float z, float r, float g, float b, float alpha, int light, float nx, float ny, float nz) {
        buffer.addVertex(entry.pose(), x, y, z)
                .setColor((int)(r * 255), (int)(g * 255), (int)(b * 255), (int)(alpha * 255))
                .setUv(0.0f, 0.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(entry, nx, ny, nz);
    }
}
