// Stand-in for the host: a model, a baked part tree posed from a render state before drawing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) {
        this.root = root;
    }

    /**
     * Parts keep their last pose here; the game's models reset it before posing.
     */
    public void setupAnim(S state) {
    }
}
