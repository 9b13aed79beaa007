// Stand-in for the host: the noise state world generation samples.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
