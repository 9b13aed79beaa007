// Stand-in for the host: a reference to an entity by its UUID, with the entity when known.
package net.minecraft.world.entity;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.world.level.Level;

public final class EntityReference<T extends Entity> {
    private final UUID uuid;
    private T entity;

    private EntityReference(UUID uuid, T entity) {
        this.uuid = Objects.requireNonNull(uuid);
        this.entity = entity;
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID(), entity);
    }

    public static <T extends Entity> EntityReference<T> of(UUID uuid) {
        return new EntityReference<>(uuid, null);
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean matches(Entity other) {
        return other != null && uuid.equals(other.getUUID());
    }

    // The kept entity if it is still there, otherwise the first entity of the level with this UUID.
    public T getEntity(Level level, Class<T> type) {
        if (entity != null && !entity.isRemoved()) {
            return entity;
        }
        if (level == null) {
            return null;
        }
        for (Entity candidate : level.getAllEntities()) {
            if (uuid.equals(candidate.getUUID()) && type.isInstance(candidate)) {
                entity = type.cast(candidate);
                return entity;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EntityReference<?> reference && reference.uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
