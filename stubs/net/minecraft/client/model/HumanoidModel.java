// Stand-in for Minecraft's HumanoidModel: head, hat, body, arms and legs, swung by walking.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head = new ModelPart("head", 0.0f, 0.0f, 0.0f);
    public final ModelPart hat = new ModelPart("hat", 0.0f, 0.0f, 0.0f);
    public final ModelPart body = new ModelPart("body", 0.0f, 0.0f, 0.0f);
    public final ModelPart rightArm = new ModelPart("right_arm", -5.0f, 2.0f, 0.0f);
    public final ModelPart leftArm = new ModelPart("left_arm", 5.0f, 2.0f, 0.0f);
    public final ModelPart rightLeg = new ModelPart("right_leg", -1.9f, 12.0f, 0.0f);
    public final ModelPart leftLeg = new ModelPart("left_leg", 1.9f, 12.0f, 0.0f);

    protected List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part is posed afresh each frame.
        for (ModelPart part : List.of(head, body, rightArm, leftArm, rightLeg, leftLeg)) {
            part.xRot = 0.0f;
            part.yRot = 0.0f;
            part.zRot = 0.0f;
        }
        head.yRot = netHeadYaw * ((float) Math.PI / 180.0f);
        head.xRot = headPitch * ((float) Math.PI / 180.0f);
        // Only the head turn and the walk swing are posed here and ageInTicks is ignored, so there
        // is none of the idle arm bob, crouch or attack pose that Minecraft's HumanoidModel adds.
        float swing = (float) Math.cos(limbSwing * 0.6662f) * limbSwingAmount;
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightLeg.xRot = -swing * 1.4f;
        leftLeg.xRot = swing * 1.4f;
        hat.copyFrom(head);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        for (ModelPart part : parts()) part.render(poseStack, buffer, light, overlay, color);
    }
}
