package com.example.weathering.api;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Every skin effect other mods have registered, by id. The server thread and the render code read
 * it while the client thread may register the effects the server sent, so it is a concurrent map.
 */
public class SkinEffectRegistry {
    private static final ConcurrentHashMap<ResourceLocation, SkinEffect> EFFECTS = new ConcurrentHashMap<>();

    /** Registering an id that is already known replaces the earlier effect. */
    public static void register(SkinEffect effect) {
        EFFECTS.put(effect.getId(), effect);
    }

    /** Null for an id nobody registered. */
    public static SkinEffect get(ResourceLocation id) {
        return EFFECTS.get(id);
    }

    public static Collection<SkinEffect> getAll() {
        return Collections.unmodifiableCollection(EFFECTS.values());
    }
}
