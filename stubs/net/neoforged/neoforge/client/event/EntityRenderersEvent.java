// Stand-in for NeoForge's EntityRenderersEvent: the renderers layers can be added to.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

/**
 * Only AddLayers exists here; NeoForge's event also nests RegisterRenderers and
 * RegisterLayerDefinitions.
 */
public abstract class EntityRenderersEvent extends Event {
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;
        private final Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> skinRenderers;

        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers, Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> skinRenderers) {
            this.renderers = renderers;
            this.skinRenderers = skinRenderers;
        }

        public Set<PlayerSkin.Model> getSkins() { return skinRenderers.keySet(); }
        public EntityRenderer<? extends AbstractClientPlayer> getSkin(PlayerSkin.Model model) { return skinRenderers.get(model); }
        public EntityRenderer<?> getRenderer(EntityType<?> type) { return renderers.get(type); }
    }
}
