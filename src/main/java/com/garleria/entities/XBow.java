/*
 * A stationary, tamable turret mob that turns a launcher toward nearby hostile living entities and
 * fires bolt projectiles at them. On each server tick it pins its body rotation and horizontal
 * motion, counts down cooldowns, advances any shot in progress, and re-scans for the nearest valid
 * target in line of sight when the current one is lost. It then either sweeps idly or turns toward
 * the target, starting a shot once its aim is within tolerance. Aim angles, the shot timer and a
 * has-target flag are synced to clients, which smooth the angles per tick and time the shot
 * animation from an entity event.
 */
package com.garleria.entities;

import com.garleria.ModSounds;
import com.garleria.item.ModPets;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class XBow extends TamableAnimal {
    /**
     * Length of one shot in ticks: SHOOT_TIME counts down from this value, and the client
     * animation window spans the same number of ticks.
     */
    public static final int SHOOT_TICKS = 9;
    /**
     * Both this cooldown and SHOOT_TIME drop by one per server tick from 9, so they reach zero on
     * the same tick.
     */
    private static final int FIRE_INTERVAL = 9;
    /**
     * The bolt leaves when elapsed = SHOOT_TICKS - SHOOT_TIME equals this, which happens when
     * SHOOT_TIME is 6, on the fourth tick of the shot.
     */
    private static final int RELEASE_FRAME = 3;
    /**
     * Shared by the search box, the spherical distance check in isValidTarget and the follow-range
     * attribute.
     */
    private static final double RANGE = 38.0;
    private static final double LAUNCHER_PIVOT_HEIGHT = 0.75;
    /**
     * Used by both hasClearShot and releaseBolt, so the line-of-sight ray starts where the bolt
     * actually spawns.
     */
    private static final double MUZZLE_DISTANCE = 1.28;
    /**
     * Broadcast when a shot begins; handleEntityEvent consumes it on the client to start the
     * animation clock.
     */
    private static final byte SHOOT_EVENT = 70;

    /**
     * The server writes these synced values and the renderer reads them through the getters below:
     * launcher yaw and pitch in degrees, remaining shot ticks, the server tick the shot began, and
     * whether a target exists.
     */
    private static final EntityDataAccessor<Float> TURN_YAW = SynchedEntityData.defineId(XBow.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TURN_PITCH = SynchedEntityData.defineId(XBow.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> SHOOT_TIME = SynchedEntityData.defineId(XBow.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SHOOT_START_TICK = SynchedEntityData.defineId(XBow.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> HAS_TARGET = SynchedEntityData.defineId(XBow.class, EntityDataSerializers.BOOLEAN);

    /**
     * Saved with the entity and copied into the item when the turret is picked up.
     */
    private int fireCooldown;
    /**
     * Starts at 0, so the first tick without a valid target scans at once; after that, scans run
     * at most once every 3 ticks.
     */
    private int targetScanCooldown;
    /**
     * Remembered when the shot starts and looked up again at the release frame, so the bolt goes
     * to the entity the shot began on.
     */
    @Nullable
    private UUID pendingTargetUuid;
    /**
     * Client-only copies of the synced angles from the previous and the current tick, used for
     * per-frame interpolation.
     */
    private float visualTurnYaw;
    private float visualTurnYawOld;
    private float visualTurnPitch;
    private float visualTurnPitchOld;
    private boolean visualTurnInitialized;
    /**
     * Client tickCount when the shot event arrived; -1000 keeps the elapsed time outside the
     * animation window until the first shot.
     */
    private int clientShootStartTick = -1000;

    public XBow(EntityType<? extends TamableAnimal> entityType, Level world) {
        super(entityType, world);
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 15.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 100.0)
                .add(Attributes.FOLLOW_RANGE, RANGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TURN_YAW, 0.0F);
        builder.define(TURN_PITCH, 0.0F);
        builder.define(SHOOT_TIME, 0);
        builder.define(SHOOT_START_TICK, -1000);
        builder.define(HAS_TARGET, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            updateClientTurnInterpolation();
        }

        // Body and head are forced to yaw 0, so all visible turning comes from TURN_YAW and
        // TURN_PITCH. Horizontal velocity is cleared but vertical velocity is kept, so the turret
        // can still fall.
        this.setYRot(0.0F);
        this.yBodyRot = 0.0F;
        this.yHeadRot = 0.0F;
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(0.0, movement.y, 0.0);

        if (!(this.level() instanceof ServerLevel serverWorld)) {
            return;
        }

        // Runs only on the first server tick of this entity instance.
        if (this.tickCount == 1) {
            serverWorld.playSound(null, this.blockPosition(), ModSounds.ENTITY_X_BOW_PLACED, SoundSource.NEUTRAL, 1.0F, 1.0F);
        }

        if (this.fireCooldown > 0) {
            this.fireCooldown--;
        }

        // Advancing the shot before target handling lets a started shot run on, and reach its
        // release frame, even on a tick where the target is lost.
        tickShot(serverWorld);
        LivingEntity target = this.getTarget();
        // A target that is still valid and in sight is kept without rescanning; otherwise the scan
        // countdown runs and a new nearest target (possibly null) replaces it.
        if (target == null || !isValidTarget(target) || !hasClearShot(target)) {
            this.targetScanCooldown--;
            if (this.targetScanCooldown <= 0) {
                this.targetScanCooldown = 3;
                target = findTarget();
                this.setTarget(target);
            }
        }

        this.entityData.set(HAS_TARGET, target != null);
        if (target == null) {
            tickIdleScan();
            return;
        }

        aimAt(target);
        // A new shot needs the cooldown spent, no shot running, and the launcher within 1.25
        // degrees of the target on both axes.
        if (this.fireCooldown <= 0 && this.getShootTime() <= 0 && isAimedAt(target)) {
            beginShot(target);
        }
    }

    /**
     * Yaw is atan2(x, z) and pitch is negated, so looking up gives negative pitch. Each tick the
     * angles turn at most 8 degrees of yaw and 5 of pitch. For example, a target due +x gives a
     * wanted yaw of 90; starting from 0, yaw is 88 after 11 ticks (still 2 degrees off) and 90
     * after 12, so a shot can begin then.
     */
    private void aimAt(LivingEntity target) {
        Vec3 delta = target.getEyePosition().subtract(getLauncherPivot());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        float wantedYaw = (float)(Mth.atan2(delta.x, delta.z) * Mth.RAD_TO_DEG);
        float wantedPitch = (float)(-Mth.atan2(delta.y, horizontal) * Mth.RAD_TO_DEG);
        this.entityData.set(TURN_YAW, Mth.approachDegrees(this.getTurnYaw(), wantedYaw, 8.0F));
        this.entityData.set(TURN_PITCH, Mth.approachDegrees(this.getTurnPitch(), wantedPitch, 5.0F));
    }

    /**
     * Without a target, the launcher sweeps yaw through ±38 degrees and pitch between -5 and 1,
     * with periods of about 349 and 571 ticks. The small turn rates make it ease back slowly after
     * losing a target.
     */
    private void tickIdleScan() {
        float wantedYaw = (float)Math.sin(this.tickCount * 0.018) * 38.0F;
        float wantedPitch = -2.0F + (float)Math.sin(this.tickCount * 0.011 + 1.2) * 3.0F;
        this.entityData.set(TURN_YAW, Mth.approachDegrees(this.getTurnYaw(), wantedYaw, 0.55F));
        this.entityData.set(TURN_PITCH, Mth.approachDegrees(this.getTurnPitch(), wantedPitch, 0.18F));
    }

    /**
     * Uses the same angle math as aimAt and compares with wrapDegrees, so 359 against 1 counts as
     * a 2-degree difference.
     */
    private boolean isAimedAt(LivingEntity target) {
        Vec3 delta = target.getEyePosition().subtract(getLauncherPivot());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        float wantedYaw = (float)(Mth.atan2(delta.x, delta.z) * Mth.RAD_TO_DEG);
        float wantedPitch = (float)(-Mth.atan2(delta.y, horizontal) * Mth.RAD_TO_DEG);
        return Math.abs(Mth.wrapDegrees(wantedYaw - this.getTurnYaw())) < 1.25F
                && Math.abs(Mth.wrapDegrees(wantedPitch - this.getTurnPitch())) < 1.25F;
    }

    private void beginShot(LivingEntity target) {
        this.pendingTargetUuid = target.getUUID();
        this.entityData.set(SHOOT_TIME, SHOOT_TICKS);
        // Records the server's tickCount; clients time the animation from their own tick counter
        // set in handleEntityEvent.
        this.entityData.set(SHOOT_START_TICK, this.tickCount);
        this.level().broadcastEntityEvent(this, SHOOT_EVENT);
        this.fireCooldown = FIRE_INTERVAL;
    }

    /**
     * Example: beginShot sets 9; on the following ticks this sees 9, 8, 7, 6, and at 6 (elapsed 3)
     * it releases the bolt; the countdown then continues to 0.
     */
    private void tickShot(ServerLevel serverWorld) {
        int time = this.getShootTime();
        if (time <= 0) {
            return;
        }

        int elapsed = SHOOT_TICKS - time;
        if (elapsed == RELEASE_FRAME) {
            releaseBolt(serverWorld);
        }

        this.entityData.set(SHOOT_TIME, time - 1);
    }

    /**
     * The UUID is cleared before the checks, so each shot releases at most one bolt. If the target
     * is gone, invalid or blocked, no bolt is fired, but the shot timer and cooldown still run
     * out.
     */
    private void releaseBolt(ServerLevel serverWorld) {
        LivingEntity target = this.pendingTargetUuid == null
                ? null
                : serverWorld.getEntity(this.pendingTargetUuid) instanceof LivingEntity living ? living : null;
        this.pendingTargetUuid = null;
        if (target == null || !isValidTarget(target) || !hasClearShot(target)) {
            return;
        }

        Vec3 origin = getLauncherPivot();
        Vec3 aim = target.getEyePosition().subtract(origin);
        Vec3 direction = aim.normalize();
        Vec3 muzzle = origin.add(direction.scale(MUZZLE_DISTANCE));

        XBowBolt bolt = new XBowBolt(ModEntities.X_BOW_BOLT, serverWorld);
        bolt.setOwner(this);
        bolt.setPos(muzzle.x, muzzle.y, muzzle.z);
        // Speed 3.8 with spread 0.15 along the full pivot-to-eye vector; the bolt spawns at the
        // muzzle, MUZZLE_DISTANCE along that line.
        bolt.shoot(aim.x, aim.y, aim.z, 3.8F, 0.15F);
        serverWorld.addFreshEntity(bolt);
        // The pitch varies randomly between 0.96 and 1.04.
        serverWorld.playSound(null, this.blockPosition(), ModSounds.ENTITY_X_BOW_SHOT, SoundSource.NEUTRAL,
                1.35F, 0.96F + this.random.nextFloat() * 0.08F);
    }

    @Nullable
    private LivingEntity findTarget() {
        // The box is the bounding box grown by RANGE on every side; isValidTarget then applies the
        // spherical limit. The nearest entity by squared distance wins, or null if none passes.
        AABB area = this.getBoundingBox().inflate(RANGE);
        return this.level().getEntitiesOfClass(LivingEntity.class, area,
                        target -> isValidTarget(target) && hasClearShot(target))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private Vec3 getLauncherPivot() {
        return this.position().add(0.0, LAUNCHER_PIVOT_HEIGHT, 0.0);
    }

    /**
     * Casts from the muzzle to the target's eyes against block colliders only, ignoring fluids.
     * Any block hit means no clear shot; entities in between are not checked.
     */
    private boolean hasClearShot(LivingEntity target) {
        Vec3 pivot = getLauncherPivot();
        Vec3 direction = target.getEyePosition().subtract(pivot).normalize();
        Vec3 muzzle = pivot.add(direction.scale(MUZZLE_DISTANCE));
        HitResult blockHit = this.level().clip(new ClipContext(
                muzzle,
                target.getEyePosition(),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));
        return blockHit.getType() == HitResult.Type.MISS;
    }

    private boolean isValidTarget(LivingEntity target) {
        // Excludes dead entities, the turret itself and its owner before the cheaper-to-reject
        // distance check.
        if (!target.isAlive() || target == this || target == this.getOwner()) {
            return false;
        }
        if (this.distanceToSqr(target) > RANGE * RANGE) {
            return false;
        }
        // Accepts any Monster, or whatever PetCombatClasses reports as an enemy of this pet.
        return target instanceof Monster || PetCombatClasses.isSameCombatClassEnemy(this, target);
    }

    public float getTurnYaw() {
        return this.entityData.get(TURN_YAW);
    }

    public float getTurnPitch() {
        return this.entityData.get(TURN_PITCH);
    }

    public int getShootTime() {
        return this.entityData.get(SHOOT_TIME);
    }

    public int getShootStartTick() {
        return this.entityData.get(SHOOT_START_TICK);
    }

    public boolean hasVisualTarget() {
        return this.entityData.get(HAS_TARGET);
    }

    @Override
    public void handleEntityEvent(byte event) {
        // Consuming the event here keeps it from reaching the superclass handler.
        if (event == SHOOT_EVENT) {
            this.clientShootStartTick = this.tickCount;
            return;
        }
        super.handleEntityEvent(event);
    }

    /**
     * Returns seconds into the shot animation, or -1 outside the 0 to SHOOT_TICKS window. Example:
     * 4 ticks after the event with tickDelta 0.5 gives 4.5 / 20 = 0.225 seconds.
     */
    public float getVisualShootElapsedSeconds(float tickDelta) {
        float elapsed = this.tickCount + tickDelta - this.clientShootStartTick;
        if (elapsed < 0.0F || elapsed > SHOOT_TICKS) {
            return -1.0F;
        }
        return elapsed / 20.0F;
    }

    /**
     * The first call sets the previous and current values to the synced angles, so the model does
     * not swing in from 0 when it first appears.
     */
    private void updateClientTurnInterpolation() {
        if (!this.visualTurnInitialized) {
            this.visualTurnYaw = this.visualTurnYawOld = this.getTurnYaw();
            this.visualTurnPitch = this.visualTurnPitchOld = this.getTurnPitch();
            this.visualTurnInitialized = true;
            return;
        }

        this.visualTurnYawOld = this.visualTurnYaw;
        this.visualTurnPitchOld = this.visualTurnPitch;
        this.visualTurnYaw = this.getTurnYaw();
        this.visualTurnPitch = this.getTurnPitch();
    }

    public float getVisualTurnYaw(float tickDelta) {
        // Yaw uses rotLerp to take the short way across the ±180 wrap; pitch uses a plain lerp.
        return this.visualTurnInitialized ? Mth.rotLerp(tickDelta, this.visualTurnYawOld, this.visualTurnYaw) : this.getTurnYaw();
    }

    public float getVisualTurnPitch(float tickDelta) {
        return this.visualTurnInitialized ? Mth.lerp(tickDelta, this.visualTurnPitchOld, this.visualTurnPitch) : this.getTurnPitch();
    }

    @Override
    public void travel(Vec3 input) {
        // Zero input keeps the superclass movement physics, such as falling, while stopping any
        // self-driven movement.
        super.travel(Vec3.ZERO);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel serverWorld, AgeableMob otherParent) {
        return null;
    }

    @Override
    public boolean hurtServer(ServerLevel serverWorld, DamageSource source, float amount) {
        // Ignores damage credited to this turret, which covers its own bolts, since their damage
        // source names the turret as owner.
        if (source.getEntity() == this) {
            return false;
        }
        return super.hurtServer(serverWorld, source, amount);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand calls pass, so one click is handled only once.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.getItemInHand(hand);
        boolean client = this.level().isClientSide();
        // Shift-clicking with an empty hand packs the turret into an item carrying its custom
        // name, health and fire cooldown. The item goes into the inventory, or is dropped when the
        // inventory is full, and then the entity is removed.
        if (player.isShiftKeyDown() && held.isEmpty()) {
            if (!client) {
                ItemStack item = new ItemStack(ModPets.X_BOW);
                if (this.hasCustomName()) {
                    item.set(DataComponents.CUSTOM_NAME, this.getCustomName());
                }

                CompoundTag data = new CompoundTag();
                data.putString("id", "chroma:x_bow");
                data.putFloat("Health", this.getHealth());
                data.putInt("FireCooldown", this.fireCooldown);
                item.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), data));
                if (!player.getInventory().add(item)) {
                    player.drop(item, false);
                }

                this.level().playSound(null, this.blockPosition(), ModSounds.ENTITY_X_BOW_TAKEN_WITH, SoundSource.NEUTRAL, 1.0F, 1.0F);
                this.level().broadcastEntityEvent(this, (byte) 60);
                this.discard();
            }
            // Both sides report success, but only the server creates the item and removes the
            // entity.
            return InteractionResult.SUCCESS;
        }

        // An arrow heals 8 points only when the turret is damaged; the arrow is consumed unless
        // the player is in instant-build mode.
        if (held.is(Items.ARROW) && this.getHealth() < this.getMaxHealth()) {
            if (!client) {
                this.heal(8.0F);
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                this.level().broadcastEntityEvent(this, (byte) 18);
            }
            return InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("FireCooldown", this.fireCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as 0 and negative values are clamped to 0.
        this.fireCooldown = Math.max(0, input.getIntOr("FireCooldown", 0));
    }
}
