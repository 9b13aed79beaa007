/*
 * Renders an origin altar's lotus animation and keeps its world-space arms in step with it. Each
 * frame, extractRenderState copies the stage, interpolated time, finale, awakening and evolution
 * progress, rune mask and last rune slot from the block entity. It resamples the terrain under
 * five radial arms at most once every 20 game ticks and works out each rune target's offset from
 * the altar. It then passes awakening and rune data to OriginArmsRenderer, and submit hands the
 * whole State to OriginLotusAnimation as glow geometry. Off-screen rendering and a 192-block view
 * distance keep the large effect from being culled along with the block.
 */
package com.garleria.client;

import com.garleria.block.OriginAltarBlock;
import com.garleria.block.entity.OriginAltarBlockEntity;
import com.garleria.worldgen.sky.OriginRuneLayout;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class OriginAltarRenderer implements BlockEntityRenderer<OriginAltarBlockEntity, OriginAltarRenderer.State> {
    public OriginAltarRenderer(BlockEntityRendererProvider.Context ignored) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(OriginAltarBlockEntity entity, State state, float partialTicks,
                                   Vec3 cameraPosition,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderState.extractBase(entity, state, breakProgress);
        state.stage = entity.getBlockState().getValue(OriginAltarBlock.STAGE);
        // Game time plus the partial tick gives a smooth animation clock; it is 0 when the entity
        // has no level.
        state.time = (entity.getLevel() == null ? 0L : entity.getLevel().getGameTime()) + partialTicks;
        state.finale = entity.getVisualFinaleTicks(partialTicks);
        state.awakened = entity.isAwakened();
        state.awaken = entity.getVisualAwakenTicks(partialTicks);
        state.runeMask = entity.getRuneMask();
        state.evolution = entity.getVisualEvolutionTicks(partialTicks);
        state.lastRune = entity.getLastRuneSlot();
        long surfaceTime = entity.getLevel() == null ? 0L : entity.getLevel().getGameTime();
        // Cached heights are refreshed only when at least 20 ticks have passed. The very negative
        // initial sample time makes the first extraction always sample.
        if (entity.getLevel() != null && surfaceTime - state.lastSurfaceSample >= 20L) {
            state.lastSurfaceSample = surfaceTime;
            for (int arm = 0; arm < 5; arm++) {
                // The five arms are 72° apart, and the first points toward negative Z, because
                // azimuth -π/2 gives cos 0 and sin -1.
                float azimuth = -1.5707964F + 6.2831855F * arm / 5.0F;
                for (int i = 0; i < 45; i++) {
                    // Sample 0 lies at radius 29 and sample 44 at the altar itself, so the index
                    // runs from the outer tip inward.
                    float reach = 1.0F - i / 44.0F;
                    float radius = 29.0F * reach;
                    int x = Mth.floor(entity.getBlockPos().getX() + 0.5F + Mth.cos(azimuth) * radius);
                    int z = Mth.floor(entity.getBlockPos().getZ() + 0.5F + Mth.sin(azimuth) * radius);
                    int surface = entity.getLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    // Heights are stored relative to the altar's Y minus 2, lifted by 0.035 above
                    // the sampled surface.
                    state.surfaceY[arm][i] = surface - entity.getBlockPos().getY() - 2.0F + 0.035F;
                }
                // Three inward and outward passes raise any sample lying more than 0.22 below a
                // neighbour. For example, heights 3 and 0 become 3 and 2.78, so dips in the arm
                // path become gradual slopes; values are only ever raised.
                for (int pass = 0; pass < 3; pass++) {
                    for (int i = 43; i >= 0; i--) state.surfaceY[arm][i] = Math.max(state.surfaceY[arm][i], state.surfaceY[arm][i + 1] - 0.22F);
                    for (int i = 1; i < 45; i++) state.surfaceY[arm][i] = Math.max(state.surfaceY[arm][i], state.surfaceY[arm][i - 1] - 0.22F);
                }
            }
        }
        if (entity.getLevel() != null) {
            for (int i = 0; i < 5; i++) {
                // Targets are derived from the world seed and the altar position, and are stored
                // as X/Z offsets from the altar for block-relative drawing.
                BlockPos target = OriginRuneLayout.target(SkyTransitionVisuals.worldSeed(), entity.getBlockPos(), i);
                state.targetX[i] = target.getX() - entity.getBlockPos().getX();
                state.targetZ[i] = target.getZ() - entity.getBlockPos().getZ();
            }
        }
        // Keep the world-space arms renderer in sync with this altar.
        if (entity.getLevel() instanceof ClientLevel clientLevel) OriginArmsRenderer.update(clientLevel, state.awakened,
                state.runeMask, state.lastRune, state.evolution,
                entity.getBlockPos().getX(), entity.getBlockPos().getY(), entity.getBlockPos().getZ(),
                state.targetX, state.targetZ);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        collector.submitCustomGeometry(pose, OriginVisualGeometry.GLOW,
                (entry, vertices) -> OriginLotusAnimation.render(vertices, entry, state.time, state.stage, state.finale,
                        state.awakened, state.awaken, state.runeMask, state.lastRune, state.evolution,
                        state.surfaceY, state.targetX, state.targetZ));
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Drawn even when the altar block is outside the view, since its arms reach up to 29
        // blocks away.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 192;
    }

    public static final class State extends BlockEntityRenderState {
        int stage;
        int runeMask;
        int lastRune;
        float time;
        float finale;
        float awaken;
        float evolution;
        boolean awakened;
        /**
         * Sentinel far below any game time. Subtracting it from a non-negative time still fits in
         * a long, so the first check always passes.
         */
        long lastSurfaceSample = -4611686018427387904L;
        /**
         * Five arms of 45 samples each; index 0 is the tip farthest from the altar.
         */
        final float[][] surfaceY = new float[5][45];
        final float[] targetX = new float[5];
        final float[] targetZ = new float[5];
    }
}
