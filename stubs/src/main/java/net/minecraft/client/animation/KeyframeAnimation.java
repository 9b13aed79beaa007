// Stand-in for the host: an animation bound to a model's parts; applying it moves nothing here.
package net.minecraft.client.animation;

import net.minecraft.client.model.geom.ModelPart;

public class KeyframeAnimation {
    private final AnimationDefinition definition;
    private final ModelPart root;

    KeyframeAnimation(AnimationDefinition definition, ModelPart root) {
        this.definition = definition;
        this.root = root;
    }

    public void apply(long timeMillis, float scale) {
    }
}
