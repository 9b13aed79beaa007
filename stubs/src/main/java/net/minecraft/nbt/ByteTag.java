// Stand-in for the host: a saved byte value.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    @Override
    public Byte box() {
        return value;
    }

    @Override
    public ByteTag copy() {
        return this;
    }
}
