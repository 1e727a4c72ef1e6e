// Stand-in for Minecraft's PlayerSkin: the skin texture and arm model.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model {
        WIDE("default"), SLIM("slim");

        private final String id;

        Model(String id) {
            this.id = id;
        }

        public String id() { return id; }
    }
}
