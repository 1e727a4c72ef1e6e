// Stand-in for Minecraft's PlayerModel: the humanoid plus the outer layer (jacket, sleeves, pants).
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike Minecraft's, this model has no cloak or ear parts, and it makes its own parts rather than
 * taking them from a baked root part.
 */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart jacket = new ModelPart("jacket", 0.0f, 0.0f, 0.0f);
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants = new ModelPart("left_pants", 1.9f, 12.0f, 0.0f);
    public final ModelPart rightPants = new ModelPart("right_pants", -1.9f, 12.0f, 0.0f);
    public PlayerModel(boolean slim) {
        leftSleeve = new ModelPart("left_sleeve", 5.0f, slim ? 2.5f : 2.0f, 0.0f);
        rightSleeve = new ModelPart("right_sleeve", -5.0f, slim ? 2.5f : 2.0f, 0.0f);
    }

    public void setAllVisible(boolean visible) {
        for (ModelPart part : parts()) part.visible = visible;
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> parts = new ArrayList<>(super.parts());
        parts.addAll(List.of(jacket, leftSleeve, rightSleeve, leftPants, rightPants));
        return parts;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }
}
