// Stand-in for the host: the point the world is seen from; here it follows nothing.
package net.minecraft.client;

public class Camera {
    private float yRot;
    private float xRot;

    // Nothing is followed here, so the rotation stays as it was set.
    public void update(DeltaTracker deltaTracker) {
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }
}
