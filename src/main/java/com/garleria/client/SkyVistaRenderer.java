/*
 * Adds distant scenery to the level render: in the Skylands dimension a faded disc of low ground
 * tiles, and in the overworld a field of flat-topped island shapes high in the sky that fades in
 * as the camera climbs. collect runs on each COLLECT_SUBMITS event, picks one path by dimension
 * and shifts the pose stack by the negated camera position, so both paths can place vertices in
 * world coordinates. Every position, height, color and skip decision comes from hashing grid
 * coordinates with the world seed, so the same seed gives the same scenery every frame without any
 * stored state. quad, unit, clamp and withAlpha are shared helpers.
 */
package com.garleria.client;

import com.garleria.worldgen.sky.Skylands;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SkyVistaRenderer {
    /**
     * Side length in blocks of one ground tile; tile corners sit on multiples of this, and the
     * 23-tile span covers 1472 blocks on each axis.
     */
    private static final int GROUND_TILE = 64;
    /**
     * Side length in blocks of one island cell; each cell holds at most one island.
     */
    private static final int IMPOSTOR_CELL = 224;

    private SkyVistaRenderer() {
    }

    /**
     * Registers collect for every level render; calling this again would register it a second
     * time.
     */
    public static void initialize() {
        LevelRenderEvents.COLLECT_SUBMITS.register(SkyVistaRenderer::collect);
    }

    private static void collect(LevelRenderContext context) {
        Minecraft client = Minecraft.getInstance();
        // With no client level there is nothing to draw.
        if (client.level == null) return;
        boolean skylands = client.level.dimension() == Skylands.DIMENSION;
        // Dimensions other than Skylands and the overworld get no scenery.
        if (!skylands && client.level.dimension() != Level.OVERWORLD) return;

        CameraRenderState cameraState = context.levelState().cameraRenderState;
        Vec3 pos = cameraState.pos;

        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        // The geometry below uses absolute world coordinates, so subtracting the camera position
        // makes it camera-relative; popPose undoes this so later submits see the original stack.
        poseStack.translate(-pos.x, -pos.y, -pos.z);
        if (skylands) {
            submitOverworldVista(context, poseStack, pos, SkyTransitionVisuals.worldSeed());
        } else {
            submitIslandImpostors(context, poseStack, pos, SkyTransitionVisuals.worldSeed());
        }
        poseStack.popPose();
    }

    private static void submitOverworldVista(LevelRenderContext context, PoseStack poseStack, Vec3 pos, long seed) {
        // Tile index of the camera; floorDiv rounds down for negatives, so x = -1 gives tile -1,
        // not 0.
        int centerX = Math.floorDiv((int) Math.floor(pos.x), GROUND_TILE);
        int centerZ = Math.floorDiv((int) Math.floor(pos.z), GROUND_TILE);
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (matrices, vertices) -> {
            // Walks a 23 by 23 square of tiles around the camera tile; the fade below trims it to
            // a disc.
            for (int tx = centerX - 11; tx <= centerX + 11; tx++) {
                for (int tz = centerZ - 11; tz <= centerZ + 11; tz++) {

                    float distance = (float) Math.sqrt((tx - centerX) * (tx - centerX) + (tz - centerZ) * (tz - centerZ));
                    // Full opacity up to 7.5 tiles away, ramping to zero at 11.25; distance 9
                    // gives 0.6 before smoothing, and corner tiles at about 15.6 tiles drop out.
                    float edgeFade = clamp((11.25f - distance) / 3.75f);
                    // Smoothstep eases the ramp while keeping it within 0 to 1, turning 0.6 into
                    // 0.648.
                    edgeFade = edgeFade * edgeFade * (3.0f - 2.0f * edgeFade);
                    // Skips tiles that would be almost fully transparent.
                    if (edgeFade <= 0.01f) {
                        continue;
                    }

                    int x0 = tx * GROUND_TILE;
                    int z0 = tz * GROUND_TILE;
                    long h = hash(tx, tz, seed ^ 0xa7e2L);
                    // Four hash bits mark a tile as ocean for 5 of their 16 values, about 31% of
                    // tiles.
                    boolean ocean = ((h >>> 9) & 15L) < 5L;
                    // Heights are sampled at lattice corners, so neighbouring tiles share edge
                    // heights and the surface has no gaps or steps.
                    float y00 = terrainHeight(tx, tz, seed);
                    float y10 = terrainHeight(tx + 1, tz, seed);
                    float y11 = terrainHeight(tx + 1, tz + 1, seed);
                    float y01 = terrainHeight(tx, tz + 1, seed);
                    // Ocean uses a fixed blue with alpha up to 168, land a hashed color with alpha
                    // up to 176, both scaled by the fade.
                    int color = withAlpha(ocean ? 0x58a9de : landColor(h), (int) (edgeFade * (ocean ? 168 : 176)));
                    quad(vertices, matrices,
                            x0, y00, z0,
                            x0, y01, z0 + GROUND_TILE,
                            x0 + GROUND_TILE, y11, z0 + GROUND_TILE,
                            x0 + GROUND_TILE, y10, z0,
                            color
                    );
                }
            }
        });
    }

    private static void submitIslandImpostors(LevelRenderContext context, PoseStack poseStack, Vec3 pos, long seed) {

        // Islands fade in with camera height, invisible at y 105 and full at y 280 (y 192.5 gives
        // 0.5), then scaled by the elytra visibility factor.
        float visibility = clamp((float) ((pos.y - 105.0) / 175.0)) * SkyTransitionVisuals.skyElytraVisibility();
        if (visibility <= 0.01f) {
            return;
        }

        int centerX = Math.floorDiv((int) Math.floor(pos.x), IMPOSTOR_CELL);
        int centerZ = Math.floorDiv((int) Math.floor(pos.z), IMPOSTOR_CELL);
        context.submitNodeCollector().submitCustomGeometry(poseStack, RenderTypes.lightning(), (matrices, vertices) -> {
            // Covers an 11 by 11 block of cells around the camera cell.
            for (int cx = centerX - 5; cx <= centerX + 5; cx++) {
                for (int cz = centerZ - 5; cz <= centerZ + 5; cz++) {
                    long h = hash(cx, cz, seed);

                    // One cell in eight, where the low three hash bits are zero, stays empty.
                    if ((h & 7L) == 0L) {
                        continue;
                    }

                    // Shifted slices of one hash give each property its own value; the center
                    // lands 34 to 190 blocks into the 224-block cell.
                    float x = cx * IMPOSTOR_CELL + 34.0f + unit(h) * 156.0f;
                    float z = cz * IMPOSTOR_CELL + 34.0f + unit(h >>> 19) * 156.0f;
                    // Radius on x is 24 to 78, and z is 0.62 to 1.24 times that, so islands
                    // stretch along either axis.
                    float rx = 24.0f + unit(h >>> 37) * 54.0f;
                    float rz = rx * (0.62f + unit(h >>> 11) * 0.62f);
                    // Five hash bits set the top height between 402 and 433.
                    float top = 402.0f + ((h >>> 52) & 31L);
                    int alpha = (int) (visibility * 72.0f);
                    // Underside alpha is 0 to 72; the rim gets 18 more, capped at 105, so the top
                    // edge reads slightly stronger.
                    island(vertices, matrices, x, top, z, rx, rz, (alpha << 24) | 0x788e9b, Math.min(105, alpha + 18) << 24 | 0xb2b77a);
                }
            }
        });
    }

    private static void island(VertexConsumer vertices, PoseStack.Pose pose, float x, float y, float z, float rx, float rz, int underside, int rim) {
        // The underside point hangs below the top by 0.72 of the larger radius.
        float bottom = y - Math.max(rx, rz) * 0.72f;
        // Top face is a flat diamond through the four axis points of the radii.
        quad(vertices, pose, x, y, z - rz, x - rx, y, z, x, y, z + rz, x + rx, y, z, rim);
        // Each underside quad repeats the apex as its first and last vertex, so it draws as a
        // triangle; the four together form an inverted pyramid from the rim down to the apex below
        // the center.
        quad(vertices, pose, x, bottom, z, x - rx, y, z, x, y, z - rz, x, bottom, z, underside);
        quad(vertices, pose, x, bottom, z, x, y, z + rz, x - rx, y, z, x, bottom, z, underside);
        quad(vertices, pose, x, bottom, z, x + rx, y, z, x, y, z + rz, x, bottom, z, underside);
        quad(vertices, pose, x, bottom, z, x, y, z - rz, x + rx, y, z, x, bottom, z, underside);
    }

    private static void quad(VertexConsumer vertices, PoseStack.Pose pose,
            float x1, float y1, float z1, float x2, float y2, float z2,
            float x3, float y3, float z3, float x4, float y4, float z4, int color) {
        vertices.addVertex(pose, x1, y1, z1).setColor(color);
        vertices.addVertex(pose, x2, y2, z2).setColor(color);
        vertices.addVertex(pose, x3, y3, z3).setColor(color);
        vertices.addVertex(pose, x4, y4, z4).setColor(color);

        // The reversed copy gives the opposite winding, so the face shows from both sides even
        // when back faces are culled.
        vertices.addVertex(pose, x4, y4, z4).setColor(color);
        vertices.addVertex(pose, x3, y3, z3).setColor(color);
        vertices.addVertex(pose, x2, y2, z2).setColor(color);
        vertices.addVertex(pose, x1, y1, z1).setColor(color);
    }

    private static float terrainHeight(int x, int z, long seed) {
        // Corner height from 28 to 50, hashed with a differently salted seed so heights don't
        // follow the tile's ocean or color bits.
        return 28.0f + unit(hash(x, z, seed ^ 0x7e22a11L)) * 22.0f;
    }

    private static int landColor(long h) {
        // Two hash bits choose one of four land colors.
        return switch ((int) ((h >>> 4) & 3L)) {
            case 1 -> 0x6f9a58;
            case 2 -> 0x8da66a;
            case 3 -> 0x9a8b62;
            default -> 0x5e8e54;
        };
    }

    private static int withAlpha(int rgb, int alpha) {
        // Clamps alpha into 0 to 255 before shifting it into the top byte, so an out-of-range fade
        // cannot spill into other bits.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0xffffff);
    }

    private static float clamp(float v) {
        return Math.max(0.0f, Math.min(1.0f, v));
    }

    private static float unit(long v) {
        // Maps the low 16 bits to 0 through 1 inclusive; 0xffff gives exactly 1.0.
        return (v & 0xffffL) / 65535.0f;
    }

    private static long hash(long x, long z, long seed) {
        // Mixes the coordinates and seed with large multipliers, then runs a SplitMix64-style
        // finalizer so neighbouring coordinates give unrelated bits.
        long v = seed ^ x * 7146057691288625177L ^ z * -7046029254386353131L;
        v ^= v >>> 30;
        v *= -4658895280553007687L;
        v ^= v >>> 27;
        v *= -7723592293110705685L;
        return v ^ (v >>> 31);
    }
}
