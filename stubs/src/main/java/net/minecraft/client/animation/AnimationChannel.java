// Stand-in for the host: the keyframes of one bone for one target (rotation, position).
package net.minecraft.client.animation;

public record AnimationChannel(Target target, Keyframe... keyframes) {
    /**
     * Empty markers here; Minecraft's Target applies values and its Interpolation blends
     * keyframes.
     */
    public interface Target {
    }

    public interface Interpolation {
    }

    public static final class Targets {
        public static final Target POSITION = new Target() {
        };
        public static final Target ROTATION = new Target() {
        };

        private Targets() {
        }
    }

    public static final class Interpolations {
        public static final Interpolation LINEAR = new Interpolation() {
        };
        public static final Interpolation CATMULLROM = new Interpolation() {
        };

        private Interpolations() {
        }
    }
}
