// Stand-in for the host: a named property of a block state with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    // Ordered; the first value is the one a fresh state starts with.
    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
