// Stand-in for the host: what the level renderer gathered for the frame being drawn.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
