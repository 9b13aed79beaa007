// Stand-in for the host: how far and how fast a living entity's legs swing.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /**
     * Ignores partialTick, unlike the game, which blends it with the previous tick.
     */
    public float speed(float partialTick) {
        return this.speed;
    }

    public float position(float partialTick) {
        return this.position;
    }
}
