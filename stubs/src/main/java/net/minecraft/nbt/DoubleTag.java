// Stand-in for the host: a saved double value.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    @Override
    public Double box() {
        return value;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }
}
