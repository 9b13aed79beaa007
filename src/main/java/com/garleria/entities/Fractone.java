/*
 * Makes a tamable pet that takes damage in its owner's place. absorbOwnerDamage finds the nearest
 * live tame Fractone owned by the player and moves the hit onto that pet's health, which heal
 * never restores. Lost health maps to a synced damage stage from 0 to 12 that only rises, and each
 * absorbed hit starts a short particle pulse that the server tick draws from owner to pet.
 * Shift-clicking with an empty main hand packs the pet into an item with its health, stage, owner
 * and sit state, and amethyst shards tame it with a one-in-three chance.
 */
package com.garleria.entities;

import com.garleria.item.ModPets;

import java.util.Comparator;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class Fractone extends TamableAnimal {
    /**
     * Used both to inflate the owner's bounding box when searching for a protector, so the search
     * area is a box and not a sphere, and as the follow range.
     */
    public static final double PROTECTION_RANGE = 32.0D;

    /**
     * Synced so that clients can read the stage through getDamageStage.
     */
    private static final EntityDataAccessor<Integer> DAMAGE_STAGE = SynchedEntityData.defineId(Fractone.class, EntityDataSerializers.INT);
    /**
     * Holds the tickCount of the latest stage increase. The -1000 default makes the elapsed time
     * start large, not at zero.
     */
    private static final EntityDataAccessor<Integer> DAMAGE_ANIMATION_START = SynchedEntityData.defineId(Fractone.class, EntityDataSerializers.INT);
    private static final int DAMAGE_ANIMATION_TICKS = 5;
    /**
     * Sets the pulse length: each server tick draws one tenth of the owner-to-pet arc.
     */
    private static final int PROTECTION_PULSE_TICKS = 10;
    public static final int MAX_DAMAGE_STAGE = 12;

    /**
     * Counts down from PROTECTION_PULSE_TICKS on the server and is not saved.
     */
    private int protectionPulseTicks;

    public Fractone(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder setAttributes() {
        // The 96 health is the pool that absorbs owner damage, and it is used up for good because
        // heal does nothing.
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 96.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.STEP_HEIGHT, 1.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
                .add(Attributes.FOLLOW_RANGE, PROTECTION_RANGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DAMAGE_STAGE, 0);
        builder.define(DAMAGE_ANIMATION_START, -1000);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // The true flag keeps the pet chasing a target it can no longer see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15D, true));
        // Starts following when more than 5 blocks from the owner and stops within 2.
        this.goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.18D, 5.0F, 2.0F));
        this.goalSelector.addGoal(5, new RandomStrollGoal(this, 0.75D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Target choice comes entirely from PetCombatClasses.
        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
    }

    @Override
    public boolean isFood(ItemStack itemStack) {
        // No item counts as food, so base-class feeding and breeding on click never apply.
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    public boolean canMate(Animal other) {
        return false;
    }

    public int getDamageStage() {
        return this.entityData.get(DAMAGE_STAGE);
    }

    public int getDamageAnimationTime() {
        // Clamped so the result is never negative if tickCount is behind the stored start tick.
        return Math.max(0, this.tickCount - this.entityData.get(DAMAGE_ANIMATION_START));
    }

    /**
     * Stage is floor(missing / max × 12), and the tiny epsilon absorbs float error at exact
     * boundaries. With max 96 and health 60, missing 36 gives 4.5, so stage 4. With health 88 the
     * result is exactly 1.0, and the epsilon keeps it from rounding down to 0.
     */
    private void updateDamageStage() {
        float missingHealth = this.getMaxHealth() - Math.max(0.0F, this.getHealth());
        int stage = Math.min(MAX_DAMAGE_STAGE, (int) Math.floor(missingHealth / this.getMaxHealth() * MAX_DAMAGE_STAGE + 0.0001F));
        if (this.getHealth() <= 0.0F) {
            stage = MAX_DAMAGE_STAGE;
        }

        int previousStage = this.getDamageStage();
        // The stage is only ever raised, never lowered. Each stage crossed plays one break sound
        // that grows louder and higher as the stage rises: stage 1 gives volume 0.64 and pitch
        // 0.685, and stage 12 gives 1.3 and 1.4.
        if (stage > previousStage) {
            this.entityData.set(DAMAGE_STAGE, stage);
            this.entityData.set(DAMAGE_ANIMATION_START, this.tickCount);
            for (int reachedStage = previousStage + 1; reachedStage <= stage; reachedStage++) {
                float fraction = reachedStage / (float) MAX_DAMAGE_STAGE;
                this.playSound(SoundEvents.AMETHYST_CLUSTER_BREAK, 0.58F + fraction * 0.72F, 0.62F + fraction * 0.78F);
            }
        }
    }

    /**
     * Blocks all healing through heal. setHealth still changes health directly, which absorb
     * relies on.
     */
    @Override
    public void heal(float amount) {
        // Normal healing is disabled.
    }

    /**
     * Returns the part of the hit the pet could not take. With 10 damage and 4 health, it absorbs
     * 4, dies, and returns 6 to the owner. A dead pet or a non-positive amount passes the whole
     * amount back.
     */
    private float absorb(ServerLevel level, ServerPlayer owner, DamageSource source, float amount) {
        if (!this.isAlive() || amount <= 0.0F) {
            return amount;
        }

        float absorbed = Math.min(amount, this.getHealth());
        this.setHealth(this.getHealth() - absorbed);
        this.hurtMarked = true;
        this.updateDamageStage();
        this.playSound(SoundEvents.AMETHYST_CLUSTER_HIT, 0.55F, 0.82F + this.random.nextFloat() * 0.18F);
        // Restarts the pulse even if one is already running.
        this.protectionPulseTicks = PROTECTION_PULSE_TICKS;
        spawnProtectionBurst(level, owner, this);

        if (this.getHealth() <= 0.0F) {
            // Lowering health with setHealth does not kill the pet here, so die is called directly
            // with the owner's damage source.
            this.die(source);
        }
        return Math.max(0.0F, amount - absorbed);
    }

    /**
     * Returns the damage left for the player. Creative and spectator players, and non-positive
     * amounts, get the amount back unchanged. Only the single nearest qualifying pet, by squared
     * distance to the player, absorbs each hit, so any remainder goes to the player and not to a
     * second pet.
     */
    public static float absorbOwnerDamage(ServerPlayer player, ServerLevel level, DamageSource source, float amount) {
        if (amount <= 0.0F || player.isCreative() || player.isSpectator()) {
            return amount;
        }

        Fractone protector = level.getEntitiesOfClass(
                        Fractone.class,
                        player.getBoundingBox().inflate(PROTECTION_RANGE),
                        pet -> pet.isAlive() && pet.isTame() && pet.isOwnedBy(player)
                )
                .stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);

        if (protector == null) {
            return amount;
        }
        return protector.absorb(level, player, source, amount);
    }

    private static void spawnProtectionBurst(ServerLevel level, Player player, Fractone pet) {
        Vec3 start = player.position().add(0.0D, player.getBbHeight() * 0.55D, 0.0D);
        level.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS, start.x, start.y, start.z, 5, 0.12D, 0.16D, 0.12D, 0.01D);
        level.sendParticles(ParticleTypes.ENCHANT, start.x, start.y, start.z, 7, 0.16D, 0.18D, 0.16D, 0.0D);
    }

    private void tickProtectionPulse(ServerLevel level) {
        // While the owner cannot be resolved as a Player, the counter is not decremented and the
        // pulse pauses.
        if (this.protectionPulseTicks <= 0 || !(this.getOwner() instanceof Player owner)) {
            return;
        }

        // Both ends are recomputed each tick from current positions, so the trail follows moving
        // entities. Each tick draws only the slice from progress elapsed/10 to (elapsed+1)/10.
        int elapsed = PROTECTION_PULSE_TICKS - this.protectionPulseTicks;
        double oldProgress = elapsed / (double) PROTECTION_PULSE_TICKS;
        double newProgress = (elapsed + 1) / (double) PROTECTION_PULSE_TICKS;
        Vec3 ownerCore = owner.position().add(0.0D, owner.getBbHeight() * 0.55D, 0.0D);
        Vec3 pet = this.position().add(0.0D, this.getBbHeight() * 0.58D, 0.0D);
        Vec3 oldPoint = curvedProtectionPoint(ownerCore, pet, oldProgress);
        Vec3 newPoint = curvedProtectionPoint(ownerCore, pet, newProgress);
        double distance = oldPoint.distanceTo(newPoint);
        // About seven particles per block of slice length: a 0.5 block slice gives ceil(3.5) = 4
        // steps and 5 points, and the minimum of 2 steps gives 3 points.
        int steps = Math.max(2, (int) Math.ceil(distance * 7.0D));

        for (int i = 0; i <= steps; i++) {
            Vec3 point = oldPoint.lerp(newPoint, i / (double) steps);
            // Points 0, 3, 6 and so on use the ominous particle, and the rest use enchant
            // particles.
            level.sendParticles(i % 3 == 0 ? ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS : ParticleTypes.ENCHANT,
                    point.x,
                    point.y,
                    point.z,
                    1,
                    0.012D,
                    0.012D,
                    0.012D,
                    0.0D);
        }

        this.protectionPulseTicks--;
        // A final burst at the pet marks the end of the pulse.
        if (this.protectionPulseTicks == 0) {
            level.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS, pet.x, pet.y, pet.z, 10, 0.24D, 0.28D, 0.24D, 0.015D);
            level.sendParticles(ParticleTypes.ENCHANT, pet.x, pet.y, pet.z, 14, 0.3D, 0.32D, 0.3D, 0.0D);
        }
    }

    /**
     * The lift sin(π·progress) is zero at both ends and peaks at the midpoint. Peak height is 0.12
     * × distance, capped at 1.25: a distance of 5 gives 0.6 and a distance of 20 is capped.
     */
    private static Vec3 curvedProtectionPoint(Vec3 start, Vec3 end, double progress) {
        Vec3 point = start.lerp(end, progress);
        double arcHeight = Math.sin(Math.PI * progress) * Math.min(1.25D, start.distanceTo(end) * 0.12D);
        return point.add(0.0D, arcHeight, 0.0D);
    }

    @Override
    public void tick() {
        super.tick();
        // Runs only on the server, and clients get the stage through synced data.
        if (this.level() instanceof ServerLevel level) {
            // Runs every tick so that damage the pet takes directly, and not only through absorb,
            // also raises the stage.
            this.updateDamageStage();
            this.tickProtectionPulse(level);
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand calls pass, so one click is handled at most once.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.getItemInHand(hand);
        boolean clientSide = this.level().isClientSide();
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && held.isEmpty()) {
            if (!clientSide) {
                ItemStack petItem = new ItemStack(ModPets.FRACTONE);
                if (this.hasCustomName()) {
                    petItem.set(DataComponents.CUSTOM_NAME, this.getCustomName());
                }

                CompoundTag savedData = new CompoundTag();
                savedData.putFloat("Health", this.getHealth());
                savedData.putInt("DamageStage", this.getDamageStage());
                // The owner UUID is written only when an owner reference exists. OwnerName comes
                // from the clicking player, who is the owner in this branch.
                if (this.getOwnerReference() != null) {
                    savedData.putString("Owner", this.getOwnerReference().getUUID().toString());
                }
                savedData.putString("OwnerName", player.getName().getString());
                savedData.putBoolean("Sitting", this.isOrderedToSit());
                petItem.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), savedData));

                if (!player.getInventory().add(petItem)) {
                    // Dropped at the player when the inventory has no room.
                    player.drop(petItem, false);
                }
                this.level().broadcastEntityEvent(this, (byte) 60);
                // Removed with discard rather than die, so no death handling runs.
                this.discard();
            }
            // Returns SUCCESS on both sides while only the server changes state.
            return InteractionResult.SUCCESS;
        }

        if (!this.isTame() && held.is(Items.AMETHYST_SHARD)) {
            if (!clientSide) {
                if (!player.getAbilities().instabuild) {
                    // The shard is used up whether or not taming succeeds, except in instabuild
                    // mode.
                    held.shrink(1);
                }

                if (this.random.nextInt(3) == 0) {
                    this.tame(player);
                    // Clears any sit state so the new pet starts free to move.
                    this.setOrderedToSit(false);
                    this.setInSittingPose(false);
                    this.level().broadcastEntityEvent(this, (byte) 18);
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }
            return InteractionResult.SUCCESS;
        }

        if (this.isTame() && this.isOwnedBy(player)) {
            if (!clientSide) {
                boolean shouldSit = !this.isOrderedToSit();
                this.setOrderedToSit(shouldSit);
                this.setInSittingPose(shouldSit);
                // Stops any current path so a newly seated pet does not keep walking.
                this.getNavigation().stop();
            }
            return InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the stage is written here. The animation start tick and the pulse counter are not
        // saved.
        output.putInt("DamageStage", this.getDamageStage());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Clamps the saved stage to 0–12. updateDamageStage can then raise it to match the loaded
        // health, but a saved stage higher than health implies is kept.
        this.entityData.set(DAMAGE_STAGE, Math.max(0, Math.min(MAX_DAMAGE_STAGE, input.getIntOr("DamageStage", 0))));
        this.updateDamageStage();
    }
}
