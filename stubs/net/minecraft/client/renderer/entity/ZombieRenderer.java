// Stand-in for Minecraft's ZombieRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

public class ZombieRenderer extends LivingEntityRenderer<Zombie, HumanoidModel<Zombie>> {
    private final ResourceLocation texture;

    public ZombieRenderer() {
        this(ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png"));
    }

    protected ZombieRenderer(ResourceLocation texture) {
        // A plain humanoid model with no armour layer, unlike Minecraft's.
        super(new HumanoidModel<>());
        this.texture = texture;
    }

    @Override public ResourceLocation getTextureLocation(Zombie entity) { return texture; }
}
