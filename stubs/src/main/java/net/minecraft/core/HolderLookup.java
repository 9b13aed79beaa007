// Stand-in for the host: looks up the entries of the registries.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
