// Stand-in for the host: a registry mapping ids to entries and back.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T getValue(Identifier id);

    boolean containsKey(Identifier id);

    int size();

    <V extends T> V add(Identifier id, V value);

    // The same reference every time for the same registered entry; null for an unregistered value.
    Holder.Reference<T> getHolder(T value);

    boolean isInTag(TagKey<T> tag, T value);

    default Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = getHolder(value);
        return holder == null ? Holder.direct(value) : holder;
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return registry.add(id, value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return registry.add(key.identifier(), value);
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return registry.add(Identifier.parse(id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.getHolder(registry.add(id, value));
    }
}
