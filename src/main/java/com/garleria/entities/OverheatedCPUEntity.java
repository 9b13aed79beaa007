/*
 * A boss monster whose behaviour runs only on the server and is driven by tick(). Each tick it
 * does four things: counts down cooldowns, strips fire resistance from nearby players after a
 * grace period, refreshes a boss bar coloured by phase, and advances whichever attack is running
 * through that attack's tick method. DirectorGoal picks the next attack only while none is running
 * and no stun is counting down, using the health fraction and random rolls. beginAttack starts an
 * attack by setting its cooldown, a synced one-shot animation and any cached target position;
 * every attack tick method ends by calling resetAttack. hurtServer filters damage types, drains
 * the thermal shield and scales fire damage.
 */
package com.garleria.entities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Only the two entity-data accessors below reach clients through entity data, and the boss bar
 * reaches them through its own event. Every other field is server state read and written from
 * tick(), DirectorGoal and hurtServer.
 */
public class OverheatedCPUEntity extends Monster {
    // ------------------------------
    // Stable anim sync (client-visible)
    // ------------------------------
    private static final EntityDataAccessor<Integer> ANIM_STATE = SynchedEntityData.defineId(OverheatedCPUEntity.class, EntityDataSerializers.INT);
    /**
     * Remaining ticks of the current one-shot animation; 0 means no one-shot is playing and the
     * state may be switched between NONE and MOVE.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME  = SynchedEntityData.defineId(OverheatedCPUEntity.class, EntityDataSerializers.INT);

    /**
     * Several of these lengths also decide when an attack ends. tickFlameRing, tickBeam,
     * tickBlueBurst, tickLavaRain, tickBlazeCall and tickShieldCast all stop once attackTicks
     * reaches their ANIM_* value, so changing one changes the attack's length too.
     */
    private static final int ANIM_RING_TICKS = 50;
    private static final int ANIM_BEAM_TICKS = 100;
    private static final int ANIM_PUNCH_TICKS = 12;
    private static final int ANIM_OVERCLOCK_TICKS = 60;
    private static final int ANIM_BLUE_BURST_TICKS = 40;
    private static final int ANIM_LAVA_RAIN_TICKS = 60;
    private static final int ANIM_BLAZE_CALL_TICKS = 20;
    private static final int ANIM_PURGE_FIRE_TICKS = 20;
    private static final int ANIM_SHIELD_ON_TICKS = 15;
    private static final int ANIM_FIREBALL_RAIN_TICKS = 60;
    private static final int ANIM_IGNITE_FIELD_TICKS = 30;
    private static final int ANIM_STAGGER_TICKS = 20;

    /**
     * The numeric ids are what is stored in ANIM_STATE; they must stay unique because fromId
     * returns the first match.
     */
    public enum Anim {
        NONE(0), MOVE(1), RING(2), BEAM(3), PUNCH(4), OVERCLOCK(5),
        BLUE_BURST(6), LAVA_RAIN(7), BLAZE_CALL(8), PURGE_FIRE(9),
        SHIELD_ON(10), FIREBALL_RAIN(11), IGNITE_FIELD(12), STAGGER(13);

        public final int id;
        Anim(int id) { this.id = id; }
        /**
         * Linear search over the values; any id with no match (for example a stale or out-of-range
         * value) falls back to NONE rather than throwing.
         */
        public static Anim fromId(int id) {
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    /**
     * Decodes the synced int on each call, so client and server read the same state without any
     * local cache.
     */
    public Anim getAnimState() { return Anim.fromId(this.entityData.get(ANIM_STATE)); }
    public int getAnimTime() { return this.entityData.get(ANIM_TIME); }

    private void setAnimState(Anim a) { this.entityData.set(ANIM_STATE, a.id); }
    private void setAnimTime(int t) { this.entityData.set(ANIM_TIME, t); }

    /**
     * Sets state and timer together, so the countdown in tickOneShotTimer starts from the full
     * length on the next tick that runs it.
     */
    private void startOneShot(Anim a, int ticks) {
        setAnimState(a);
        setAnimTime(ticks);
    }

    /**
     * Counts ANIM_TIME down by one per server tick and clears the state on the last tick. For
     * example, PUNCH started with 12 reads 12, 11, … 1; the call that reads 1 stores 0 and sets
     * NONE in the same step. Because the check is t <= 1, a timer already at 0 also forces NONE
     * every tick unless the state is MOVE. updateVanillaAnimStateServer runs later in the same
     * tick and may set MOVE again.
     */
    private void tickOneShotTimer() {
        int t = getAnimTime();
        if (t > 0) setAnimTime(t - 1);
        // When finished, clear to NONE unless we're in MOVE
        if (t <= 1 && getAnimState() != Anim.MOVE) {
            setAnimState(Anim.NONE);
        }
    }
    // Config
    public static final int MAX_HP = 700;
    /**
     * Base movement attribute; navigation calls in this class multiply it by their speed factor
     * (1.1 to 1.25).
     */
    private static final double MOVE_SPEED = 0.28;
    /**
     * Registered as the attack-damage attribute. tickPunch passes its own literal 18.0 instead of
     * reading this value.
     */
    private static final double MELEE_DAMAGE = 18.0;
    /**
     * A knockback resistance of 0.9 cancels most knockback from hits.
     */
    private static final double KNOCKBACK_RES = 0.9;
    // Cooldowns (ticks)
    private static final int CD_FLAMERING = 160;
    /**
     * Cooldowns are in game ticks (20 per second) and are set in beginAttack when an attack
     * starts, not when it ends. The beam's 200 ticks therefore includes its own 100-tick run.
     */
    private static final int CD_BEAM = 200;
    private static final int CD_PUNCH = 40;
    private static final int CD_OVERCLOCK = 280;
    private static final int CD_BLUE_BURST = 200;
    private static final int CD_LAVA_RAIN = 320;
    private static final int CD_BLAZE_CALL = 440;
    private static final int CD_PURGE_FIRE = 160;
    private static final int CD_FIREBALL_RAIN = 360;
    private static final int CD_IGNITE_FIELD = 280;
    // Attack durations/params
    private static final int LAVA_RAIN_DURATION = 60;
    /**
     * Of these durations, tickPurgeFire reads PURGE_FIRE_DURATION, tickFireballRain reads
     * FIREBALL_RAIN_DURATION and tickIgniteField reads IGNITE_DURATION. The other attacks end on
     * their ANIM_* lengths.
     */
    private static final int BLUE_BURST_DURATION = 40;
    private static final int PURGE_FIRE_DURATION = 20;
    private static final int FIREBALL_RAIN_DURATION = 60;
    private static final int IGNITE_DURATION = 30;
    /**
     * tickBlazeCall only summons enough blazes to bring the living count inside the scan box up to
     * this cap.
     */
    private static final int MAX_BLAZES_NEAR = 3;
    private static final double BLAZE_SCAN_RADIUS = 24.0;
    /**
     * The blue burst damages on every 10th tick up to tick 40, so one target in the cone can take
     * up to four hits of 7.
     */
    private static final float BLUE_BURST_DMG = 7.0f;
    private static final float LAVA_RAIN_DMG = 5.0f;
    private static final int BEAM_DURATION = 100;
    /**
     * Applied once per 20-tick pulse rather than per tick, so a full 100-tick beam delivers five
     * pulses of 5 damage.
     */
    private static final float BEAM_DPS = 5.0f;
    private static final double BEAM_RANGE = 24.0;
    /**
     * A blocked beam pulse reflects 2% of max health back to the boss: 700 × 0.02 = 14 damage per
     * pulse.
     */
    private static final float BEAM_REFLECT_FRACTION = 0.02f;
    /**
     * There are 36 particle points around the ring, one every 10 degrees.
     */
    private static final int RING_STEPS = 36;
    private static final double RING_MAX_RADIUS = 8.0;
    private static final float RING_DAMAGE = 3.0f;
    /**
     * The overclock detonates on tick 60 unless it is parried. The parry window is ticks 40 to 55
     * inclusive, which is 16 ticks.
     */
    private static final int OC_WINDUP = 60;
    private static final int OC_PARRY_START = 40;
    private static final int OC_PARRY_END = 55;
    /**
     * This damage goes through this entity's own hurtServer with a generic source. That source
     * carries no player, so the over-30 reflection branch there does not trigger.
     */
    private static final float OC_REFLECT_DAMAGE = 1000.0f;
    /**
     * After a parry, attackTicks is set to -80. tick() counts it back up while IDLE, and
     * DirectorGoal refuses to act while it is negative, which gives 80 ticks without attacks.
     */
    private static final int OC_STUN = 80;
    /**
     * Phase 2 starts at or below 70% health (490 of 700), phase 3 at or below 45% (315); see
     * getPhaseIndex.
     */
    private static final float PHASE2_THRESHOLD = 0.70f;
    private static final float PHASE3_THRESHOLD = 0.45f;
    private static final int CD_SHIELD = 400;
    /**
     * This many points of qualifying melee damage break the shield early in hurtServer.
     */
    private static final float SHIELD_POINTS_TOTAL = 60.0f;
    /**
     * thermalShieldTicks only advances on even globalTick values, so 300 counts last about 600
     * game ticks.
     */
    private static final int SHIELD_MAX_DURATION = 300;
    /**
     * 16 is 4 blocks squared. The distance is measured to the current target, not to whoever dealt
     * the hit.
     */
    private static final double SHIELD_MEELE_RANGE_SQR = 16.0;
    /**
     * While this lockout runs, DirectorGoal only uses the beam or walks toward the target.
     */
    private static final int SHIELD_LOCKOUT_AFTER_BREAK = 240;
    /**
     * Shield state is set in beginAttack(THERMAL_SHIELD) and cleared only by breakShield.
     */
    private boolean thermalShieldActive = false;
    private float thermalShieldPoints = 0.0f;
    private int thermalShieldTicks = 0;
    private int shieldLockoutTicks = 0;
    // Teleport / fire
    private static final int TP_MIN_COOLDOWN = 140;
    /**
     * The teleport cooldown after a success is chosen uniformly in 140 to 240 ticks inclusive.
     */
    private static final int TP_MAX_COOLDOWN = 240;
    /**
     * Teleport destinations are picked on a ring 8 to 12 blocks from the current position.
     */
    private static final double TP_MIN_DIST = 8.0;
    private static final double TP_MAX_DIST = 12.0;
    /**
     * The fire blocks of each teleport shell are removed 30 ticks after placement by
     * cleanupTempFire.
     */
    private static final int FIRE_SHELL_TICKS = 30;
    /**
     * The teleport cooldown counts down every tick. A teleport is only rolled when it is 0 and no
     * attack is running.
     */
    private int tpCooldown = 0;
    /**
     * Maps a placed fire block's position to the tickCount at which it expires. Keys are made
     * immutable before insertion so they stay valid as map keys.
     */
    private final Map<BlockPos, Integer> tempFire = new HashMap<>();
    // Cooldowns
    private int cdFlameRing, cdBeam, cdPunch, cdOverclock, cdBlueBurst, cdLavaRain, cdBlazeCall, cdPurgeFire, cdShield, cdFireballRain, cdIgniteField;
    // State
    private Attack currentAttack = Attack.IDLE;
    /**
     * Counts up from 0 while an attack runs. A negative value while IDLE is the post-parry stun
     * countdown.
     */
    private int attackTicks;
    private int globalTick;
    /**
     * A snapshot of the target's position, so area attacks land where the target stood when the
     * attack began rather than following it.
     */
    private Vec3 cachedTargetPos;
    /**
     * Counts volleys already fired by multi-volley attacks: lava rain stops at 6, ignite field at
     * 3.
     */
    private int auxCounter;
    private int hudTick;
    /**
     * Starts at 1 so that the first change into phase 2 or 3 plays the transition effect once.
     */
    private int lastPhase = 1;
    public OverheatedCPUEntity(EntityType<? extends Monster> t, Level w) {
        super(t, w);
        // Experience dropped on death.
        this.xpReward = 250;
    }

    /**
     * Registers both synced values with defaults NONE and 0, so clients start in the idle
     * animation.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
    }
    /**
     * A fresh random UUID is used per entity instance. The yellow colour set here is overwritten
     * on the first updateBossBar call.
     */
    private final ServerBossEvent bossBar =
            new ServerBossEvent(
                    UUID.randomUUID(),
                    Component.literal("Overheated CPU"),
                    BossEvent.BossBarColor.YELLOW,
                    BossEvent.BossBarOverlay.PROGRESS
            );

    /**
     * The bar is shown to exactly the players currently tracking this entity; the add and remove
     * calls mirror the start and stop of tracking.
     */
    @Override public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossBar.addPlayer(player);
    }

    @Override public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    /**
     * Clears the bar's viewers when the entity is removed.
     */
    @Override public void onClientRemoval() {
        super.onClientRemoval();
        this.bossBar.removeAllPlayers();
    }

    /**
     * Rebuilds the bar's name, progress and colour every server tick from current health. For
     * example, 400/700 ≈ 0.571 is phase 2: the text reads "PHASE II" in gold and the bar is
     * yellow. Text and bar colours differ on purpose in the mapping: phase 1 has yellow text on a
     * green bar, and phase 3 is red on red.
     */
    private void updateBossBar() {
        float hp = this.getHealth();
        float max = this.getMaxHealth();
        // Clamped to the 0..1 range the bar progress accepts, even if health briefly exceeds max
        // or goes negative.
        float frac = Math.max(0f, Math.min(1f, hp / max));

        int phaseIdx = getPhaseIndex(frac);

        Component name = Component.literal("Overheated CPU  ")
                .append(
                        Component.literal(
                                phaseIdx == 1 ? "PHASE I" : phaseIdx == 2 ? "PHASE II" : "PHASE III"
                        ).withStyle(
                                phaseIdx == 1 ? ChatFormatting.YELLOW :
                                        phaseIdx == 2 ? ChatFormatting.GOLD : ChatFormatting.RED
                        )
                );
        this.bossBar.setName(name);
        this.bossBar.setProgress(frac);

        // color by phase
        BossEvent.BossBarColor color =
                (phaseIdx == 1) ? BossEvent.BossBarColor.GREEN :
                        (phaseIdx == 2) ? BossEvent.BossBarColor.YELLOW :
                                BossEvent.BossBarColor.RED;
        this.bossBar.setColor(color);
    }

    /**
     * A step height of 1.1 lets the boss walk up full one-block ledges without jumping.
     */
    @Override public float maxUpStep() { return 1.1f; }
    @Override public boolean fireImmune() { return true; }
    /**
     * Base attribute set for this entity type. It combines the config constants with a 40-block
     * follow range, armor 12 and armor toughness 8.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HP)
                .add(Attributes.MOVEMENT_SPEED, MOVE_SPEED)
                .add(Attributes.ATTACK_DAMAGE, MELEE_DAMAGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RES)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 12.0).add(Attributes.ARMOR_TOUGHNESS, 8.0);
    }

    /**
     * DirectorGoal has priority 0 and holds the MOVE and LOOK flags. Strolling and looking at
     * players are registered at lower priorities (8 and 9).
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new DirectorGoal());
        goalSelector.addGoal(8, new net.minecraft.world.entity.ai.goal.RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(9, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, Player.class, 16f));
    }
    /**
     * Per-player countdown, keyed by UUID, of how many more ticks fire resistance is tolerated
     * near the boss.
     */
    private final Map<UUID, Integer> frGrace = new HashMap<>();
    /**
     * 100 ticks is about five seconds of fire resistance before it is stripped.
     */
    private static final int FIRE_RES_GRACE_TICKS = 100;

    /**
     * Runs every server tick. Decrementing happens before new entries are added, so a player first
     * seen with the effect gets 100 and loses it 100 ticks later when the entry reaches 0.
     * Removing the entry whenever the effect is absent means the grace starts over if the effect
     * is reapplied.
     */
    private void enforceFireResGrace(ServerLevel sw) {
        // decrement timers
        frGrace.replaceAll((id, ticks) -> ticks - 1);

        // find players with the fire resistance effect
        List<ServerPlayer> players = sw.players();
        // Only players in this level's list are visited. Entries of dead players or players who
        // left keep decreasing and are removed by the sweep at the end.
        for (ServerPlayer sp : players) {
            if (!sp.isAlive()) continue;
            // skip far players and forget their timers
            if (sp.distanceToSqr(this) > 48 * 48) {
                // 48 blocks; compared squared (2304) to avoid a square root.
                frGrace.remove(sp.getUUID());
                continue;
            }

            UUID id = sp.getUUID();
            if (sp.hasEffect(MobEffects.FIRE_RESISTANCE)) {
                // putIfAbsent keeps the running countdown instead of resetting it on every tick
                // the effect is present.
                frGrace.putIfAbsent(id, FIRE_RES_GRACE_TICKS);
                int left = frGrace.get(id);
                // A visited player is removed as soon as the count reaches 0, so only unvisited
                // entries ever go negative.
                if (left <= 0) {
                    // remove the effect & VFX
                    sp.removeEffect(MobEffects.FIRE_RESISTANCE);
                    sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, sp.getX(), sp.getY() + 1.2, sp.getZ(), 16, .5,.4,.5, 0.02);
                    sw.sendParticles(ParticleTypes.SMOKE,        sp.getX(), sp.getY() + 1.0, sp.getZ(), 8, .3,.2,.3, 0.01);
                    sp.playSound(SoundEvents.BLAZE_HURT, 0.8f, 1.6f);
                    // Clearing the entry lets the grace start again at 100 if the player drinks
                    // another potion.
                    frGrace.remove(id);
                }
            } else {
                // No effect means no countdown to keep.
                frGrace.remove(id);
            }
        }
        // cleanup stale entries for players not nearby anymore
        frGrace.entrySet().removeIf(e -> e.getValue() <= -40);
    }
    /**
     * Switches only between NONE and MOVE, and only when the current state is MOVE or the one-shot
     * timer has run out. A running attack animation is therefore never cut short by walking.
     */
    private void updateVanillaAnimStateServer() {
        // ONLY toggle NONE <-> MOVE here; do NOT override one-shots.
        if (getAnimState() == Anim.MOVE || getAnimTime() <= 0) {
            double v2 = this.getDeltaMovement().horizontalDistanceSqr();
            // 0.0025 is a squared horizontal speed, which is 0.05 blocks per tick.
            if (v2 > 0.0025) {
                setAnimState(Anim.MOVE);
                setAnimTime(0);
            } else {
                setAnimState(Anim.NONE);
                setAnimTime(0);
            }
        }
    }
    /**
     * All logic is server-side. The order below matters: the animation timer is decremented before
     * attacks run, cooldowns reach 0 before the next DirectorGoal decision, and the move-animation
     * toggle runs last so it sees the one-shot timer after any attack changed it.
     */
    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        final ServerLevel sw = (ServerLevel) level();
        globalTick++;
        tickOneShotTimer();
        enforceFireResGrace(sw);
        // Creative and spectator players are dropped as targets; DirectorGoal applies the same
        // filter when choosing a new target.
        if (this.getTarget() instanceof Player tp && (tp.isCreative() || tp.isSpectator())) {
            this.setTarget(null);
        }
        // Phase change detection
        int nowPhase = getPhaseIndex(getHealth() / getMaxHealth());
        // Fires once per phase change in either direction; a drop into phase 2 uses a higher pitch
        // than any other change.
        if (nowPhase != lastPhase) {
            lastPhase = nowPhase;
            // quick transition VFX/SFX
            float pitch = (nowPhase == 2 ? 1.15f : 0.9f);
            playSound(SoundEvents.WITHER_SPAWN, 1.0f, pitch);
            // light pulse ring on phase change
            for (int i = 0; i < 40; i++) {
                // 40 sparks every 9 degrees on a circle of radius 1.2 at chest height.
                double ang = (i / 40.0) * Math.PI * 2.0;
                double r = 1.2;
                sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX()+Math.cos(ang)*r, getY()+1.2, getZ()+Math.sin(ang)*r, 1, 0.05,0.05,0.05, 0.01);
            }
        }
        // Idle HUD flicker
        if (globalTick % 8 == 0) {
            // Ambient flames and a crackle sound every 8 ticks, whether or not an attack is
            // running.
            sw.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.4, getZ(), 2, 0.2, 0.2, 0.2, 0.0);
            sw.sendParticles(ParticleTypes.SMALL_FLAME, getX(), getY() + 1.2, getZ(), 4, 0.2, 0.05, 0.2, 0.01);
            playSound(SoundEvents.FURNACE_FIRE_CRACKLE, 0.2f, 1.5f + this.random.nextFloat()*0.2f);
        }
        updateBossBar();
        // The shield is drawn, aged and checked for expiry only on even ticks.
        if (this.thermalShieldActive) {
            if (globalTick % 2 == 0) {
                // The ring radius breathes between 0.75 and 1.25 blocks, and the ring rotates by
                // 0.06 radians per tick.
                double r = 1.0 + Math.sin(globalTick * 0.2) * 0.25;
                for (int i = 0; i < 32; i++) {
                    double t  = (i / 32.0) * Math.PI * 2.0 + (globalTick * 0.06);
                    double x  = this.getX() + Math.cos(t) * r;
                    double z  = this.getZ() + Math.sin(t) * r;
                    double y  = this.getY() + 1.0 + Math.sin(t * 2.0 + globalTick * 0.1) * 0.3;
                    sw.sendParticles(ParticleTypes.SMALL_FLAME, x, y, z, 1, 0.02, 0.02, 0.02, 0.0);
                    sw.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y + 0.06, z, 0, 0, 0, 0, 0.0);
                }
                if (globalTick % 20 == 0) this.playSound(SoundEvents.BEACON_AMBIENT, 0.4f, 1.5f);
                // shield ticks only advance on even ticks
                this.thermalShieldTicks++;
                // The shield ends either on timeout (more than 300 even-tick counts) or when
                // hurtServer has drained its points. breakShield ignores repeat calls.
                if (thermalShieldTicks > SHIELD_MAX_DURATION || this.thermalShieldPoints <= 0) {
                    breakShield(sw);
                }
            }
        }
        // The lockout counts down every tick, independently of the shield animation.
        if (this.shieldLockoutTicks > 0) {
            this.shieldLockoutTicks--;
        }
        // Cooldowns
        if (cdFlameRing > 0) cdFlameRing--;
        // Each cooldown stops at 0, which is the value DirectorGoal checks for "ready".
        if (cdBeam > 0) cdBeam--;
        if (cdPunch > 0) cdPunch--;
        if (cdOverclock > 0) cdOverclock--;
        if (cdBlueBurst > 0) cdBlueBurst--;
        if (cdLavaRain > 0) cdLavaRain--;
        if (cdBlazeCall > 0) cdBlazeCall--;
        if (cdPurgeFire > 0) cdPurgeFire--;
        if (cdShield > 0) cdShield--;
        if (cdFireballRain > 0) cdFireballRain--;
        if (cdIgniteField > 0) cdIgniteField--;
        if (tpCooldown > 0) tpCooldown--;
        // Post-parry stun recovery: a negative attackTicks climbs back toward 0 only while IDLE.
        if (currentAttack == Attack.IDLE && attackTicks < 0) attackTicks++;
        // Expired teleport fire is cleaned up every tick, even while an attack runs.
        cleanupTempFire(sw);
        // Teleport
        if (currentAttack == Attack.IDLE && tpCooldown == 0 && this.random.nextInt(140) == 0) {
            // A 1-in-140 roll per eligible tick, so teleports happen on average about 7 seconds
            // after the cooldown expires, and only between attacks.
            tryTeleportWithFire(sw);
        }
        // Attack state machine
        if (currentAttack != Attack.IDLE) {
            // The increment happens before dispatch, so the first tick of each attack sees
            // attackTicks == 1. The one-time sounds and setup in the tick methods key on that
            // value.
            attackTicks++;
            switch (currentAttack) {
                case FLAME_RING   -> tickFlameRing(sw);
                case THERMAL_BEAM -> tickBeam(sw);
                case CORE_PUNCH   -> tickPunch(sw);
                case THERMAL_OVERCLOCK -> tickOverclock(sw);
                case BLUE_BURST   -> tickBlueBurst(sw);
                case LAVA_RAIN    -> tickLavaRain(sw);
                case BLAZE_CALL   -> tickBlazeCall(sw);
                case PURGE_FIRE   -> tickPurgeFire(sw);
                case THERMAL_SHIELD -> tickShieldCast(sw);
                case FIREBALL_RAIN -> tickFireballRain(sw);
                case IGNITE_FIELD -> tickIgniteField(sw);
                default -> {}
            }
        }
        // Runs last so that movement this tick decides MOVE versus NONE.
        updateVanillaAnimStateServer();
    }

    /**
     * Starts an attack and sets its cooldown at once, so the cooldown runs in parallel with the
     * attack. Clearing auxCounter and cachedTargetPos first prevents values left over from the
     * previous attack from leaking in.
     */
    private void beginAttack(Attack next) {
        currentAttack = next; attackTicks = 0; auxCounter = 0; cachedTargetPos = null;
        // cooldown by type
        switch (next) {
            case FLAME_RING   -> cdFlameRing = CD_FLAMERING;
            case THERMAL_BEAM -> cdBeam = CD_BEAM;
            case CORE_PUNCH   -> cdPunch = CD_PUNCH;
            case THERMAL_OVERCLOCK -> cdOverclock = CD_OVERCLOCK;
            case BLUE_BURST   -> cdBlueBurst = CD_BLUE_BURST;
            case LAVA_RAIN    -> cdLavaRain = CD_LAVA_RAIN;
            case BLAZE_CALL   -> cdBlazeCall = CD_BLAZE_CALL;
            case PURGE_FIRE   -> cdPurgeFire = CD_PURGE_FIRE;
            case THERMAL_SHIELD -> cdShield = CD_SHIELD;
            case FIREBALL_RAIN -> cdFireballRain = CD_FIREBALL_RAIN;
            case IGNITE_FIELD -> cdIgniteField = CD_IGNITE_FIELD;
            default -> {}
        }
        // Server sync for animations
        switch (next) {
            // Each attack starts one matching one-shot animation; the CORE_PUNCH animation lasts
            // 12 ticks, for example.
            case FLAME_RING   -> startOneShot(Anim.RING, ANIM_RING_TICKS);
            case THERMAL_BEAM -> startOneShot(Anim.BEAM, ANIM_BEAM_TICKS);
            case CORE_PUNCH   -> startOneShot(Anim.PUNCH, ANIM_PUNCH_TICKS);
            case THERMAL_OVERCLOCK -> startOneShot(Anim.OVERCLOCK, ANIM_OVERCLOCK_TICKS);
            case BLUE_BURST   -> startOneShot(Anim.BLUE_BURST, ANIM_BLUE_BURST_TICKS);
            case LAVA_RAIN    -> startOneShot(Anim.LAVA_RAIN, ANIM_LAVA_RAIN_TICKS);
            case BLAZE_CALL   -> startOneShot(Anim.BLAZE_CALL, ANIM_BLAZE_CALL_TICKS);
            case PURGE_FIRE   -> startOneShot(Anim.PURGE_FIRE, ANIM_PURGE_FIRE_TICKS);
            case THERMAL_SHIELD -> startOneShot(Anim.SHIELD_ON, ANIM_SHIELD_ON_TICKS);
            case FIREBALL_RAIN -> startOneShot(Anim.FIREBALL_RAIN, ANIM_FIREBALL_RAIN_TICKS);
            case IGNITE_FIELD -> startOneShot(Anim.IGNITE_FIELD, ANIM_IGNITE_FIELD_TICKS);
            default -> {}
        }
        // Caches for spawns / strikes
        if (next == Attack.LAVA_RAIN || next == Attack.BLAZE_CALL || next == Attack.PURGE_FIRE || next == Attack.FIREBALL_RAIN || next == Attack.IGNITE_FIELD) {
            // Only the area attacks cache a position. If there is no target, the cache stays null
            // and the tick methods fall back to the current target or the boss's own position.
            LivingEntity t = getTarget();
            if (t != null) cachedTargetPos = t.position();
        }
        // The shield becomes active at the start of the cast; tickShieldCast only plays its
        // effects.
        if (next == Attack.THERMAL_SHIELD) {
            this.thermalShieldActive = true;
            this.thermalShieldPoints = SHIELD_POINTS_TOTAL;
            this.thermalShieldTicks = 0;
            this.playSound(SoundEvents.ARMOR_EQUIP_CHAIN.value(), 1.2f, 0.7f);
        }
    }
    /**
     * Leaves cooldowns and the animation timer alone, so an animation can keep playing after its
     * attack has ended.
     */
    private void resetAttack() { currentAttack = Attack.IDLE; attackTicks = 0; cachedTargetPos = null; auxCounter = 0; }

    /**
     * Surrounds the departure point with fire, then tries up to 12 random points on the 8 to 12
     * block ring. A point is accepted when findStandY finds a floor within 5 blocks of the current
     * feet height and the hitbox fits there. On success it leaves fire at the arrival point too.
     * If all tries fail, it waits only 60 ticks before the next attempt instead of the full random
     * cooldown.
     */
    private void tryTeleportWithFire(ServerLevel sw) {
        spawnFireSphere(sw, this.blockPosition());
        int tries = 0;
        while (tries++ < 12) {
            double dist = TP_MIN_DIST + this.random.nextDouble() * (TP_MAX_DIST - TP_MIN_DIST);
            double ang = this.random.nextDouble() * Math.PI * 2;
            double nx = this.getX() + Math.cos(ang) * dist;
            double nz = this.getZ() + Math.sin(ang) * dist;
            int baseY = this.getBlockY();
            // A null result means no standing spot was found at that column within ±5 blocks.
            Integer ny = findStandY(sw, Mth.floor(nx), baseY, Mth.floor(nz), 5);
            if (ny == null) continue;
            if (!hasClearance(sw, nx, ny, nz)) continue;
            // Navigation is stopped so the old path is not followed from the new position.
            this.getNavigation().stop();
            this.snapTo(nx, ny, nz);
            spawnFireSphere(sw, this.blockPosition());
            // nextInt(101) yields 0..100, so the cooldown is 140..240 ticks.
            this.tpCooldown = TP_MIN_COOLDOWN + this.random.nextInt(TP_MAX_COOLDOWN - TP_MIN_COOLDOWN + 1);
            this.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.0f, 0.8f + this.random.nextFloat()*0.4f);
            return;
        }
        this.tpCooldown = 60;
    }
    /**
     * Searches outward from y0, testing the lower candidate before the upper one at each distance
     * (dy = 0 tests y0 twice). It returns the first feet height that has a solid block directly
     * below and room for the hitbox, or null.
     */
    private Integer findStandY(ServerLevel sw, int x, int y0, int z, int dyRange) {
        for (int dy = 0; dy <= dyRange; dy++) {
            int yDown = y0 - dy;
            if (isSolid(sw, x, yDown - 1, z) && isAirColumnForHitbox(sw, x, yDown, z)) return yDown;
            int yUp = y0 + dy;
            if (isSolid(sw, x, yUp - 1, z) && isAirColumnForHitbox(sw, x, yUp, z)) return yUp;
        }
        return null;
    }
    /**
     * Solid means non-air with a non-empty collision shape, so passable blocks such as plants or
     * fire do not count as floor.
     */
    private boolean isSolid(ServerLevel sw, int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        BlockState st = sw.getBlockState(p);
        return !st.isAir() && !st.getCollisionShape(sw, p).isEmpty();
    }
    /**
     * Checks every block column the hitbox would overlap, from feet height up to floor(y + height)
     * inclusive. Bounds are taken around the integer x and z given. For example, with width 1.0 at
     * x = 10 this covers columns 9 and 10. Any unloaded chunk counts as blocked, so the search
     * never places the boss where blocks cannot be read.
     */
    private boolean isAirColumnForHitbox(ServerLevel sw, int x, int y, int z) {
        double w = this.getBbWidth(); double h = this.getBbHeight();
        int minX = Mth.floor(x - w/2), maxX = Mth.floor(x + w/2);
        int minZ = Mth.floor(z - w/2), maxZ = Mth.floor(z + w/2);
        int maxY = Mth.floor(y + h);
        for (int ix = minX; ix <= maxX; ix++) for (int iz = minZ; iz <= maxZ; iz++) for (int iy = y; iy <= maxY; iy++) {
            final BlockPos bp = new BlockPos(ix, iy, iz);
            if (!sw.hasChunkAt(bp)) return false;
            BlockState st = sw.getBlockState(bp);
            if (!st.isAir() && !st.getCollisionShape(sw, bp).isEmpty()) return false;
        }
        return true;
    }
    /**
     * Draws a hollow shell about 0.8 blocks outside the hitbox, keeping cells whose distance from
     * the centre lies within r ± 0.4. For example, with width 1.0, r = 1.3 and ri = 2, so cells
     * between 0.9 and 1.7 blocks away are used. The +1 on y centres the shell one block above the
     * feet block. Fire is only placed in empty cells with something below; particles are sent for
     * every shell cell.
     */
    private void spawnFireSphere(ServerLevel sw, BlockPos center) {
        double halfW = getBbWidth() * 0.5; double r = halfW + 0.8; int ri = Mth.floor(r + 1.0);
        for (int dx = -ri; dx <= ri; dx++) for (int dy = -ri; dy <= ri; dy++) for (int dz = -ri; dz <= ri; dz++) {
            double d = Math.sqrt(dx*dx + dy*dy + dz*dz);
            if (d < r - 0.4 || d > r + 0.4) continue;
            BlockPos p = center.offset(dx, dy + 1, dz);
            if (!sw.hasChunkAt(p)) continue;
            if (sw.isEmptyBlock(p)) {
                BlockPos below = p.below();
                if (!sw.isEmptyBlock(below)) {
                    sw.setBlock(p, Blocks.FIRE.defaultBlockState(), 3);
                    // Expiry is stored as an absolute tickCount so cleanupTempFire can compare it
                    // directly.
                    tempFire.put(p.immutable(), this.tickCount + FIRE_SHELL_TICKS);
                }
            }
            sw.sendParticles(ParticleTypes.FLAME, p.getX()+0.5, p.getY()+0.5, p.getZ()+0.5, 1, 0.15,0.15,0.15, 0.01);
        }
    }
    /**
     * Removes entries whose expiry has passed. A block is only turned back to air if it is still
     * fire, so blocks changed in the meantime are left alone.
     */
    private void cleanupTempFire(ServerLevel sw) {
        if (tempFire.isEmpty()) return;
        var now = this.tickCount;
        tempFire.entrySet().removeIf(e -> {
            if (e.getValue() <= now) {
                BlockPos p = e.getKey();
                if (sw.getBlockState(p).is(Blocks.FIRE)) sw.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                return true;
            } return false;
        });
    }
    /**
     * Floors the coordinates and reuses the hitbox column check at the landing point.
     */
    private boolean hasClearance(ServerLevel sw, double x, double y, double z) { return isAirColumnForHitbox(sw, Mth.floor(x), Mth.floor(y), Mth.floor(z)); }

    /**
     * The ring grows linearly to 8 blocks over 40 ticks; at tick 20 its radius is 4. It then holds
     * until tick 50. Every 5 ticks, living entities whose distance from the boss is within 0.8 of
     * the current radius take 3 fire damage and burn for 3 seconds, so standing inside or outside
     * the band avoids it.
     */
    private void tickFlameRing(ServerLevel sw) {
        double progress = Math.min(1.0, attackTicks / 40.0);
        double radius = RING_MAX_RADIUS * progress;
        for (int i = 0; i < RING_STEPS; i++) {
            double ang = (Math.PI * 2) * (i / (double) RING_STEPS);
            Vec3 p = new Vec3(getX() + Math.cos(ang) * radius, getY() + 0.05, getZ() + Math.sin(ang) * radius);
            sw.sendParticles(ParticleTypes.LAVA, p.x, p.y, p.z, 1, 0.02, 0.0, 0.02, 0.0);
            sw.sendParticles(ParticleTypes.FLAME, p.x, p.y + 0.1, p.z, 0, 0,0,0, 0.0);
        }
        if (attackTicks % 10 == 0) this.playSound(SoundEvents.LAVA_POP, 0.7f, 1.2f + this.random.nextFloat() * 0.4f);
        if (attackTicks % 5 == 0) {
            // The box is inflated by 9 around the boss's block so it covers the full 8-block
            // radius plus the band.
            List<LivingEntity> hit = sw.getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(this.blockPosition()).inflate(9.0), e -> e != this && e.isAlive());
            for (LivingEntity e : hit) {
                double dist = e.distanceToSqr(this); double delta = Math.abs(Math.sqrt(dist) - radius);
                if (delta < 0.8) { e.hurtServer(sw, sw.damageSources().inFire(), RING_DAMAGE); e.igniteForSeconds(3); }
            }
        }
        // The attack ends on the animation length of 50 ticks.
        if (attackTicks >= ANIM_RING_TICKS) { resetAttack(); }
    }

    /**
     * A 100-tick channel that aborts as soon as the target is lost, dies or goes beyond 24 blocks.
     * Particles are drawn every tick, but damage is applied only on every 20th tick: ticks 20, 40,
     * 60, 80 and 100.
     */
    private void tickBeam(ServerLevel sw) {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || distanceToSqr(target) > BEAM_RANGE*BEAM_RANGE) { resetAttack(); return; }
        if (attackTicks == 1) playSound(SoundEvents.BEACON_ACTIVATE, 0.9f, 0.5f);
        getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
        // The beam runs from 1.4 blocks above the boss's feet to the target's eyes. The length is
        // kept at least 0.01 so normalizing and dividing stay finite.
        Vec3 from = this.position().add(0, 1.4, 0); Vec3 to = target.getEyePosition(); Vec3 dir = to.subtract(from); double len = Math.max(0.01, dir.length());
        Vec3 step = dir.normalize().scale(0.5); Vec3 cur = from;
        // One particle point every 0.5 blocks; a 10-block beam draws 20 points.
        for (int i = 0; i < (int) (len / 0.5); i++) { sw.sendParticles(ParticleTypes.SMALL_FLAME, cur.x, cur.y, cur.z, 2, .02,.02,.02, 0.01); sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, cur.x, cur.y, cur.z, 0,0,0,0, 0.0); cur = cur.add(step);}
        if (attackTicks % 20 == 0) {
            // A player who blocks while facing the beam source takes no damage from this pulse.
            boolean blocked = isShieldingFacing(target, from);
            if (blocked && target instanceof Player p) {
                p.playSound(SoundEvents.SHIELD_BLOCK.value(), 1.2f, 1.4f);
                // Without the thermal shield, the pulse is reflected as 14 damage attributed to
                // that player. With the shield up, the reflection is absorbed and only effects
                // play.
                if (!this.thermalShieldActive) {
                    float reflect = this.getMaxHealth() * BEAM_REFLECT_FRACTION; hurtServer(sw, sw.damageSources().playerAttack(p), reflect); this.push(0, -0.1, 0);
                    sw.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY()+1.2, this.getZ(), 6, .3,.2,.3, 0.1);
                    this.shieldLockoutTicks = 0;
                } else {
                    this.playSound(SoundEvents.ANVIL_LAND, 0.6f, 1.6f); sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY()+1.2, this.getZ(), 8, .3,.2,.3, 0.01);
                }
            } else { target.hurtServer(sw, sw.damageSources().onFire(), BEAM_DPS); target.igniteForSeconds(2); this.playSound(SoundEvents.CAMPFIRE_CRACKLE, 0.6f, 1.6f); }
        }
        if (attackTicks >= ANIM_BEAM_TICKS) resetAttack();
    }
    /**
     * True only for a player who is blocking and whose view direction is within 60 degrees of the
     * direction to the source (dot product above 0.5). Any non-player returns false.
     */
    private boolean isShieldingFacing(LivingEntity entity, Vec3 sourcePos) {
        if (entity instanceof Player player) {
            if (!player.isBlocking()) return false;
            Vec3 look = player.getViewVector(1.0F).normalize();
            Vec3 incoming = sourcePos.subtract(player.getEyePosition()).normalize();
            double dot = look.dot(incoming);
            return dot > 0.5;
        }
        return false;
    }

    /**
     * Director starts the punch within 3 blocks, but the blow needs the target within 2 (squared
     * distance 4). Inside that range, the boss lunges on tick 6 and strikes once on the first tick
     * at or after 10, then ends. Out of range, it chases at 1.25 speed and gives up after 40
     * ticks. If the target only comes into range after tick 6, the lunge is skipped and the strike
     * lands at once.
     */
    private void tickPunch(ServerLevel sw) {
        LivingEntity t = getTarget();
        if (t == null) { resetAttack(); return; }
        double dist = distanceToSqr(t);
        if (attackTicks == 1) playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.2f, 0.8f);
        if (dist < 4.0) {
            if (attackTicks == 6) { Vec3 push = new Vec3(t.getX()-getX(),0,t.getZ()-getZ()).normalize().scale(0.4); push(push.x, 0.1, push.z); }
            // The attack ends after the strike whether or not the damage was accepted. Fire, the
            // upward push and the effects only follow an accepted hit.
            if (attackTicks >= 10) { boolean hit = t.hurtServer(sw, sw.damageSources().mobAttack(this), 18.0f); if (hit) { t.igniteForSeconds(3); t.push(0,0.2,0); sw.sendParticles(ParticleTypes.CRIT, t.getX(), t.getY()+1.0, t.getZ(), 8, .2,.2,.2, 0.1); this.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.0f, 0.7f); } resetAttack(); }
        } else { getNavigation().moveTo(t, 1.25); if (attackTicks > 40) resetAttack(); } // Reset after time-out
    }

    /**
     * A 60-tick wind-up with a particle spiral whose radius grows by 0.03 per tick, reaching 2.4
     * at tick 60. During the parry window it can be cancelled. If not, on tick 60 every living
     * entity within the 9-block box takes 18 explosion damage and burns for 5 seconds.
     */
    private void tickOverclock(ServerLevel sw) {
        if (attackTicks == 1) playSound(SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.3f, 0.6f);
        for (int i = 0; i < 12; i++) { double ang = (attackTicks * 0.2) + i * (Math.PI/6); double r = 0.6 + 0.03 * attackTicks; Vec3 p = new Vec3(getX()+Math.cos(ang)*r, getY()+1.0 + i*0.02, getZ()+Math.sin(ang)*r); sw.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 0,0,0,0, 0); sw.sendParticles(ParticleTypes.SMOKE, p.x,p.y,p.z, 0,0,0,0, 0); }
        if (attackTicks >= OC_PARRY_START && attackTicks <= OC_PARRY_END) {
            LivingEntity t = getTarget();
            // The parry needs the target player to be blocking and facing the boss's chest height.
            if (t instanceof Player player && player.isBlocking() && isShieldingFacing(player, this.position().add(0,1.2,0))) {
                if (this.thermalShieldActive) { sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY()+1.0, this.getZ(), 6, 0.3,0.2,0.3, 0.01); this.playSound(SoundEvents.ANVIL_LAND, 0.5f, 1.6f); }
                else {
                    // The player must also have just hit the boss: it is still in hurt time, and
                    // its last attacker is that player. The player must also be within 3.5 blocks
                    // (12.25 is 3.5 squared).
                    boolean recentRealHitFromThisPlayer = this.hurtTime > 0 && this.getLastHurtByMob() == player;
                    boolean closeEnough = this.distanceToSqr(player) <= 12.25;
                    if (recentRealHitFromThisPlayer && closeEnough) {
                        sw.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY()+1, this.getZ(), 1, 0,0,0,0); sw.sendParticles(ParticleTypes.LAVA, this.getX(), this.getY()+1.0, this.getZ(), 30, 0.4,0.4,0.4, 0.02); playSound(SoundEvents.SHIELD_BREAK.value(), 1.4f, 0.9f);
                        // A successful parry hurts the boss itself. invulnerableTime is then reset
                        // so the boss's usual hurt-immunity after being hit does not block the
                        // next hit. The stagger animation plays, and setting attackTicks to -80
                        // after resetAttack starts the stun counted down in tick().
                        this.hurtServer(sw, sw.damageSources().generic(), OC_REFLECT_DAMAGE); this.invulnerableTime = 0; this.push(0, -0.2, 0); this.setLastHurtByMob(player); startOneShot(Anim.STAGGER, ANIM_STAGGER_TICKS); resetAttack(); attackTicks = -OC_STUN; return;
                    }
                }
            }
        }
        if (attackTicks == OC_WINDUP) { playSound(SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 1.6f, 0.6f);
            // 60 rays, one every 6 degrees, each with 14 particles stepping 0.35 blocks outward
            // from radius 1.0 to 5.55.
            for (int i = 0; i < 360; i += 6) { double ang = Math.toRadians(i); double r = 1.0; for (int s = 0; s < 14; s++) { double dx = Math.cos(ang) * r; double dz = Math.sin(ang) * r; sw.sendParticles(ParticleTypes.FLAME, getX()+dx, getY()+1.0, getZ()+dz, 1, 0,0,0, 0.0); r += 0.35; } }
            List<LivingEntity> list = sw.getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(this.blockPosition()).inflate(9.0), e->e!=this && e.isAlive());
            for (LivingEntity e : list) { e.hurtServer(sw, sw.damageSources().explosion(this,this), 18); e.igniteForSeconds(5); }
            // Only reached on tick 60, so the explosion happens at most once per cast.
            resetAttack();
        }
    }

    /**
     * Aims a 12-block cone from chest height toward the target's eyes each tick, re-aiming as the
     * target moves. On ticks 10, 20, 30 and 40, entities near the aim line take 7 fire damage and
     * burn for 4 seconds. An entity counts as hit when its eye point is within 1.2 blocks of the
     * ray and its feet lie between 0 and 12 blocks ahead along it.
     */
    private void tickBlueBurst(ServerLevel sw) {
        LivingEntity t = getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }
        if (attackTicks == 1) playSound(SoundEvents.SOUL_SAND_PLACE, 1.0f, 0.6f);
        getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());
        Vec3 origin = this.position().add(0, 1.2, 0); Vec3 dir = t.getEyePosition().subtract(origin).normalize(); double coneLen = 12.0;
        // Particles are scattered by jittering the direction and placing each at a random distance
        // along it; the vertical jitter is scaled by 0.6 to flatten the cone.
        for (int i = 0; i < 40; i++) { double dist = this.random.nextDouble() * coneLen; double spread = 0.6; Vec3 rand = dir.add((this.random.nextDouble()-0.5)*spread, (this.random.nextDouble()-0.5)*spread*0.6, (this.random.nextDouble()-0.5)*spread).normalize().scale(dist); Vec3 pos = origin.add(rand); sw.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pos.x, pos.y, pos.z, 1, 0.02,0.02,0.02, 0); }
        if (attackTicks % 10 == 0 && attackTicks <= ANIM_BLUE_BURST_TICKS) {
            List<LivingEntity> list = sw.getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(this.blockPosition()).inflate(14.0), e->e!=this && e.isAlive());
            for (LivingEntity e : list) { double d = distancePointToRay(e.position().add(0,e.getEyeHeight(),0), origin, dir); double along = e.position().subtract(origin).dot(dir); if (along > 0 && along < coneLen && d < 1.2) { e.hurtServer(sw, sw.damageSources().onFire(), BLUE_BURST_DMG); e.igniteForSeconds(4); } }
        }
        if (attackTicks >= ANIM_BLUE_BURST_TICKS) resetAttack();
    }
    /**
     * The projection parameter is clamped at 0, so points behind the origin measure to the origin
     * itself. For example, with origin (0,0,0) and direction (1,0,0), the point (3,1,0) is 1 away,
     * and the point (-2,1,0) is √5 ≈ 2.24 away.
     */
    private static double distancePointToRay(Vec3 point, Vec3 rayOrigin, Vec3 rayDirNorm) { Vec3 v = point.subtract(rayOrigin); double t = Math.max(0, v.dot(rayDirNorm)); Vec3 proj = rayOrigin.add(rayDirNorm.scale(t)); return proj.distanceTo(point); }

    /**
     * Six impacts on ticks 1, 9, 17, 25, 33 and 41, each 3 to 7 blocks from the cached target
     * position at a random angle. Each impact deals 5 hot-floor damage and 3 seconds of fire to
     * living entities in a box of about 1.4 blocks around its block. The attack ends at tick 60.
     */
    private void tickLavaRain(ServerLevel sw) {
        // If beginAttack had no target to cache, the attack falls back to the current target or,
        // failing that, lands around the boss itself.
        if (cachedTargetPos == null) { LivingEntity t = getTarget(); cachedTargetPos = (t != null) ? t.position() : this.position(); }
        if (attackTicks % 8 == 1 && auxCounter < 6) { auxCounter++; double r = 3.0 + this.random.nextDouble() * 4.0; double ang = this.random.nextDouble() * Math.PI * 2; Vec3 impact = cachedTargetPos.add(Math.cos(ang)*r, 0, Math.sin(ang)*r);
            for (int i=0;i<14;i++) sw.sendParticles(ParticleTypes.DRIPPING_LAVA, impact.x, impact.y+1.0, impact.z, 1, 0.2,0.6,0.2, 0.01); playSound(SoundEvents.LAVA_EXTINGUISH, 0.7f, 1.4f);
            List<LivingEntity> hit = sw.getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(BlockPos.containing(impact)).inflate(1.4), e->e!=this && e.isAlive());
            for (LivingEntity e : hit) { e.hurtServer(sw, sw.damageSources().hotFloor(), LAVA_RAIN_DMG); e.igniteForSeconds(3); }
            sw.sendParticles(ParticleTypes.LAVA, impact.x, impact.y+1.0, impact.z, 10, .4,.2,.4, 0.02); sw.sendParticles(ParticleTypes.FLAME, impact.x, impact.y+1.0, impact.z, 12, .6,.3,.6, 0.01);
        }
        if (attackTicks >= ANIM_LAVA_RAIN_TICKS) resetAttack();
    }

    /**
     * Runs its logic only on tick 1. It counts living blazes in a box of ±24 blocks and summons
     * the difference up to 3; for example, one existing blaze leads to two new ones. New blazes
     * are spread evenly around a circle 3 to 5 blocks out, each rotated by a random offset of up
     * to one radian, and are given the boss's target if it has one.
     */
    private void tickBlazeCall(ServerLevel sw) {
        if (attackTicks == 1) {
            this.playSound(SoundEvents.BLAZE_SHOOT, 1.2f, 0.7f);
            int existing = sw.getEntitiesOfClass(Blaze.class, new net.minecraft.world.phys.AABB(this.blockPosition()).inflate(BLAZE_SCAN_RADIUS), e -> e.isAlive()).size(); int canSummon = Math.max(0, MAX_BLAZES_NEAR - existing);
            if (canSummon > 0) {
                LivingEntity t = getTarget();
                for (int i = 0; i < canSummon; i++) {
                    double ang = (i / (double)Math.max(1, canSummon)) * Math.PI * 2 + this.random.nextDouble();
                    double r = 3.0 + this.random.nextDouble() * 2.0;
                    BlockPos pos = BlockPos.containing(this.getX() + Math.cos(ang)*r, this.getY()+0.5, this.getZ() + Math.sin(ang)*r);

                    // The blaze type is looked up by its registry id at call time, and creation
                    // may return null, which is checked below.
                    Blaze blaze = (Blaze) BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("blaze"))
                            .create(sw, null, pos, EntitySpawnReason.MOB_SUMMONED, true, false);
                    if (blaze != null) {
                        if (t != null) blaze.setTarget(t);
                        sw.addFreshEntity(blaze);
                        sw.sendParticles(ParticleTypes.SMALL_FLAME, pos.getX()+0.5, pos.getY()+1.0, pos.getZ()+0.5, 8, .4,.4,.4, 0.02);
                    }
                }
            }
        }
        if (attackTicks >= ANIM_BLAZE_CALL_TICKS) resetAttack();
    }

    /**
     * A rotating ring of flames 4.8 blocks out (8 × 0.6) plays every tick. On tick 10, every
     * active effect is removed from each living player within the ±8 box, good or bad alike. The
     * attack ends on tick 20.
     */
    private void tickPurgeFire(ServerLevel sw) {
        double rad = 8.0;
        for (int i = 0; i < 48; i++) {
            double ang = (i / 48.0) * Math.PI * 2 + attackTicks * 0.2;
            double yOff = Math.sin(ang * 2.0) * 0.6;
            double x = getX() + Math.cos(ang) * rad * 0.6;
            double z = getZ() + Math.sin(ang) * rad * 0.6;
            sw.sendParticles(ParticleTypes.FLAME, x, getY()+1.2+yOff, z, 1, .05,.05,.05, 0);
            sw.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, getY()+1.2+yOff, z, 0,0,0,0, 0);
        }
        if (attackTicks == 1) this.playSound(SoundEvents.ENCHANTMENT_TABLE_USE, 1.0f, 0.7f);
        if (attackTicks == 10) {
            List<Player> players = sw.getEntitiesOfClass(Player.class, new net.minecraft.world.phys.AABB(this.blockPosition()).inflate(rad), LivingEntity::isAlive);
            for (Player p : players) {
                // The effects are copied first because removeEffect changes the collection being
                // iterated.
                List<MobEffectInstance> copy = new ArrayList<>(p.getActiveEffects());
                if (!copy.isEmpty()) {
                    for (MobEffectInstance inst : copy) p.removeEffect(inst.getEffect());
                    sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY()+1.2, p.getZ(), 24, .6,.4,.6, 0.02);
                    sw.sendParticles(ParticleTypes.SMOKE, p.getX(), p.getY()+1.0, p.getZ(), 12, .4,.3,.4, 0.01);
                    p.playSound(SoundEvents.BLAZE_HURT, 0.9f, 1.5f);
                }
            }
        }
        if (attackTicks >= PURGE_FIRE_DURATION) resetAttack();
    }
    /**
     * Visual and sound only, on tick 1; the shield itself was already switched on in beginAttack.
     * The cast ends after 15 ticks.
     */
    private void tickShieldCast(ServerLevel sw) {
        if (attackTicks == 1) {
            for (int i = 0; i < 40; i++) {
                double ang = (i / 40.0) * Math.PI * 2;
                double r = 1.0 + (i%2==0 ? 0.25 : -0.1);
                sw.sendParticles(ParticleTypes.SMALL_FLAME, this.getX()+Math.cos(ang)*r, this.getY()+1.0, this.getZ()+Math.sin(ang)*r, 1, 0.02,0.02,0.02, 0);
                sw.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX()+Math.cos(ang)*(r*0.9), this.getY()+1.1, this.getZ()+Math.sin(ang)*(r*0.9), 0,0,0,0, 0);
            }
            this.playSound(SoundEvents.BEACON_POWER_SELECT, 1.0f, 1.2f);
        }
        if (attackTicks >= ANIM_SHIELD_ON_TICKS) resetAttack();
    }
    /**
     * Returns early if the shield is already down, so the timeout check in tick() and the damage
     * path in hurtServer can both call it without doubling the lockout or the effects.
     */
    private void breakShield(ServerLevel sw) {
        if (!this.thermalShieldActive) return;
        this.thermalShieldActive = false;
        this.thermalShieldPoints = 0;
        this.thermalShieldTicks = 0;
        // Starts the 240-tick lockout that restricts DirectorGoal to beam-or-chase.
        this.shieldLockoutTicks = SHIELD_LOCKOUT_AFTER_BREAK;
        this.playSound(SoundEvents.GLASS_BREAK, 1.0f, 1.2f);
        sw.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY()+1.0, this.getZ(), 1, 0,0,0, 0);
        for (int i=0;i<20;i++) sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY()+1.2, this.getZ(), 1, 0.5,0.3,0.5, 0.02);
    }
    /**
     * Stops moving and drops fireballs on the cached target area. Harder volleys come as health
     * falls: at full health there are 2 fireballs every 8 ticks over ±7 blocks. At 40% health this
     * becomes 2 + floor(2.4) = 4 every max(5, 8 − floor(1.8)) = 7 ticks over ±11.2 blocks. At 0%
     * it is 6 every 5 ticks over ±14 blocks. After 60 ticks it ends and resumes chasing the
     * target.
     */
    private void tickFireballRain(ServerLevel sw) {
        if (cachedTargetPos == null) { LivingEntity t = getTarget(); cachedTargetPos = (t != null) ? t.position() : this.position(); }
        if (attackTicks == 1) {
            getNavigation().stop();
            playSound(SoundEvents.GHAST_SCREAM, 1.0f, 0.9f + random.nextFloat() * 0.2f);
        }
        float hpFrac = this.getHealth() / this.getMaxHealth();
        double scatterRadius = 7.0 + (1.0 - hpFrac) * 7.0;
        int clusters = 2 + Mth.floor(4f * (1f - hpFrac));
        int period = Math.max(5, 8 - Mth.floor(3f * (1f - hpFrac)));
        // Volleys fire on ticks where attackTicks % period equals 1; with period 7 that is ticks
        // 1, 8, 15 and so on.
        if (attackTicks % period == 1) {
            for (int i = 0; i < clusters; i++) {
                double ox = (random.nextDouble() * 2.0 - 1.0) * scatterRadius;
                double oz = (random.nextDouble() * 2.0 - 1.0) * scatterRadius;
                double sx = cachedTargetPos.x + ox;
                double sz = cachedTargetPos.z + oz;
                // Each fireball starts 12 to 18 blocks above the cached position at a random
                // offset in the scatter square, aimed at 1 block above the cached position at 0.85
                // to 1.0 blocks per tick.
                double sy = cachedTargetPos.y + 12.0 + random.nextDouble() * 6.0;
                Vec3 start = new Vec3(sx, sy, sz);
                Vec3 to = cachedTargetPos.add(0, 1.0, 0).subtract(start).normalize();
                double speed = 0.85 + random.nextDouble() * 0.15;
                double vx = to.x * speed;
                double vy = to.y * speed;
                double vz = to.z * speed;
                Entity created = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("fireball")).create(sw, null, BlockPos.containing(sx, sy, sz), EntitySpawnReason.MOB_SUMMONED, false, false);
                if (created != null) {
                    // The entity is created at the containing block, so its exact unrounded
                    // coordinates are set again before the velocity is applied.
                    created.setPosRaw(sx, sy, sz);
                    created.setDeltaMovement(vx, vy, vz);
                    sw.sendParticles(ParticleTypes.SMOKE, sx, sy, sz, 6, 0.25, 0.25, 0.25, 0.01);
                    sw.sendParticles(ParticleTypes.FLAME, sx, sy, sz, 3, 0.12, 0.12, 0.12, 0.0);
                    sw.addFreshEntity(created);
                }
            }
        }
        if (attackTicks >= FIREBALL_RAIN_DURATION) {
            resetAttack();
            LivingEntity t = getTarget();
            if (t != null) {
                getNavigation().moveTo(t, 1.15);
            }
        }
    }
    /**
     * Three waves on ticks 1, 11 and 21, each setting 6 to 10 fires 2.5 to 6.5 blocks from the
     * cached target position. For each spot, the first empty block with something below, scanning
     * from the target's feet height up two blocks, gets fire. These fires are not recorded in
     * tempFire.
     */
    private void tickIgniteField(ServerLevel sw) {
        if (cachedTargetPos == null) { LivingEntity t = getTarget(); cachedTargetPos = (t != null) ? t.position() : this.position(); }
        if (attackTicks == 1) this.playSound(SoundEvents.FIRECHARGE_USE, 0.8f, 1.2f);
        if (attackTicks % 10 == 1 && auxCounter < 3) {
            auxCounter++;
            int spots = 6 + this.random.nextInt(5);
            for (int i = 0; i < spots; i++) {
                double r = 2.5 + this.random.nextDouble() * 4.0;
                double ang = this.random.nextDouble() * Math.PI * 2.0;
                int x = Mth.floor(cachedTargetPos.x + Math.cos(ang)*r);
                int z = Mth.floor(cachedTargetPos.z + Math.sin(ang)*r);
                int y = Mth.floor(cachedTargetPos.y);
                BlockPos base = new BlockPos(x, y, z);
                for (int dy = 0; dy <= 2; dy++) {
                    BlockPos p = base.above(dy);
                    BlockPos below = p.below();
                    if (sw.isEmptyBlock(p) && !sw.isEmptyBlock(below)) {
                        sw.setBlockAndUpdate(p, Blocks.FIRE.defaultBlockState());
                        sw.sendParticles(ParticleTypes.SMALL_FLAME, p.getX()+0.5, p.getY()+0.1, p.getZ()+0.5, 3, .2,.05,.2, 0.01);
                        break;
                    }
                }
            }
        }
        if (attackTicks >= IGNITE_DURATION) resetAttack();
    }
    /**
     * Always runnable and ticked every server tick. While an attack or stun is in progress it does
     * nothing. Otherwise it makes at most one decision per tick, in this order: pick a target,
     * then handle the shield lockout, then the shield, overclock, phase-3 attacks, phase-2
     * attacks, punch, beam and flame ring. If none is chosen, it walks toward the target.
     */
    private class DirectorGoal extends Goal {
        DirectorGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override public boolean canUse() { return true; }
        @Override public void tick() {
            if (currentAttack != Attack.IDLE || attackTicks < 0) { return; }
            LivingEntity t = getTarget();
            if (t instanceof Player pt && (pt.isCreative() || pt.isSpectator())) {
                OverheatedCPUEntity.this.setTarget(null);
                t = null;
            }
            if (t == null || !t.isAlive()) {
                // Chooses uniformly among living non-creative, non-spectator players in a ±32 box,
                // then returns so the first attack is decided on a later tick.
                List<Player> nearby = level().getEntitiesOfClass(
                        Player.class,
                        new net.minecraft.world.phys.AABB(blockPosition()).inflate(32),
                        p -> p.isAlive() && !p.isCreative() && !p.isSpectator()
                );
                if (!nearby.isEmpty()) {
                    setTarget(nearby.get(getRandom().nextInt(nearby.size())));
                }
                return;
            }
            double distSqr = distanceToSqr(t);
            final float hpFrac = getHealth() / getMaxHealth();
            // During the lockout the boss only beams if it can see the target and the beam is
            // ready; otherwise it chases.
            if (OverheatedCPUEntity.this.shieldLockoutTicks > 0) {
                boolean sees = getSensing().hasLineOfSight(t);
                if (cdBeam == 0 && sees) { beginAttack(Attack.THERMAL_BEAM); return; }
                getNavigation().moveTo(t, 1.15);
                return;
            }
            // The shield is rolled 1 in 8 per idle tick, and 1 in 5 in phase 3, whenever it is off
            // and its cooldown is ready.
            int shieldRoll = (hpFrac <= PHASE3_THRESHOLD) ? 5 : 8;
            if (!thermalShieldActive && cdShield == 0 && random.nextInt(shieldRoll) == 0) { beginAttack(Attack.THERMAL_SHIELD); return; }
            // Overclock becomes possible below 80% health with a 1-in-5 roll; this check is
            // independent of the phase thresholds.
            boolean wantOverclock = (hpFrac < 0.8f) && (cdOverclock == 0) && (random.nextInt(5) == 0);
            if (wantOverclock) { beginAttack(Attack.THERMAL_OVERCLOCK); return; }
            // Phase-3 rolls come first. Because 0.45 is also below 0.70, a phase-3 boss then falls
            // through to the phase-2 rolls if none of these succeed. Purge Fire is therefore
            // rolled twice per tick there.
            if (hpFrac <= PHASE3_THRESHOLD) {
                if (cdPurgeFire == 0 && random.nextInt(2) == 0) { beginAttack(Attack.PURGE_FIRE); return; }
                if (cdFireballRain == 0 && random.nextInt(3) == 0) { beginAttack(Attack.FIREBALL_RAIN); return; }
                if (cdLavaRain == 0 && random.nextInt(3) == 0) { beginAttack(Attack.LAVA_RAIN); return; }
                if (cdIgniteField == 0 && random.nextInt(4) == 0) { beginAttack(Attack.IGNITE_FIELD); return; }
                if (cdBlazeCall == 0 && random.nextInt(5) == 0) { beginAttack(Attack.BLAZE_CALL); return; }
            }
            if (hpFrac <= PHASE2_THRESHOLD) {
                if (cdPurgeFire == 0 && random.nextInt(2) == 0) { beginAttack(Attack.PURGE_FIRE); return; }
                if (cdBlueBurst == 0 && random.nextInt(3) == 0) { beginAttack(Attack.BLUE_BURST); return; }
            }
            // Punch is chosen inside 3 blocks (squared distance 9) whenever it is off cooldown,
            // ahead of the beam and the ring.
            if (distSqr < 9.0 && cdPunch == 0) { beginAttack(Attack.CORE_PUNCH); return; }
            boolean sees = getSensing().hasLineOfSight(t);
            // The beam needs line of sight and wins a coin flip; otherwise the flame ring is used
            // whenever ready.
            if (sees && cdBeam == 0 && random.nextBoolean()) { beginAttack(Attack.THERMAL_BEAM); return; }
            if (cdFlameRing == 0) { beginAttack(Attack.FLAME_RING); return; }
            getNavigation().moveTo(t, 1.1);
        }
    }
    /**
     * Inclusive boundaries: a fraction of exactly 0.70 is phase 2, and exactly 0.45 is phase 3.
     */
    private int getPhaseIndex(float frac) { return (frac <= PHASE3_THRESHOLD) ? 3 : (frac <= PHASE2_THRESHOLD) ? 2 : 1; }
    /**
     * Inclusive comparison against max health times the fraction; at exactly 350 of 700,
     * healthBelow(0.5f) is true.
     */
    private boolean healthBelow(float fraction) { return getHealth() <= getMaxHealth() * fraction; }
    @Override protected void customServerAiStep(ServerLevel world) {
        super.customServerAiStep(world);
        // Extra flame particles every 8 ticks while burning.
        if (this.isOnFire() && !world.isClientSide() && tickCount % 8 == 0) { world.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 2, 0.08, 0.02, 0.08, 0.01); }
        // Refilling air every AI step underwater means the air supply never runs out.
        if (this.isUnderWater()) this.setAirSupply(this.getMaxAirSupply());
    }
    /**
     * The checks run in order and can cancel the hit. Drowning is ignored. Any player-caused hit
     * above 30 is cancelled, and the same amount is dealt back to that player as magic damage.
     * Arrows, thrown hits and anything whose direct entity is a projectile are ignored, as are
     * magic, wither, wither skull, stalactite and anvil damage. Accepted hits can drain the shield
     * and are then scaled before reaching the base implementation.
     */
    @Override public boolean hurtServer(ServerLevel world, net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (source.is(DamageTypes.DROWN)) return false; // Immune to drowning

        // For example, a 35-damage player hit deals 35 magic damage to the player and none to the
        // boss, while a 30-damage hit passes on.
        if (amount > 30.0f && source.getEntity() instanceof Player player) {
            world.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.5, 0.4, 0.5, 0.02);
            player.playSound(SoundEvents.SHIELD_BLOCK.value(), 1.0f, 0.8f);
            player.hurtServer(world, world.damageSources().magic(), amount);
            this.playSound(SoundEvents.ANVIL_LAND, 0.8f, 1.2f);
            return false;
        }
        if (source.is(DamageTypes.ARROW) || source.is(DamageTypes.THROWN) || (source.getDirectEntity() != null && source.getDirectEntity() instanceof Projectile)) return false;
        if (source.is(DamageTypes.MAGIC) || source.is(DamageTypes.WITHER) || source.is(DamageTypes.WITHER_SKULL) || source.is(DamageTypes.FALLING_STALACTITE) || source.is(DamageTypes.FALLING_ANVIL) || (source.getDirectEntity() != null && source.getDirectEntity() instanceof Projectile)) return false;

        // While the shield is up, player and mob melee drains its points by the hit amount when
        // the current target is within 4 blocks. The hit itself still continues to the base damage
        // call below.
        if (this.thermalShieldActive) {
            boolean melee = source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK);
            if (melee && this.getTarget() != null && distanceToSqr(this.getTarget()) <= SHIELD_MEELE_RANGE_SQR) {
                thermalShieldPoints -= amount; this.playSound(SoundEvents.AMETHYST_BLOCK_HIT, 0.6f, 1.8f);
                if (thermalShieldPoints <= 0) breakShield(world);
            }
        }
        if (source.is(DamageTypes.ARROW) || source.is(DamageTypes.THROWN)) amount *= 0.5f;
        // In-fire, on-fire and lava damage is cut to 20%; a 5-damage hit becomes 1.
        if (source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA)) amount *= 0.2f;
        return super.hurtServer(world, source, amount);
    }
    /**
     * The death burst is sent only on the server: 6 waves of 160, 220, 280, 340, 400 and 460
     * points (1860 in total). The spread grows from 0.4 to 1.15 blocks, each wave ends with an
     * explosion particle, and about half the points also get a spark.
     */
    @Override public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
        if (level().isClientSide()) return;
        ServerLevel sw = (ServerLevel) level();
        this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.4f, 0.8f);
        for (int wave = 0; wave < 6; wave++) {
            int count = 160 + wave * 60;
            double spread = 0.4 + wave * 0.15;
            for (int i = 0; i < count; i++) {
                double rx = (this.random.nextDouble() * 2.0 - 1.0) * spread;
                double ry = (this.random.nextDouble() * 2.0 - 1.0) * (spread * 0.6);
                double rz = (this.random.nextDouble() * 2.0 - 1.0) * spread;
                double px = this.getX() + rx;
                double py = this.getY() + 1.0 + ry;
                double pz = this.getZ() + rz;
                sw.sendParticles(ParticleTypes.FLAME, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                sw.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, px, py, pz, 0, 0, 0, 0, 0.0);
                if (random.nextBoolean()) {
                    sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, px, py, pz, 0, 0, 0, 0, 0.0);
                }
            }
            sw.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 1.0, this.getZ(), 1, 0, 0, 0, 0);
        }
    }
    /**
     * IDLE means no attack is running. Each other value is handled by one tick method in tick(),
     * one cooldown and one animation in beginAttack.
     */
    private enum Attack { IDLE, FLAME_RING, THERMAL_BEAM, CORE_PUNCH, THERMAL_OVERCLOCK, BLUE_BURST, LAVA_RAIN, BLAZE_CALL, PURGE_FIRE, THERMAL_SHIELD, FIREBALL_RAIN, IGNITE_FIELD }
}
