// Stand-in for the host: blends new terrain into old chunks.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
