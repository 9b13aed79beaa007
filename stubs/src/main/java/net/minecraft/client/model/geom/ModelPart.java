// Stand-in for the host: a baked model part, a tree of named children with a pose each.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final Map<String, ModelPart> children;
    private final PartPose initialPose;

    /**
     * A part holds no cubes here, so nothing is drawn; the game's parts carry their cubes.
     */
    public ModelPart(Map<String, ModelPart> children, PartPose initialPose) {
        this.children = children;
        this.initialPose = initialPose;
        resetPose();
    }

    public ModelPart getChild(String name) {
        ModelPart child = this.children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /**
     * This part followed by all its descendants, parents before children.
     */
    public List<ModelPart> getAllParts() {
        List<ModelPart> parts = new ArrayList<>();
        collect(parts);
        return parts;
    }

    private void collect(List<ModelPart> parts) {
        parts.add(this);
        for (ModelPart child : this.children.values()) {
            child.collect(parts);
        }
    }

    /**
     * Moves the stack to this part's pivot (model units are sixteenths of a block) and turns and
     * scales it as the part is.
     */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(this.x / 16.0F, this.y / 16.0F, this.z / 16.0F);
        if (this.xRot != 0.0F || this.yRot != 0.0F || this.zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(this.zRot, this.yRot, this.xRot));
        }
        if (this.xScale != 1.0F || this.yScale != 1.0F || this.zScale != 1.0F) {
            poseStack.scale(this.xScale, this.yScale, this.zScale);
        }
    }

    /**
     * Back to the pose the layer definition gave this part.
     */
    public void resetPose() {
        this.x = this.initialPose.x();
        this.y = this.initialPose.y();
        this.z = this.initialPose.z();
        this.xRot = this.initialPose.xRot();
        this.yRot = this.initialPose.yRot();
        this.zRot = this.initialPose.zRot();
        this.xScale = 1.0F;
        this.yScale = 1.0F;
        this.zScale = 1.0F;
    }
}
