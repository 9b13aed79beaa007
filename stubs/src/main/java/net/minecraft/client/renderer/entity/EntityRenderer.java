// Stand-in for the host: turns an entity into a render state each frame and submits it for drawing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    /**
     * Always true here, unlike Minecraft, which culls by distance and frustum.
     */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        Vec3 position = entity.getPosition(partialTick);
        state.x = position.x;
        state.y = position.y;
        state.z = position.z;
        state.ageInTicks = entity.tickCount + partialTick;
        state.lightCoords = getBlockLightLevel(entity, entity.blockPosition()) << 4;
        state.outlineColor = 0;
        state.shadowRadius = this.shadowRadius;
        state.shadowPieces.clear();
    }

    /**
     * Always 0 here; Minecraft reads the level's block light at pos, or 15 when the entity burns.
     */
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return 0;
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
    }
}
