// Stand-in for the host: a template processor applying a list of rules.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

public class RuleProcessor extends StructureProcessor {
    private final List<ProcessorRule> rules;

    public RuleProcessor(List<? extends ProcessorRule> rules) {
        this.rules = List.copyOf(rules);
    }
}
