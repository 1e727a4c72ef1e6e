// Stand-in for Minecraft's HuskRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class HuskRenderer extends ZombieRenderer {
    public HuskRenderer() {
        super(ResourceLocation.withDefaultNamespace("textures/entity/zombie/husk.png"));
    }
}
