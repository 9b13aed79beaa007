// Stand-in for the host: a saved long value.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    @Override
    public Long box() {
        return value;
    }

    @Override
    public LongTag copy() {
        return this;
    }
}
