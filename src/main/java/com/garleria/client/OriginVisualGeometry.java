/*
 * Builds untextured, vertex-colored meshes for the rune and the ritual effects by writing quads
 * straight into a vertex consumer the caller supplies. Most shapes step around a circle in equal
 * angles of 2π/faces and emit one quad per step. Points are built either at the pose origin (raw)
 * or shifted by 0.5 on x and z (pt), and each corner passes through vertex. Colors are 0-255 RGB
 * triples with a separate alpha, while time and idx drive spins, pulses and color choice.
 */
package com.garleria.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class OriginVisualGeometry {
    /**
     * Nothing here reads these render types; which buffer a shape lands in depends only on the
     * consumer that is passed in.
     */
    static final RenderType GLOW = RenderTypes.lightning();
    static final RenderType SOLID = RenderTypes.debugQuads();

    /**
     * Draws an eight-sided elliptical pillar whose x radii exceed its z radii, for example 0.84 by
     * 0.60 at the widest. Each face has a bevel from y 0.38 out to 0.58, a wall up to 1.17 and a
     * bevel in to 1.36. The ends fan to points at -1.30 and 1.34.
     */
    static void runeBody(PoseStack.Pose pose, VertexConsumer consumer, int idx) {
        int faces = 8;
        int[][] loom = {
                {51, 63, 79},
                {63, 76, 94},
                {76, 88, 106},
                {43, 54, 70}
        };
        int[] brass = {184, 199, 211};
        int[] shadow = {30, 39, 54};
        int[] anvil = {103, 116, 132};
        for (int i = 0; i < faces; i++) {
            float a0 = 6.2831855F * i / faces;
            float a1 = 6.2831855F * (i + 1) / faces;
            Vec3 bc0 = raw(Mth.cos(a0) * 0.67D, 0.38D, Mth.sin(a0) * 0.48D);
            Vec3 bc1 = raw(Mth.cos(a1) * 0.67D, 0.38D, Mth.sin(a1) * 0.48D);
            Vec3 bs0 = raw(Mth.cos(a0) * 0.84D, 0.58D, Mth.sin(a0) * 0.60D);
            Vec3 bs1 = raw(Mth.cos(a1) * 0.84D, 0.58D, Mth.sin(a1) * 0.60D);
            Vec3 sm0 = raw(Mth.cos(a0) * 0.84D, 1.17D, Mth.sin(a0) * 0.60D);
            Vec3 sm1 = raw(Mth.cos(a1) * 0.84D, 1.17D, Mth.sin(a1) * 0.60D);
            Vec3 tc0 = raw(Mth.cos(a0) * 0.65D, 1.36D, Mth.sin(a0) * 0.46D);
            Vec3 tc1 = raw(Mth.cos(a1) * 0.65D, 1.36D, Mth.sin(a1) * 0.46D);
            // floorMod keeps the index in 0..3 even when idx is negative. With idx 1, faces take
            // plates 1, 2, 3, 0, 1 and so on, so idx rotates the color pattern.
            int[] plate = loom[Math.floorMod(i + idx, loom.length)];
            quadRaw(pose, consumer, bc0, bc1, bs1, bs0, shadow, 255);
            quadRaw(pose, consumer, bs0, bs1, sm1, sm0, plate, 255);
            quadRaw(pose, consumer, sm0, sm1, tc1, tc0, brass, 255);
            // The apex is both the first and the last vertex, so this quad collapses to a
            // triangle. Even faces are drawn with shadow, odd faces with loom[0].
            quadRaw(pose, consumer, raw(0.0D, -1.30D, 0.0D), bc1, bc0, raw(0.0D, -1.30D, 0.0D),
                    i % 2 == 0 ? shadow : loom[0], 255);
            quadRaw(pose, consumer, raw(0.0D, 1.34D, 0.0D), tc0, tc1, raw(0.0D, 1.34D, 0.0D), anvil, 255);
        }
        // The bands use a 0.87 by 0.635 ellipse, just outside the 0.84 by 0.60 wall, so they sit
        // over it at y 0.50 and 1.12.
        solidBand(pose, consumer, 0.50F, 0.87F, 0.635F, 0.055F, brass);
        solidBand(pose, consumer, 1.12F, 0.87F, 0.635F, 0.045F, new int[]{143, 163, 181});
    }

    static void runeGlow(PoseStack.Pose pose, VertexConsumer consumer, float time, int idx, int[] token) {
        // activation swings between 0.44 and 1.00; idx * 0.80 offsets each rune's phase. At sin 0,
        // activation is 0.72 and a = (int)(190 + 39.6) = 229. Over the whole range, a stays in
        // 214..245, the lower ring in 135..175 and the diamonds in 166..220.
        float activation = 0.72F + 0.28F * Mth.sin(time * 0.085F + idx * 0.80F);
        int a = (int) (190.0F + 55.0F * activation);
        // The spin terms differ in sign and rate, so the upper ring turns one way and the lower
        // ring turns the other way, more slowly.
        ringRaw(pose, consumer, 1.375F, 0.430F, 0.035F, time * 0.018F, token, a);
        ringRaw(pose, consumer, 0.480F, 0.910F, 0.022F, -time * 0.012F, token, (int) (105.0F + 70.0F * activation));
        // The glyphs sit at z -0.606 and 0.606; the rear one uses reversed winding, so it faces
        // the opposite way.
        glyph(pose, consumer, idx, -0.606F, token, a, false);
        glyph(pose, consumer, idx, 0.606F, token, a, true);
        for (int i = 0; i < 3; i++) {
            // The diamonds are 2π/3 apart on radii 1.02, 1.10 and 1.18 with sizes 0.075, 0.087 and
            // 0.099. Each bobs 0.28 around y 0.72 with its own phase.
            float a0 = time * 0.025F + idx * 0.70F + 6.2831855F * i / 3.0F;
            float r = 1.020F + i * 0.080F;
            float y = 0.720F + Mth.sin(time * 0.060F + i * 2.10F) * 0.280F;
            float px = Mth.cos(a0) * r;
            float pz = Mth.sin(a0) * r;
            float size = 0.075F + i * 0.012F;
            diamond(pose, consumer, px, y, pz, size, token, (int) (125.0F + 95.0F * activation));
        }
    }

    /**
     * idx 1 to 4 each have their own segment table. Any other idx, including 0 and negatives, uses
     * the default shape.
     */
    private static void glyph(PoseStack.Pose pose, VertexConsumer consumer, int idx, float z,
                              int[] token, int alpha, boolean rear) {
        float[][][] segments = switch (idx) {
            case 1 -> new float[][][]{{{0.0F, 0.75F}, {0.0F, 1.08F}}, {{-0.25F, 0.92F}, {0.25F, 0.92F}},
                    {{-0.18F, 0.68F}, {0.0F, 0.55F}}, {{0.0F, 0.55F}, {0.18F, 0.68F}}};
            case 2 -> new float[][][]{{{-0.25F, 1.05F}, {0.0F, 0.58F}}, {{0.0F, 0.58F}, {0.25F, 1.05F}},
                    {{-0.18F, 0.83F}, {0.18F, 0.83F}}, {{-0.29F, 0.57F}, {0.29F, 0.57F}}};
            case 3 -> new float[][][]{{{-0.28F, 1.02F}, {0.22F, 0.72F}}, {{0.22F, 0.72F}, {-0.18F, 0.55F}},
                    {{-0.18F, 0.55F}, {-0.28F, 1.02F}}, {{0.0F, 1.12F}, {0.0F, 0.92F}}};
            case 4 -> new float[][][]{{{0.0F, 1.12F}, {0.0F, 0.54F}}, {{0.0F, 0.92F}, {-0.28F, 0.76F}},
                    {{0.0F, 0.92F}, {0.28F, 0.76F}}, {{-0.28F, 0.76F}, {0.0F, 0.54F}}, {{0.28F, 0.76F}, {0.0F, 0.54F}}};
            default -> new float[][][]{{{-0.28F, 0.96F}, {0.0F, 1.12F}}, {{0.0F, 1.12F}, {0.28F, 0.96F}},
                    {{0.28F, 0.96F}, {0.0F, 0.55F}}, {{0.0F, 0.55F}, {-0.28F, 0.96F}}, {{-0.20F, 0.84F}, {0.20F, 0.84F}}};
        };
        for (float[][] segment : segments) {
            lineOnZ(pose, consumer, segment[0][0], segment[0][1], segment[1][0], segment[1][1], z, rear, 0.036F, token, alpha);
        }
    }

    /**
     * Turns a segment into a strip: the perpendicular (-dy, dx) / length, scaled by thickness,
     * pushes both ends out to each side. For (0, 0.75) to (0, 1.08) with thickness 0.036, nx is
     * -0.036 and ny is 0, giving a strip 0.072 wide. The endpoints must differ, because length is
     * a divisor.
     */
    private static void lineOnZ(PoseStack.Pose pose, VertexConsumer consumer,
                                float x0, float y0, float x1, float y1, float z, boolean rear,
                                float thickness, int[] token, int alpha) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float length = Mth.sqrt(dx * dx + dy * dy);
        // Offset perpendicular to the segment to give it thickness.
        float nx = -dy / length * thickness;
        float ny = dx / length * thickness;
        Vec3 a = raw(x0 + nx, y0 + ny, z);
        Vec3 b = raw(x0 - nx, y0 - ny, z);
        Vec3 c = raw(x1 - nx, y1 - ny, z);
        Vec3 d = raw(x1 + nx, y1 + ny, z);
        if (rear) quadRaw(pose, consumer, d, c, b, a, token, alpha);
        else quadRaw(pose, consumer, a, b, c, d, token, alpha);
    }

    /**
     * Only side faces are drawn, with no caps. radius applies on x and outward on z.
     */
    private static void solidBand(PoseStack.Pose pose, VertexConsumer consumer,
                                  float centerY, float radius, float outward, float height, int[] color) {
        int faces = 16;
        for (int i = 0; i < faces; i++) {
            float a0 = 6.2831855F * i / faces;
            float a1 = 6.2831855F * (i + 1) / faces;
            quadRaw(pose, consumer,
                    raw(Mth.cos(a0) * radius, centerY - height, Mth.sin(a0) * outward),
                    raw(Mth.cos(a1) * radius, centerY - height, Mth.sin(a1) * outward),
                    raw(Mth.cos(a1) * radius, centerY + height, Mth.sin(a1) * outward),
                    raw(Mth.cos(a0) * radius, centerY + height, Mth.sin(a0) * outward),
                    color, 255);
        }
    }

    /**
     * Draws a flat annulus at height y between radius - width and radius + width, turned by spin
     * radians and centered on the pose origin.
     */
    private static void ringRaw(PoseStack.Pose pose, VertexConsumer consumer,
                                float y, float radius, float width, float spin, int[] token, int alpha) {
        int faces = 48;
        for (int i = 0; i < faces; i++) {
            float a0 = spin + 6.2831855F * i / faces;
            float a1 = spin + 6.2831855F * (i + 1) / faces;
            quadRaw(pose, consumer,
                    raw(Mth.cos(a0) * (radius - width), y, Mth.sin(a0) * (radius - width)),
                    raw(Mth.cos(a1) * (radius - width), y, Mth.sin(a1) * (radius - width)),
                    raw(Mth.cos(a1) * (radius + width), y, Mth.sin(a1) * (radius + width)),
                    raw(Mth.cos(a0) * (radius + width), y, Mth.sin(a0) * (radius + width)),
                    token, alpha);
        }
    }

    /**
     * Two crossed quads, one in the x-y plane and one in the z-y plane, keep the shape visible
     * from more view angles.
     */
    private static void diamond(PoseStack.Pose pose, VertexConsumer consumer,
                                float cx, float cy, float cz, float size, int[] token, int alpha) {
        quadRaw(pose, consumer, raw(cx, cy + size, cz), raw(cx + size, cy, cz), raw(cx, cy - size, cz), raw(cx - size, cy, cz), token, alpha);
        quadRaw(pose, consumer, raw(cx, cy + size, cz), raw(cx, cy, cz + size), raw(cx, cy - size, cz), raw(cx, cy, cz - size), token, alpha);
    }

    /**
     * Draws the same annulus as ringRaw, but with 72 steps and centered on x, z 0.5 through pt.
     */
    static void ring(PoseStack.Pose pose, VertexConsumer consumer,
                     float y, float radius, float width, float spin, int[] token, int alpha) {
        int faces = 72;
        for (int i = 0; i < faces; i++) {
            float a0 = spin + 6.2831855F * i / faces;
            float a1 = spin + 6.2831855F * (i + 1) / faces;
            quad(pose, consumer,
                    pt(Mth.cos(a0) * (radius - width), y, Mth.sin(a0) * (radius - width)),
                    pt(Mth.cos(a1) * (radius - width), y, Mth.sin(a1) * (radius - width)),
                    pt(Mth.cos(a1) * (radius + width), y, Mth.sin(a1) * (radius + width)),
                    pt(Mth.cos(a0) * (radius + width), y, Mth.sin(a0) * (radius + width)),
                    token, alpha);
        }
    }

    /**
     * Draws an open cylinder from y to y + length, with no end caps.
     */
    static void beam(PoseStack.Pose pose, VertexConsumer consumer,
                     float y, float length, float radius, int[] token, int alpha) {
        int faces = 16;
        for (int i = 0; i < faces; i++) {
            float a0 = 6.2831855F * i / faces;
            float a1 = 6.2831855F * (i + 1) / faces;
            quad(pose, consumer,
                    pt(Mth.cos(a0) * radius, y, Mth.sin(a0) * radius),
                    pt(Mth.cos(a1) * radius, y, Mth.sin(a1) * radius),
                    pt(Mth.cos(a1) * radius, y + length, Mth.sin(a1) * radius),
                    pt(Mth.cos(a0) * radius, y + length, Mth.sin(a0) * radius),
                    token, alpha);
        }
    }

    /**
     * Each petal has a base edge 0.62 * scale to either side of a point 0.45 * scale out, at
     * height scale. Its tip edge is 0.38 of that width. The tip's distance and height follow open:
     * open 0 gives 1.60 and 2.80, open 1 gives 3.60 and 0.90 (times scale), so opening pushes the
     * petals out and down. Colors alternate by index, so an odd count puts two like petals side by
     * side.
     */
    static void lotus(PoseStack.Pose pose, VertexConsumer consumer,
                      int count, float open, float scale, float spin, int alpha) {
        for (int i = 0; i < count; i++) {
            float angle = spin + 6.2831855F * i / count;
            float inner = 0.45F * scale;
            float outer = (1.60F + open * 2.00F) * scale;
            float base = 1.00F * scale;
            float height = (2.80F - open * 1.90F) * scale;
            float width = 0.62F * scale;
            int[] petal = i % 2 == 0 ? new int[]{211, 83, 255} : new int[]{105, 124, 255};
            Vec3 tip = pt(Mth.cos(angle) * outer, height, Mth.sin(angle) * outer);
            quad(pose, consumer,
                    pt(Mth.cos(angle) * inner + Mth.cos(angle + 1.5707964F) * width, base,
                            Mth.sin(angle) * inner + Mth.sin(angle + 1.5707964F) * width),
                    pt(Mth.cos(angle) * inner - Mth.cos(angle + 1.5707964F) * width, base,
                            Mth.sin(angle) * inner - Mth.sin(angle + 1.5707964F) * width),
                    tip.add(Mth.cos(angle - 1.5707964F) * width * 0.38D, 0.0D, Mth.sin(angle - 1.5707964F) * width * 0.38D),
                    tip.add(Mth.cos(angle + 1.5707964F) * width * 0.38D, 0.0D, Mth.sin(angle + 1.5707964F) * width * 0.38D),
                    petal, alpha);
        }
    }

    /**
     * Each panel's top edge lies on the full radius at height. Its bottom edge is pulled in to 72%
     * of the radius and waves 0.55 around bottom. The whole ring turns by time * 0.002 radians.
     */
    static void curtain(PoseStack.Pose pose, VertexConsumer consumer,
                        float height, float bottom, float radius, float time, int alpha) {
        int faces = 64;
        int[] veil = new int[]{184, 70, 255};
        for (int i = 0; i < faces; i++) {
            float angle0 = 6.2831855F * i / faces + time * 0.002F;
            float angle1 = 6.2831855F * (i + 1) / faces + time * 0.002F;
            // b1 for face i uses the same phase as b0 for face i + 1, so adjacent panels share
            // their lower corner.
            float b0 = bottom + Mth.sin(time * 0.080F + i * 0.70F) * 0.55F;
            float b1 = bottom + Mth.sin(time * 0.080F + (i + 1) * 0.70F) * 0.55F;
            quad(pose, consumer,
                    pt(Mth.cos(angle0) * radius, height, Mth.sin(angle0) * radius),
                    pt(Mth.cos(angle1) * radius, height, Mth.sin(angle1) * radius),
                    pt(Mth.cos(angle1) * (radius * 0.72F), b1, Mth.sin(angle1) * (radius * 0.72F)),
                    pt(Mth.cos(angle0) * (radius * 0.72F), b0, Mth.sin(angle0) * (radius * 0.72F)),
                    veil, alpha);
        }
    }

    /**
     * Eight faces of radius 0.78 form a wall from y 0.42 to 1.00, a point down to -1.20 and a low
     * cap up to 1.03. The wall and point use fixed colors at alpha 245 and the cap uses token at
     * 220. The alpha argument only reaches the ring at 1.055.
     */
    static void shard(PoseStack.Pose pose, VertexConsumer consumer, float time, int[] token, int alpha) {
        float radius = 0.78F;
        int faces = 8;
        for (int i = 0; i < faces; i++) {
            float a0 = 6.2831855F * i / faces;
            float a1 = 6.2831855F * (i + 1) / faces;
            quad(pose, consumer,
                    pt(Mth.cos(a0) * radius, 0.42D, Mth.sin(a0) * radius),
                    pt(Mth.cos(a1) * radius, 0.42D, Mth.sin(a1) * radius),
                    pt(Mth.cos(a1) * radius, 1.00D, Mth.sin(a1) * radius),
                    pt(Mth.cos(a0) * radius, 1.00D, Mth.sin(a0) * radius),
                    new int[]{166, 190, 215}, 245);
            quad(pose, consumer,
                    pt(0.0D, -1.20D, 0.0D),
                    pt(Mth.cos(a1) * radius, 0.42D, Mth.sin(a1) * radius),
                    pt(Mth.cos(a0) * radius, 0.42D, Mth.sin(a0) * radius),
                    pt(0.0D, -1.20D, 0.0D), new int[]{91, 119, 154}, 245);
            quad(pose, consumer,
                    pt(0.0D, 1.03D, 0.0D),
                    pt(Mth.cos(a0) * radius, 1.00D, Mth.sin(a0) * radius),
                    pt(Mth.cos(a1) * radius, 1.00D, Mth.sin(a1) * radius),
                    pt(0.0D, 1.03D, 0.0D), token, 220);
        }
        ring(pose, consumer, 1.055F, 0.42F, 0.055F, time * 0.035F, token, alpha);
    }

    /**
     * The diamond stands in the x-y plane, 2.40 * scale tall and 1.44 * scale wide. A horizontal
     * ring passes through its center at y.
     */
    static void rewardGlyph(PoseStack.Pose pose, VertexConsumer consumer,
                            float y, float scale, float spin, int alpha) {
        int[] gold = new int[]{255, 205, 90};
        int[] ink = new int[]{190, 80, 255};
        Vec3 top = pt(0.0D, y + 1.20F * scale, 0.0D);
        Vec3 right = pt(0.72F * scale, y, 0.0D);
        Vec3 bottom = pt(0.0D, y - 1.20F * scale, 0.0D);
        Vec3 left = pt(-0.72F * scale, y, 0.0D);
        quad(pose, consumer, top, right, bottom, left, gold, alpha);
        ring(pose, consumer, y, 0.42F * scale, 0.08F * scale, spin, ink, alpha);
    }

    /**
     * raw points stay at the pose origin; pt adds 0.5 to x and z, so shapes built with pt center
     * on (0.5, y, 0.5).
     */
    private static Vec3 raw(double x, double y, double z) {
        return new Vec3(x, y, z);
    }

    private static Vec3 pt(double x, double y, double z) {
        return new Vec3(x + 0.5D, y, z + 0.5D);
    }

    /**
     * Corners are written in the order given, so each caller's argument order sets the quad's
     * winding.
     */
    private static void quadRaw(PoseStack.Pose pose, VertexConsumer consumer,
                                Vec3 a, Vec3 b, Vec3 c, Vec3 d, int[] color, int alpha) {
        vertex(pose, consumer, a, color, alpha);
        vertex(pose, consumer, b, color, alpha);
        vertex(pose, consumer, c, color, alpha);
        vertex(pose, consumer, d, color, alpha);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer consumer,
                             Vec3 a, Vec3 b, Vec3 c, Vec3 d, int[] color, int alpha) {
        vertex(pose, consumer, a, color, alpha);
        vertex(pose, consumer, b, color, alpha);
        vertex(pose, consumer, c, color, alpha);
        vertex(pose, consumer, d, color, alpha);
    }

    /**
     * Every vertex gets the same zero UV, overlay 0, fixed light value and upward normal
     * transformed by pose. Only position, color and alpha differ from vertex to vertex.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, Vec3 point, int[] color, int alpha) {
        consumer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor(color[0], color[1], color[2], alpha)
                .setUv(0.0F, 0.0F)
                .setLight(15728880)
                .setOverlay(0)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
