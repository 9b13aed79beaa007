// Stand-in for the host: a model that can move a pose stack to one of its hands.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

public interface ArmedModel<S> {
    void translateToHand(S state, HumanoidArm arm, PoseStack poseStack);
}
