// Stand-in for the host: a set of doors, trapdoors, buttons and plates sharing sounds and rules.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
    public static final BlockSetType OAK = new BlockSetType("oak");
}
