// Stand-in for the host: draws submitted models; here only its crumbling overlay type is used.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    /**
     * The block breaking progress drawn over a block entity.
     */
    public static final class CrumblingOverlay {
    }
}
