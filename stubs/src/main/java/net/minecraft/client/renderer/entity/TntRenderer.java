// Stand-in for the host: renders primed TNT as a block.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.TntRenderState;
import net.minecraft.world.entity.item.PrimedTnt;

public class TntRenderer extends EntityRenderer<PrimedTnt, TntRenderState> {
    public TntRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public TntRenderState createRenderState() {
        return new TntRenderState();
    }
}
