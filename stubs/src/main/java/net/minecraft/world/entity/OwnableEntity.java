// Stand-in for the host: an entity that may have an owner.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
    EntityReference<LivingEntity> getOwnerReference();

    Level level();

    // Looks the owner up among the level's entities.
    default LivingEntity getOwner() {
        EntityReference<LivingEntity> reference = getOwnerReference();
        return reference == null ? null : reference.getEntity(level(), LivingEntity.class);
    }
}
