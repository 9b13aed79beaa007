// Stand-in for the host: the plain registry behind every built-in registry.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new java.util.IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new java.util.IdentityHashMap<>();
    private final Map<TagKey<T>, java.util.Set<T>> tags = new java.util.HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, String defaultId) {
        this.key = key;
        this.defaultId = defaultId == null ? null : Identifier.withDefaultNamespace(defaultId);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * A default id makes this act as the host's defaulted registry: unknown ids give the default
     * entry and unregistered values the default id, where a plain host registry gives null.
     */
    @Override
    public T getValue(Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value == null && defaultId != null ? byId.get(defaultId) : value;
    }

    public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id == null ? defaultId : id;
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public int size() {
        return byId.size();
    }

    /**
     * The host also refuses a repeated value and any add after freezing.
     */
    @Override
    public <V extends T> V add(Identifier id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        }
        byId.put(id, value);
        byValue.put(value, id);
        holders.put(value, new Holder.Reference<>(ResourceKey.create(key, id), value, this));
        return value;
    }

    @Override
    public Holder.Reference<T> getHolder(T value) {
        return holders.get(value);
    }

    public void bindTag(TagKey<T> tag, java.util.Collection<? extends T> values) {
        java.util.Set<T> members = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        members.addAll(values);
        tags.put(tag, members);
    }

    @Override
    public boolean isInTag(TagKey<T> tag, T value) {
        java.util.Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
