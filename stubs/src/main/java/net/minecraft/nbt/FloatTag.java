// Stand-in for the host: a saved float value.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    @Override
    public Float box() {
        return value;
    }

    @Override
    public FloatTag copy() {
        return this;
    }
}
