/*
 * Keeps weathering state for each entity in static concurrent maps keyed by UUID. It covers four
 * dirt layers, each with its own strength, mask index, biome type and render position. It also
 * holds single levels and mask indices for blood, wetness, char and frost, a shake intensity,
 * open-ended effects keyed by ResourceLocation, and two disable flags. Setters clamp levels into 0
 * to 1 (shake into -1 to 1). Getters return defaults without creating entries, except the mask
 * getters and getLayerOrder, which store an entry on first read. Mask indices are drawn at random
 * from 1 to 9999, and setting one to 0 or less makes the next read draw a fresh index.
 */
package com.example.weathering;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;

public class WeatheringDataManager {
    /**
     * Each array has four slots indexed by dirt type 0 to 3, and every slot is held within 0 to 1
     * by setDirtLayer.
     */
    public static final ConcurrentHashMap<UUID, float[]> DIRT_LAYERS = new ConcurrentHashMap<>();
    /**
     * Four mask indices per entity, one per dirt layer; a slot holding 0 means it will be
     * regenerated on the next read.
     */
    public static final ConcurrentHashMap<UUID, int[]> DIRT_LAYER_MASKS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, int[]> LAYER_BIOME_TYPES = new ConcurrentHashMap<>();
    /**
     * Selects which layer setDirt and the mask-index helpers act on; it defaults to 0 when absent.
     */
    public static final ConcurrentHashMap<UUID, Integer> ACTIVE_DIRT_TYPES = new ConcurrentHashMap<>();
    /**
     * A permutation of the layer types 0 to 3, where index 3 is the top slot used by
     * promoteLayerToTop.
     */
    public static final ConcurrentHashMap<UUID, int[]> LAYER_RENDER_ORDER = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<UUID, Float> BLOOD_LEVELS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Float> WET_LEVELS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Float> CHAR_LEVELS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Float> FROST_LEVELS = new ConcurrentHashMap<>();

    /**
     * Absent entries read as -1, and stored values are clamped to -1 to 1.
     */
    public static final ConcurrentHashMap<UUID, Float> SHAKE_INTENSITIES = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<UUID, Integer> BLOOD_MASKS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Integer> WET_MASKS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Integer> CHAR_MASKS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Integer> FROST_MASKS = new ConcurrentHashMap<>();

    /**
     * An out-of-range type returns 0, the same as a missing entry, and nothing is created.
     */
    public static int getLayerBiomeType(UUID uuid, int type) {
        int[] types = LAYER_BIOME_TYPES.get(uuid);
        if (types == null) return 0;
        if (type >= 0 && type < 4) return types[type];
        return 0;
    }

    public static void setLayerBiomeType(UUID uuid, int type, int biomeType) {
        // The zeroed array is created even when type is out of range and the write is skipped.
        int[] types = LAYER_BIOME_TYPES.computeIfAbsent(uuid, k -> new int[4]);
        if (type >= 0 && type < 4) {
            types[type] = biomeType;
        }
    }

    /**
     * index is not checked, so any value outside 0 to 3 throws ArrayIndexOutOfBoundsException; a
     * missing order is stored as 0,1,2,3 on this read.
     */
    public static int getLayerOrder(UUID uuid, int index) {
        int[] order = LAYER_RENDER_ORDER.get(uuid);
        if (order == null) {
            order = new int[]{0, 1, 2, 3};
            LAYER_RENDER_ORDER.put(uuid, order);
        }
        return order[index];
    }

    /**
     * Only the length is checked; the given array itself is stored, so later changes to it by the
     * caller show up here.
     */
    public static void setLayerOrder(UUID uuid, int[] order) {
        if (order == null || order.length != 4) return;
        LAYER_RENDER_ORDER.put(uuid, order);
    }

    // 해당 레이어를 렌더 순서의 마지막(맨 위)으로 옮김
    public static void promoteLayerToTop(UUID uuid, int layerType) {
        int[] order = LAYER_RENDER_ORDER.get(uuid);
        // When no order is stored, this default is worked on but kept only if the layer actually
        // moves.
        if (order == null) order = new int[]{0, 1, 2, 3};
        int foundIdx = -1;
        for (int i = 0; i < 4; i++) {
            if (order[i] == layerType) {
                foundIdx = i;
                break;
            }
        }
        // Example: from {0,1,2,3}, promoting 1 gives foundIdx 1; the loop copies 0, 2 and 3 into
        // slots 0 to 2, then slot 3 gets 1, giving {0,2,3,1}. A layer already at index 3 leaves
        // the order unchanged.
        if (foundIdx != -1 && foundIdx < 3) {
            int[] newOrder = new int[4];
            int newIdx = 0;
            for (int i = 0; i < 4; i++) {
                if (i != foundIdx) {
                    newOrder[newIdx++] = order[i];
                }
            }
            newOrder[3] = layerType;
            LAYER_RENDER_ORDER.put(uuid, newOrder);
        } else if (foundIdx == -1) {
            LAYER_RENDER_ORDER.put(uuid, new int[]{0, 1, 2, 3});
        }
    }

    public static float getDirtLayer(UUID uuid, int type) {
        float[] layers = DIRT_LAYERS.get(uuid);
        if (layers == null) return 0.0f;
        if (type >= 0 && type < 4) return layers[type];
        return 0.0f;
    }

    public static void setDirtLayer(UUID uuid, int type, float val) {
        float[] layers = DIRT_LAYERS.computeIfAbsent(uuid, k -> new float[4]);
        // Example: 1.4 is stored as 1.0 and -0.2 as 0; an out-of-range type still creates the
        // array but writes nothing.
        if (type >= 0 && type < 4) layers[type] = Math.max(0.0f, Math.min(1.0f, val));
    }

    public static int getDirtLayerMask(UUID uuid, int type) {
        int[] masks = DIRT_LAYER_MASKS.get(uuid);
        if (masks == null) {
            // The plain get before computeIfAbsent skips building the lambda when masks already
            // exist.
            masks = DIRT_LAYER_MASKS.computeIfAbsent(uuid, k -> {
                int[] m = new int[4];
                // nextInt(9999) + 1 gives 1 to 9999, so a fresh index is never 0, which marks an
                // unset slot.
                for (int i = 0; i < 4; i++) m[i] = ThreadLocalRandom.current().nextInt(9999) + 1;
                return m;
            });
        }
        if (type >= 0 && type < 4) {
            // A slot cleared by setDirtLayerMask is refilled here, and the new index is written
            // back so later reads agree.
            if (masks[type] <= 0) {
                masks[type] = ThreadLocalRandom.current().nextInt(9999) + 1;
            }
            return masks[type];
        }
        return 0;
    }

    public static void setDirtLayerMask(UUID uuid, int type, int index) {
        int[] masks = DIRT_LAYER_MASKS.computeIfAbsent(uuid, k -> {
            int[] m = new int[4];
            for (int i = 0; i < 4; i++) m[i] = ThreadLocalRandom.current().nextInt(9999) + 1;
            return m;
        });
        if (type >= 0 && type < 4) {
            // The slot is zeroed rather than removed, so the next getDirtLayerMask draws a new
            // random index for it.
            if (index <= 0) masks[type] = 0;
            else masks[type] = index;
        }
    }

    /**
     * The four layers are summed and capped at 1; for example, 0.6 and 0.5 give 1.0.
     */
    public static float getDirt(UUID uuid) {
        float[] layers = DIRT_LAYERS.get(uuid);
        if (layers == null) return 0.0f;
        float sum = 0.0f;
        for (float f : layers) sum += f;
        return Math.min(1.0f, sum);
    }

    /**
     * Only the active layer is written, so getDirt afterwards also counts the other layers: with
     * layers {0.3,0,0,0} and active type 1, setDirt(0.5) makes getDirt return 0.8.
     */
    public static void setDirt(UUID uuid, float val) {
        int activeType = getDirtType(uuid);
        setDirtLayer(uuid, activeType, val);
    }

    public static int getDirtType(UUID uuid) {
        return ACTIVE_DIRT_TYPES.getOrDefault(uuid, 0);
    }

    public static void setDirtType(UUID uuid, int type) {
        // Out-of-range types are ignored and the previous active type is kept.
        if (type >= 0 && type < 4) {
            ACTIVE_DIRT_TYPES.put(uuid, type);
        }
    }

    /**
     * Reading the mask of the active layer creates all four layer masks on first use.
     */
    public static int getDirtMaskIndex(UUID uuid) {
        int activeType = getDirtType(uuid);
        return getDirtLayerMask(uuid, activeType);
    }
    public static void setDirtMaskIndex(UUID uuid, int index) {
        int activeType = getDirtType(uuid);
        setDirtLayerMask(uuid, activeType, index);
    }

    public static float getBlood(UUID uuid) {
        return BLOOD_LEVELS.getOrDefault(uuid, 0.0f);
    }

    public static void setBlood(UUID uuid, float val) {
        BLOOD_LEVELS.put(uuid, Math.max(0.0f, Math.min(1.0f, val)));
    }

    public static float getWetness(UUID uuid) {
        return WET_LEVELS.getOrDefault(uuid, 0.0f);
    }

    public static void setWetness(UUID uuid, float val) {
        WET_LEVELS.put(uuid, Math.max(0.0f, Math.min(1.0f, val)));
    }

    public static float getCharred(UUID uuid) {
        return CHAR_LEVELS.getOrDefault(uuid, 0.0f);
    }

    public static void setCharred(UUID uuid, float val) {
        CHAR_LEVELS.put(uuid, Math.max(0.0f, Math.min(1.0f, val)));
    }

    public static float getFrost(UUID uuid) {
        return FROST_LEVELS.getOrDefault(uuid, 0.0f);
    }

    public static void setFrost(UUID uuid, float val) {
        FROST_LEVELS.put(uuid, Math.max(0.0f, Math.min(1.0f, val)));
    }

    public static float getShakeIntensity(UUID uuid) {
        return SHAKE_INTENSITIES.getOrDefault(uuid, -1.0f);
    }

    public static void setShakeIntensity(UUID uuid, float val) {
        SHAKE_INTENSITIES.put(uuid, Math.max(-1.0f, Math.min(1.0f, val)));
    }

    /**
     * The first read assigns a random index from 1 to 9999, and it is kept until it is set again
     * or cleared.
     */
    public static int getBloodMaskIndex(UUID uuid) {
        return BLOOD_MASKS.computeIfAbsent(uuid, k -> ThreadLocalRandom.current().nextInt(9999) + 1);
    }

    public static int getWetMaskIndex(UUID uuid) {
        return WET_MASKS.computeIfAbsent(uuid, k -> ThreadLocalRandom.current().nextInt(9999) + 1);
    }

    public static int getCharMaskIndex(UUID uuid) {
        return CHAR_MASKS.computeIfAbsent(uuid, k -> ThreadLocalRandom.current().nextInt(9999) + 1);
    }

    public static int getFrostMaskIndex(UUID uuid) {
        return FROST_MASKS.computeIfAbsent(uuid, k -> ThreadLocalRandom.current().nextInt(9999) + 1);
    }

    public static void setBloodMaskIndex(UUID uuid, int index) {
        // Removing the entry, rather than storing 0, lets the next getBloodMaskIndex draw a fresh
        // index; the wet, char and frost setters below do the same.
        if (index <= 0) BLOOD_MASKS.remove(uuid);
        else BLOOD_MASKS.put(uuid, index);
    }

    public static void setWetMaskIndex(UUID uuid, int index) {
        if (index <= 0) WET_MASKS.remove(uuid);
        else WET_MASKS.put(uuid, index);
    }

    public static void setCharMaskIndex(UUID uuid, int index) {
        if (index <= 0) CHAR_MASKS.remove(uuid);
        else CHAR_MASKS.put(uuid, index);
    }

    public static void setFrostMaskIndex(UUID uuid, int index) {
        if (index <= 0) FROST_MASKS.remove(uuid);
        else FROST_MASKS.put(uuid, index);
    }

    // 💡 동적 효과의 레벨 및 마스크 저장소
    public static final ConcurrentHashMap<UUID, ConcurrentHashMap<ResourceLocation, Float>> DYNAMIC_EFFECT_LEVELS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, ConcurrentHashMap<ResourceLocation, Integer>> DYNAMIC_EFFECT_MASKS = new ConcurrentHashMap<>();

    /**
     * Neither the outer nor the inner map is created by a read.
     */
    public static float getDynamicEffectLevel(UUID uuid, ResourceLocation effectId) {
        ConcurrentHashMap<ResourceLocation, Float> levels = DYNAMIC_EFFECT_LEVELS.get(uuid);
        if (levels == null) return 0.0f;
        return levels.getOrDefault(effectId, 0.0f);
    }

    public static void setDynamicEffectLevel(UUID uuid, ResourceLocation effectId, float val) {
        // The inner map for an entity is created on its first write, and values are clamped to 0
        // to 1 like the fixed effects.
        ConcurrentHashMap<ResourceLocation, Float> levels = DYNAMIC_EFFECT_LEVELS.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
        levels.put(effectId, Math.max(0.0f, Math.min(1.0f, val)));
    }

    public static int getDynamicEffectMask(UUID uuid, ResourceLocation effectId) {
        ConcurrentHashMap<ResourceLocation, Integer> masks = DYNAMIC_EFFECT_MASKS.get(uuid);
        if (masks == null) masks = DYNAMIC_EFFECT_MASKS.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
        // Like the fixed masks, each effect gets a random index from 1 to 9999 on first read, kept
        // until it is removed.
        return masks.computeIfAbsent(effectId, k -> ThreadLocalRandom.current().nextInt(9999) + 1);
    }

    public static void setDynamicEffectMask(UUID uuid, ResourceLocation effectId, int index) {
        ConcurrentHashMap<ResourceLocation, Integer> masks = DYNAMIC_EFFECT_MASKS.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
        // An index of 0 or less removes the effect's entry, so it is redrawn on the next read.
        if (index <= 0) masks.remove(effectId);
        else masks.put(effectId, index);
    }

    // 💡 호흡(Breathing) 및 진동(Shaking) 비활성화 플래그
    public static final ConcurrentHashMap<UUID, Boolean> BREATHING_DISABLED = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Boolean> SHAKE_DISABLED = new ConcurrentHashMap<>();

    public static boolean isBreathingDisabled(UUID uuid) {
        // Entities with no entry count as not disabled.
        return BREATHING_DISABLED.getOrDefault(uuid, false);
    }

    public static void setBreathingDisabled(UUID uuid, boolean val) {
        BREATHING_DISABLED.put(uuid, val);
    }

    public static boolean isShakeDisabled(UUID uuid) {
        return SHAKE_DISABLED.getOrDefault(uuid, false);
    }

    public static void setShakeDisabled(UUID uuid, boolean val) {
        SHAKE_DISABLED.put(uuid, val);
    }

    /**
     * Removes the entity from every map above, so levels read back as defaults and each mask
     * getter draws a new random index on its next call.
     */
    public static void clear(UUID uuid) {
        DIRT_LAYERS.remove(uuid);
        DIRT_LAYER_MASKS.remove(uuid);
        LAYER_BIOME_TYPES.remove(uuid);
        ACTIVE_DIRT_TYPES.remove(uuid);
        LAYER_RENDER_ORDER.remove(uuid);
        BLOOD_LEVELS.remove(uuid);
        WET_LEVELS.remove(uuid);
        CHAR_LEVELS.remove(uuid);
        FROST_LEVELS.remove(uuid);
        SHAKE_INTENSITIES.remove(uuid);
        BLOOD_MASKS.remove(uuid);
        WET_MASKS.remove(uuid);
        CHAR_MASKS.remove(uuid);
        FROST_MASKS.remove(uuid);
        DYNAMIC_EFFECT_LEVELS.remove(uuid);
        DYNAMIC_EFFECT_MASKS.remove(uuid);
        BREATHING_DISABLED.remove(uuid);
        SHAKE_DISABLED.remove(uuid);
    }
}
