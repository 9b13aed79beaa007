// Stand-in for the host: helpers that build keyframe target vectors.
package net.minecraft.client.animation;

import org.joml.Vector3f;

public final class KeyframeAnimations {
    private KeyframeAnimations() {
    }

    public static Vector3f posVec(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }

    /**
     * Left in degrees here; the game converts them to radians.
     */
    public static Vector3f degreeVec(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }
}
