// Stand-in for the host: a type (such as an entity type) and the tag data saved with it.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class TypedEntityData<T> {
    private final T type;
    private final CompoundTag tag;

    private TypedEntityData(T type, CompoundTag tag) {
        this.type = type;
        this.tag = tag;
    }

    public static <T> TypedEntityData<T> of(T type, CompoundTag tag) {
        CompoundTag copy = tag.copy();
        copy.remove("id");
        return new TypedEntityData<>(type, copy);
    }

    public T type() {
        return type;
    }

    public CompoundTag copyTagWithoutId() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TypedEntityData<?> data && data.type == type && data.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(type) + tag.hashCode();
    }
}
