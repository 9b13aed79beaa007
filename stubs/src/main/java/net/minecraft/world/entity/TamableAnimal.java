// Stand-in for the host: an animal a player can tame.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    /**
     * These are plain fields here, while the game keeps the tame and sitting-pose state in synched
     * entity data that clients see.
     */
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;
    private EntityReference<LivingEntity> owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
        if (applyTamingSideEffects) {
            applyTamingSideEffects();
        }
    }

    protected void applyTamingSideEffects() {
    }

    public void tame(Player player) {
        setTame(true, true);
        setOwner(player);
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner == null ? null : EntityReference.of(owner);
    }

    public void setOwnerReference(EntityReference<LivingEntity> owner) {
        this.owner = owner;
    }

    @Override
    public EntityReference<LivingEntity> getOwnerReference() {
        return owner;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity != null && owner != null && owner.matches(entity);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        if (isTame()) {
            LivingEntity owner = getOwner();
            if (other == owner) {
                return true;
            }
            if (owner != null) {
                return owner.isAlliedTo(other);
            }
        }
        return super.isAlliedTo(other);
    }

    // The owner is saved as a UUID (int array or text) or, in older data, as the player's name.
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        UUID ownerId = input.getIntArray("Owner").map(UUIDUtil::uuidFromIntArray).orElse(null);
        String ownerText = input.getStringOr("Owner", "");
        if (ownerId == null && !ownerText.isEmpty()) {
            try {
                ownerId = UUID.fromString(ownerText);
            } catch (IllegalArgumentException byName) {
                // An old name is matched only against players now in this level, while the game
                // converts it through the server's user lookup.
                for (Player player : level().players()) {
                    if (player.getName().getString().equals(ownerText)) {
                        ownerId = player.getUUID();
                    }
                }
            }
        }
        if (ownerId != null) {
            setOwnerReference(EntityReference.of(ownerId));
            setTame(true, false);
        }
        setOrderedToSit(input.getBooleanOr("Sitting", false));
        setInSittingPose(isOrderedToSit());
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    public boolean isInSittingPose() {
        return inSittingPose;
    }

    public void setInSittingPose(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    public boolean unableToMoveToOwner() {
        return isOrderedToSit() || isPassenger() || isLeashed();
    }

    protected boolean canFlyToOwner() {
        return false;
    }
}
