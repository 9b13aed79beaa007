// Stand-in for the host: a saved int value.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    @Override
    public Integer box() {
        return value;
    }

    @Override
    public IntTag copy() {
        return this;
    }
}
