// Stand-in for the host: a value in saved data.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
