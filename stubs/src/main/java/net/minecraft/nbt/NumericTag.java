// Stand-in for the host: a number in saved data.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();

    default int intValue() {
        return box().intValue();
    }

    default long longValue() {
        return box().longValue();
    }

    default float floatValue() {
        return box().floatValue();
    }
}
