/*
 * Keeps one snapshot of awakened altar data in static fields and draws the altar's long arms in
 * world space each frame through a Fabric level render event. OriginAltarRenderer calls update
 * while extracting its render state. collect, registered by initialize, reads the snapshot, moves
 * the pose from the camera to the altar and submits glow geometry from OriginLotusAnimation. The
 * snapshot belongs to one client level; a level change clears it until an awakened altar reports
 * again. Arms are drawn from the last snapshot even on frames where no altar is extracted.
 */
package com.garleria.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

public final class OriginArmsRenderer {
    private static ClientLevel rememberedLevel;
    private static boolean active;
    private static int runeMask;
    private static int lastRune;
    private static int originX;
    private static int originY;
    private static int originZ;
    private static float evolution;
    private static final float[] targetX = new float[5];
    private static final float[] targetZ = new float[5];

    private OriginArmsRenderer() {}

    public static void initialize() {
        LevelRenderEvents.COLLECT_SUBMITS.register(OriginArmsRenderer::collect);
    }

    public static void update(ClientLevel level, boolean awakened, int mask, int previous, float progress,
                              int x, int y, int z, float[] targetDistanceX, float[] targetDistanceZ) {
        // A new level reference resets active and the mask, so data from one world never draws in
        // another.
        if (rememberedLevel != level) {
            rememberedLevel = level;
            active = false;
            runeMask = 0;
        }
        // active only ever switches on here. A non-awakened report neither clears it nor
        // overwrites stored data, so the last awakened altar to report wins.
        active |= awakened;
        if (!awakened) return;
        runeMask = mask;
        lastRune = previous;
        evolution = progress;
        originX = x;
        originY = y;
        originZ = z;
        // Copies exactly five entries, so both caller arrays must hold at least five.
        System.arraycopy(targetDistanceX, 0, targetX, 0, 5);
        System.arraycopy(targetDistanceZ, 0, targetZ, 0, 5);
    }

    private static void collect(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn without a level, for a level other than the snapshot's, or before any
        // altar has awakened.
        if (minecraft.level == null || minecraft.level != rememberedLevel || !active) return;
        CameraRenderState camera = context.levelState().cameraRenderState;
        Vec3 origin = camera.pos;
        PoseStack pose = context.poseStack();
        pose.pushPose();
        // Translating by altar minus camera position places geometry built around the origin at
        // the altar block's corner.
        pose.translate(originX - origin.x, originY - origin.y, originZ - origin.z);
        float time = minecraft.level.getGameTime() + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        context.submitNodeCollector().submitCustomGeometry(pose, OriginVisualGeometry.GLOW,
                (entry, vertices) -> OriginLotusAnimation.renderWorldArms(vertices, entry, time, runeMask, lastRune, evolution,
                        targetX, targetZ));
        // Popping undoes the translation so later users of the shared pose stack are not offset.
        pose.popPose();
    }
}
