// Stand-in for the host: a test on a block state used by template processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public abstract class RuleTest {
}
