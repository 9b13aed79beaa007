// Stand-in for the host: the set of sounds a block makes.
package net.minecraft.world.level.block;

/**
 * The constants here are empty markers told apart only by identity, while Minecraft's carry
 * volume, pitch and sound events.
 */
public class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType GRASS = new SoundType();
    public static final SoundType STONE = new SoundType();
    public static final SoundType IRON = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType BASALT = new SoundType();
    public static final SoundType ROOTS = new SoundType();
    public static final SoundType FUNGUS = new SoundType();
    public static final SoundType ANCIENT_DEBRIS = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
    public static final SoundType CALCITE = new SoundType();
    public static final SoundType HANGING_ROOTS = new SoundType();
    public static final SoundType DEEPSLATE = new SoundType();
    public static final SoundType DEEPSLATE_BRICKS = new SoundType();
    public static final SoundType DEEPSLATE_TILES = new SoundType();
    public static final SoundType POLISHED_DEEPSLATE = new SoundType();
    public static final SoundType PINK_PETALS = new SoundType();

    private SoundType() {
    }
}
