// Stand-in for the host: a handle on a registry entry, or on a plain value.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default Optional<ResourceKey<T>> unwrapKey() {
        return Optional.empty();
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(key::equals).orElse(false);
    }

    // In a tag only when a run bound the entry to it in its registry (no tag data is loaded).
    default boolean is(TagKey<T> tag) {
        return false;
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }

    // The registries hand out one reference per entry, so references compare by identity.
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Registry<T> owner;

        public Reference(ResourceKey<T> key, T value) {
            this(key, value, null);
        }

        // The registry that made it, which knows the entry's tags.
        Reference(ResourceKey<T> key, T value, Registry<T> owner) {
            this.key = key;
            this.value = value;
            this.owner = owner;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            // With no owner this gives false, unlike the game's reference, which throws when its
            // tags are not bound.
            return owner != null && owner.isInTag(tag, value);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
