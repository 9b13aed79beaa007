/*
 * Runs a four-phase boss monster whose fight logic executes on the server inside tick(): it counts
 * down attack cooldowns, keeps the boss bar and looping phase music going, checks health
 * thresholds and advances whichever attack is running. DirectorGoal picks the next attack only
 * while none is running and no phase transition is under way, and each attack then plays out over
 * a fixed count of ticks through its own tick handler. A phase change freezes the boss and makes
 * it refuse damage until the current music countdown runs out, after which the next phase and its
 * track start. Phase 3 blocks damage behind a shield that players break by standing in three
 * sigils, and phase 4 hovers and rains fireballs and blasts. Animation state, phase and shield
 * flag live in synced entity data for the client, and phase and shield progress are written to the
 * save.
 */
package com.garleria.entities;

import com.garleria.Chroma;
import com.garleria.ModSounds;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CubeEntity extends Monster {

    // -------------------------
    // Animation/Pose system (synced to the client)
    // -------------------------
    public enum Anim {
        NONE(0),      // base idle
        MOVE(1),      // auto while walking
        INTRO(2),
        MELEE(3),
        SHOOT(4),
        TELEPORT(6),
        SHIELD_ON(7),
        SHIELD_BREAK(8),
        FINALE(9);

        public final int id;
        Anim(int id) { this.id = id; }

        /**
         * Linear scan over the constants; an id that matches none, such as 5, which no constant
         * uses, falls back to NONE, so an unexpected synced value renders as idle.
         */
        public static Anim fromId(int id) {
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    /**
     * These four keys are registered against this class's synced data and given their defaults in
     * defineSynchedData; values set on the server through the private setters below reach clients
     * tracking the entity, which read them through the public getters.
     */
    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(CubeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(CubeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(CubeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SHIELD =
            SynchedEntityData.defineId(CubeEntity.class, EntityDataSerializers.BOOLEAN);

    public Anim getAnimState() { return Anim.fromId(this.entityData.get(ANIM_STATE)); }
    public int getAnimTime() { return this.entityData.get(ANIM_TIME); }
    public int getPhase() { return this.entityData.get(PHASE); }
    public boolean isShieldActive() { return this.entityData.get(SHIELD); }

    private void setAnimState(Anim a) { this.entityData.set(ANIM_STATE, a.id); }
    private void setAnimTime(int t) { this.entityData.set(ANIM_TIME, t); }
    private void setPhase(int p) { this.entityData.set(PHASE, p); }
    private void setShieldActive(boolean on) { this.entityData.set(SHIELD, on); }

    /**
     * Starts a timed animation: the state says which one, and the time is the number of ticks
     * tickOneShotTimer counts down before returning to NONE.
     */
    private void startOneShot(Anim a, int ticks) {
        setAnimState(a);
        setAnimTime(ticks);
    }

    /**
     * Runs once per server tick. With a start of 16, the calls read 16, 15 down to 2 and
     * decrement, then the call that reads 1 sets the time to 0 and the state to NONE, so the
     * animation spans 16 ticks. MOVE is exempt because it is only ever set with a time of 0 and
     * updateVanillaAnimStateServer owns it; any other state left with a time of 0 is cleared on
     * the next tick.
     */
    private void tickOneShotTimer() {
        int t = getAnimTime();
        if (t > 0) setAnimTime(t - 1);
        if (t <= 1 && getAnimState() != Anim.MOVE) {
            setAnimState(Anim.NONE);
        }
    }

    private void updateVanillaAnimStateServer() {
        // Don't override one-shot animations while they're running.
        if (getAnimState() != Anim.MOVE && getAnimTime() > 0) return;

        // Compares squared horizontal speed against 0.0025 to skip a square root: at 0.04 blocks
        // per tick (0.0016) the boss reads as standing, at 0.06 (0.0036) as moving. Vertical speed
        // is ignored, so vertical movement alone never selects MOVE.
        double horizontalSpeedSq = this.getDeltaMovement().horizontalDistanceSqr();
        // 0.05^2 = 0.0025 (small threshold to avoid jitter)
        if (horizontalSpeedSq > 0.0025) {
            setAnimState(Anim.MOVE);
            setAnimTime(0);
        } else {
            setAnimState(Anim.NONE);
            setAnimTime(0);
        }
    }

    // -------------------------
    // Phase 3 shield sigils
    // -------------------------
    private static final int SIGIL_COUNT = 3;
    /**
     * The shield gives players 280 ticks to complete all three sigils before it pulses damage and
     * re-raises; each sigil needs 22 progress, gained at 1 per tick standing or 2 per tick
     * sneaking, so one sigil takes 22 or 11 ticks.
     */
    private static final int SIGIL_WINDOW_TICKS = 280;
    private static final int SIGIL_PROGRESS_REQ = 22;
    /**
     * Radius for standing on a sigil, measured in 3D from the centre of the sigil block; with feet
     * level with the block's bottom, half a block below its centre, this allows about 1.25 blocks
     * horizontally, the square root of 1.35² minus 0.5².
     */
    private static final double SIGIL_RADIUS = 1.35;

    /**
     * Three slots reused for every shield raise; placeSigilsNearTarget indexes it up to
     * SIGIL_COUNT, so its length must match that constant.
     */
    private final Sigil[] sigils = {new Sigil(), new Sigil(), new Sigil()};
    /**
     * Ticks left before a failed attempt; only counted down while the shield is up, and 0 after a
     * break.
     */
    private int sigilWindowLeft = 0;
    /**
     * Cooldown shared by both hint messages, decremented in tickSigils.
     */
    private int sigilHintCd = 0;
    /**
     * Shield breaks during this phase 3; the second shield is raised only while this is exactly 1.
     */
    private int phase3ShieldBreaks = 0;
    private boolean phase3SecondShieldQueued = false;
    private float phase3StartHp = 0.0f;
    /**
     * Health at which the second shield appears, computed in phase3Init and saved with the entity.
     */
    private float phase3HalfHp = 0.0f;

    /**
     * Computes the second-shield health line halfway between the health at phase 3 start and the
     * phase 4 line. With the 760 maximum, entering at 418 health: the phase 4 line is 760 × 0.22 =
     * 167.2, the budget is 250.8, so phase3HalfHp = 418 − 125.4 = 292.6. The Math.max keeps the
     * budget at least 1, so the line stays below the starting health even if the boss enters phase
     * 3 already at or under the phase 4 line. It then raises the first shield with the larger
     * intro.
     */
    private void phase3Init(ServerLevel sw) {
        phase3ShieldBreaks = 0;
        phase3SecondShieldQueued = false;
        phase3StartHp = this.getHealth();

        float phase3EndHp = this.getMaxHealth() * PHASE_4_AT;
        float dmgBudget = Math.max(1.0f, phase3StartHp - phase3EndHp);
        phase3HalfHp = phase3StartHp - dmgBudget * 0.50f;

        enableShieldAndSpawnSigils(sw, true);
    }

    /**
     * Raises the shield: sets the synced flag that hurtServer and tick() check, plays SHIELD_ON,
     * restarts the 280-tick window and clears every sigil's state before choosing new positions,
     * so a re-raise never keeps progress from a failed attempt. bigIntro is true only from
     * phase3Init; window timeouts and the second shield use the smaller cue.
     */
    private void enableShieldAndSpawnSigils(ServerLevel sw, boolean bigIntro) {
        setShieldActive(true);
        startOneShot(Anim.SHIELD_ON, ANIM_SHIELD_ON_TICKS);

        sigilWindowLeft = SIGIL_WINDOW_TICKS;
        for (Sigil s : sigils) {
            s.active = false;
            s.progress = 0;
        }
        placeSigilsNearTarget(sw);

        if (bigIntro) {
            sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.1, this.getZ(),
                    28, 0.85, 0.55, 0.85, 0.06);
            playWorld(sw, null, this.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.MASTER, 0.9f, 0.75f);
        } else {
            sw.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, this.getX(), this.getY() + 1.1, this.getZ(),
                    18, 0.70, 0.45, 0.70, 0.02);
            playWorld(sw, null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.MASTER, 0.80f, 1.15f);
        }

        sendShieldHint(sw, true);
    }

    /**
     * The early return keeps a second call from counting another break. Setting every sigil
     * complete and the window to 0 leaves nothing counting while the shield is down, and
     * enableShieldAndSpawnSigils resets both on the next raise. The break count feeds the
     * second-shield check in tickSigils.
     */
    private void breakShield(ServerLevel sw) {
        if (!isShieldActive()) return;

        setShieldActive(false);
        startOneShot(Anim.SHIELD_BREAK, ANIM_SHIELD_BREAK_TICKS);

        phase3ShieldBreaks++;
        sigilWindowLeft = 0;
        for (Sigil s : sigils) {
            s.active = true;
            s.progress = SIGIL_PROGRESS_REQ;
        }

        sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.1, this.getZ(),
                1, 0, 0, 0, 0);
        sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.1, this.getZ(),
                34, 0.95, 0.65, 0.95, 0.08);

        playWorld(sw, null, this.blockPosition(), SoundEvents.GLASS_BREAK,
                SoundSource.MASTER, 1.0f, 0.95f);
        playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SPAWN,
                SoundSource.MASTER, 0.55f, 1.35f);

        sendShieldHint(sw, false);
    }

    /**
     * Sends the message with the overlay flag set to living players within 90 blocks, whatever
     * their game mode. The 35-tick cooldown is shared, so a break message that falls within 35
     * ticks of a shield hint is dropped rather than queued.
     */
    private void sendShieldHint(ServerLevel sw, boolean shieldOn) {
        if (sigilHintCd > 0) return;
        sigilHintCd = 35;

        Component msg = shieldOn
                ? Component.literal("Shield active. Step into all three sigils to break it.").withStyle(ChatFormatting.RED)
                : Component.literal("Shield broken. Attack now.").withStyle(ChatFormatting.AQUA);

        for (ServerPlayer sp : sw.getPlayers(player -> player.isAlive() && player.distanceToSqr(this) <= (90.0 * 90.0))) {
            sp.sendSystemMessage(msg, true);
        }
    }

    /**
     * Picks three floor spots on a ring 5 to 10.5 blocks from the target, or from the boss when
     * there is no target. Random angles and radii are tried, and a candidate closer than 4 blocks
     * (squared distance under 16, Y included) to an already chosen spot is dropped.
     */
    private void placeSigilsNearTarget(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        Vec3 base = (t != null) ? t.position() : this.position();
        int bx = Mth.floor(base.x);
        int bz = Mth.floor(base.z);

        List<BlockPos> chosen = new ArrayList<>();
        int tries = 0;
        // tries++ < 45 compares the old value, so at most 45 attempts are made; the loop also
        // stops as soon as three spots are chosen.
        while (chosen.size() < SIGIL_COUNT && tries++ < 45) {
            double ang = this.random.nextDouble() * (Math.PI * 2.0);
            double r = 5.0 + this.random.nextDouble() * 5.5;

            int x = bx + Mth.floor(Math.cos(ang) * r);
            int z = bz + Mth.floor(Math.sin(ang) * r);
            // The Y is the floor in this column nearest the target's height, so a sigil sits on
            // the target's level even under a roof.
            int y = sigilFloorY(sw, x, z, Mth.floor(base.y));

            BlockPos p = new BlockPos(x, y, z);

            boolean tooClose = false;
            for (BlockPos q : chosen) {
                if (q.distSqr(p) < (4.0 * 4.0)) {
                    tooClose = true;
                    break;
                }
            }
            if (!tooClose) chosen.add(p);
        }

        // Any slot the random search could not fill goes in a row 3 blocks apart along +X from the
        // base column, at the floor nearest the base height.
        for (int i = 0; i < SIGIL_COUNT; i++) {
            // The fallback uses the slot index, so with one spot found, slots 1 and 2 go to bx + 3
            // and bx + 6.
            BlockPos p = (i < chosen.size())
                    ? chosen.get(i)
                    : new BlockPos(bx + i * 3, sigilFloorY(sw, bx + i * 3, bz, Mth.floor(base.y)), bz);
            sigils[i].pos = p;
        }
    }

    // The floor in column x, z nearest height by; also used by the corrupted CPU's sigils.
    static int sigilFloorY(ServerLevel sw, int x, int z, int by) {
        int top = sw.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        int best = top;
        int bestDiff = Integer.MAX_VALUE;
        for (int y = top; y > sw.getMinY(); y--) {
            if (by - y > bestDiff) break;
            if (isSolid(sw, x, y - 1, z) && !isSolid(sw, x, y, z) && !isSolid(sw, x, y + 1, z)) {
                int d = Math.abs(y - by);
                if (d < bestDiff) {
                    best = y;
                    bestDiff = d;
                }
            }
        }
        return best;
    }

    /**
     * Called every tick from tick(); the hint cooldown counts down in any phase, while the rest
     * runs only in phase 3.
     */
    private void tickSigils(ServerLevel sw) {
        if (sigilHintCd > 0) sigilHintCd--;
        if (getPhase() != 3) return;

        // Second shield: after the first break and once health falls to phase3HalfHp, 292.6 in the
        // phase3Init example. The queued flag lets this happen once per phase 3, and a later break
        // lifts phase3ShieldBreaks above 1, so this check raises no third shield.
        if (!phase3SecondShieldQueued && phase3ShieldBreaks == 1 && !isShieldActive() && getHealth() <= phase3HalfHp) {
            phase3SecondShieldQueued = true;
            enableShieldAndSpawnSigils(sw, false);
        }

        if (!isShieldActive()) return;

        // When the 280-tick window runs out with the shield still up, nearby players take the fail
        // pulse and the shield re-raises with fresh sigils and a full window, with the break count
        // unchanged.
        sigilWindowLeft--;
        if (sigilWindowLeft <= 0) {
            shieldFailPulse(sw);
            enableShieldAndSpawnSigils(sw, false);
            return;
        }

        // Only players in a 36-block box around the boss, excluding creative and spectator, can
        // advance a sigil.
        List<Player> players = sw.getEntitiesOfClass(Player.class,
                new AABB(this.blockPosition()).inflate(36.0),
                player -> player.isAlive() && !player.isCreative() && !player.isSpectator());

        int activeCount = 0;

        for (Sigil s : sigils) {
            // Inactive sigils redraw their ring every third tick.
            if (!s.active && tickCount % 3 == 0) spawnSigilParticles(sw, s);

            if (!s.active) {
                boolean someoneInside = false;

                // Only the first qualifying player in the list advances a sigil each tick, because
                // of the break below, so two players on one sigil do not fill it faster.
                for (Player p : players) {
                    if (p.distanceToSqr(Vec3.atCenterOf(s.pos)) > (SIGIL_RADIUS * SIGIL_RADIUS)) continue;
                    // An extra vertical limit of 1.6 blocks from the sigil block's Y, on top of
                    // the radius check.
                    if (Math.abs(p.getY() - s.pos.getY()) > 1.6) continue;

                    someoneInside = true;

                    // Sneaking doubles the rate; Math.min caps progress at 22, so it never
                    // overshoots the required amount.
                    int add = p.isShiftKeyDown() ? 2 : 1;
                    s.progress = Math.min(SIGIL_PROGRESS_REQ, s.progress + add);

                    sw.sendParticles(ParticleTypes.HAPPY_VILLAGER, p.getX(), p.getY() + 1.0, p.getZ(),
                            1, 0.2, 0.2, 0.2, 0.0);

                    if (tickCount % 10 == 0) {
                        playWorld(sw, null, s.pos, SoundEvents.AMETHYST_BLOCK_HIT,
                                SoundSource.MASTER, 0.20f, 1.9f);
                    }

                    if (s.progress >= SIGIL_PROGRESS_REQ) {
                        s.active = true;
                        sw.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                                s.pos.getX() + 0.5, s.pos.getY() + 0.15, s.pos.getZ() + 0.5,
                                18, 0.65, 0.05, 0.65, 0.02);
                        playWorld(sw, null, s.pos, SoundEvents.BEACON_POWER_SELECT,
                                SoundSource.MASTER, 0.7f, 1.35f);
                    }
                    break;
                }

                // With nobody inside, progress drains 1 every 8 ticks, so a sigil at 21 takes 168
                // ticks to empty. A sigil that completes stays complete.
                if (!someoneInside && s.progress > 0 && tickCount % 8 == 0) {
                    s.progress--;
                }
            } else {
                activeCount++;
            }
        }

        // activeCount only counts sigils that were already complete when the loop reached them, so
        // a sigil finished this tick counts on the next one. The shield breaks once all three are
        // complete; until then a reminder is attempted every 60 ticks, subject to the hint
        // cooldown.
        if (activeCount >= SIGIL_COUNT) {
            breakShield(sw);
        } else if (tickCount % 60 == 0) {
            sendShieldHint(sw, true);
        }
    }

    /**
     * Draws 12 particles on a ring whose radius grows with progress, from 0.95 at 0 to 1.30 at 22;
     * at 11 it is 0.95 + 0.5 × 0.35 = 1.125. The ring turns 0.08 radians per tick because the
     * angle includes tickCount.
     */
    private void spawnSigilParticles(ServerLevel sw, Sigil s) {
        if (s.active) return;

        double cx = s.pos.getX() + 0.5;
        double cy = s.pos.getY() + 0.10;
        double cz = s.pos.getZ() + 0.5;

        int pts = 12;
        double r = 0.95 + (s.progress / (double) SIGIL_PROGRESS_REQ) * 0.35;

        for (int i = 0; i < pts; i++) {
            double a = this.tickCount * 0.08 + i * (Math.PI * 2.0 / pts);
            double x = cx + Math.cos(a) * r;
            double z = cz + Math.sin(a) * r;
            sw.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, cy, z, 1, 0.01, 0.01, 0.01, 0.0);
        }

        if (this.random.nextInt(4) == 0) {
            sw.sendParticles(ParticleTypes.SMOKE, cx, cy + 0.05, cz, 1, 0.15, 0.02, 0.15, 0.0);
        }
    }

    /**
     * Runs when the shield window times out: players in a box 12 blocks out horizontally and 4
     * vertically around the boss take 4 magic damage, Slowness for 35 ticks and a push of 0.65
     * away plus 0.18 up. A player at nearly the boss's exact position (squared offset at most
     * 0.001) is pushed by the raw tiny offset, which avoids normalizing a near-zero vector.
     */
    private void shieldFailPulse(ServerLevel sw) {
        Vec3 c = this.position().add(0, 1.0, 0);
        sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y, c.z, 1, 0, 0, 0, 0);
        sw.sendParticles(ParticleTypes.SMOKE, c.x, c.y, c.z, 14, 0.60, 0.25, 0.60, 0.02);
        playWorld(sw, null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE,
                SoundSource.MASTER, 0.60f, 1.25f);

        AABB box = new AABB(this.blockPosition()).inflate(12.0, 4.0, 12.0);
        List<Player> hit = sw.getEntitiesOfClass(Player.class, box,
                player -> player.isAlive() && !player.isCreative() && !player.isSpectator());

        for (Player p : hit) {
            p.hurtServer(sw, sw.damageSources().magic(), 4.0f);
            p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 35, 0));

            Vec3 kb = p.position().subtract(this.position());
            if (kb.lengthSqr() > 0.001) kb = kb.normalize().scale(0.65);
            p.push(kb.x, 0.18, kb.z);
        }
    }

    // -------------------------
    // Core constants
    // -------------------------
    public static final int MAX_HP = 760;

    private static final double MOVE_SPEED = 0.255;

    private static final double FOLLOW_RANGE = 40.0;
    private static final double KB_RESIST = 0.90;

    /**
     * Fractions of maximum health that end phases 1, 2 and 3; at 760 maximum these are 608, 418
     * and 167.2 health. checkPhaseThresholds compares getHealth() / getMaxHealth() against them.
     */
    private static final float PHASE_2_AT = 0.80f;
    private static final float PHASE_3_AT = 0.55f;
    private static final float PHASE_4_AT = 0.22f;

    // -------------------------
    // Phase-2 anti-cheese
    // -------------------------
    private static final double FORCE_TELEPORT_DIST = 32.0;
    /**
     * Past 32 blocks from its target the boss teleports in any phase; in phase 2 a vertical gap
     * over 8 blocks also teleports it, and 20 blocks caps how far the kite goal may be from the
     * player horizontally.
     */
    private static final double PHASE2_RAVINE_Y_DIFF = 8.0;
    private static final double PHASE2_MAX_KITE_DIST = 20.0;

    // Cooldown between forced teleports
    private int forceTeleportCd = 0;
    /**
     * Set after each forced teleport attempt and counted down once per tick in tick(), so forced
     * teleports come at most once per 25 ticks.
     */
    private static final int FORCE_TELEPORT_COOLDOWN = 25;

    // -------------------------
    // Music durations per phase track
    // -------------------------
    private static final int MUSIC_P1_TICKS = 740;
    /**
     * Track lengths in ticks at 20 ticks per second, so 740 is 37 seconds. They set
     * musicTicksLeft, which decides both when the track restarts and how long a phase transition
     * lasts.
     */
    private static final int MUSIC_P2_TICKS = 500;
    private static final int MUSIC_P3_TICKS = 520;
    private static final int MUSIC_P4_TICKS = 500;

    private static final float MUSIC_VOLUME = 2.5f;

    /**
     * Saved, so only a boss that has never ticked on the server gets the forced phase 1 start in
     * tick().
     */
    private boolean musicStarted = false;
    private int musicTicksLeft = 0;

    /**
     * While true, the boss is frozen, refuses damage and picks no attacks; pendingPhase holds the
     * phase applied when the music countdown reaches 0.
     */
    private boolean phaseTransition = false;
    private int pendingPhase = 0;

    /**
     * Makes the death handling in die() run once.
     */
    private boolean deadHandled = false;
    /**
     * A fresh random UUID per instance; viewers are added and removed through the entity-tracking
     * overrides below, so players see the bar only while they track the boss.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            UUID.randomUUID(),
            Component.literal("Corrupted Boss"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS
    );

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    /**
     * Empties the bar's viewer list when this removal hook runs.
     */
    @Override
    public void onClientRemoval() {
        super.onClientRemoval();
        this.bossBar.removeAllPlayers();
    }

    /**
     * Runs every server tick. Progress is health over maximum clamped to 0..1, e.g. 500 / 760 ≈
     * 0.658. Label and bar colours are chosen separately, so phase 2 shows a dark purple label on
     * a blue bar, and any phase above 3 gets gold and yellow.
     */
    private void updateBossBar() {
        float hp = this.getHealth();
        float max = this.getMaxHealth();
        float frac = Math.max(0.0f, Math.min(1.0f, hp / max));

        int p = getPhase();
        Component name = Component.literal("Corrupted Boss  ")
                .append(Component.literal("PHASE " + p).withStyle(
                        p == 1 ? ChatFormatting.LIGHT_PURPLE :
                                p == 2 ? ChatFormatting.DARK_PURPLE :
                                        p == 3 ? ChatFormatting.RED : ChatFormatting.GOLD));

        this.bossBar.setName(name);
        this.bossBar.setProgress(frac);

        BossEvent.BossBarColor color = switch (p) {
            case 1 -> BossEvent.BossBarColor.PURPLE;
            case 2 -> BossEvent.BossBarColor.BLUE;
            case 3 -> BossEvent.BossBarColor.RED;
            default -> BossEvent.BossBarColor.YELLOW;
        };
        this.bossBar.setColor(color);
    }

    /**
     * Accepts either a SoundEvent or any object with a public no-argument value() method that
     * returns one, found through reflection. Anything else ends at BEACON_AMBIENT; a null argument
     * does too, since the NullPointerException from getClass() is caught like any other failure.
     */
    private static SoundEvent resolveSound(Object anySound) {
        // If it's a real SoundEvent, return it directly.
        if (anySound instanceof SoundEvent se) return se;

        // If it's a Holder<SoundEvent> (or similar), try to extract via reflection so we don't care about exact Holder type.
        try {
            Method m = anySound.getClass().getMethod("value");
            Object out = m.invoke(anySound);
            if (out instanceof SoundEvent se2) return se2;
        } catch (Throwable ignored) {}

        // Fallback when the sound can't be resolved
        return SoundEvents.BEACON_AMBIENT;
    }

    /**
     * Every caller passes null for except, so no nearby player is left out of hearing the sound.
     */
    private static void playWorld(ServerLevel sw, @Nullable Player except, BlockPos pos, Object soundObj, SoundSource cat, float vol, float pitch) {
        sw.playSound(except, pos, resolveSound(soundObj), cat, vol, pitch);
    }

    /**
     * Stop packets need the sound's registry id rather than the event; an unregistered sound falls
     * back to the minecraft:empty id.
     */
    private static Identifier soundId(Object soundObj) {
        @Nullable Identifier id = BuiltInRegistries.SOUND_EVENT.getKey(resolveSound(soundObj));
        // Should never be null for registered sounds
        return id != null ? id : Identifier.fromNamespaceAndPath("minecraft", "empty");
    }


    /**
     * Sends four stop packets to this one player's connection, one per phase track, in the MASTER
     * category the tracks play in, so whichever phase's track is audible at death stops.
     */
    private void stopBossMusicFor(ServerPlayer sp) {
        // Stop all 4 possible tracks so "died while playing phase4" still works.
        sp.connection.send(new ClientboundStopSoundPacket(soundId(ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_1), SoundSource.MASTER));
        sp.connection.send(new ClientboundStopSoundPacket(soundId(ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_2), SoundSource.MASTER));
        sp.connection.send(new ClientboundStopSoundPacket(soundId(ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_3), SoundSource.MASTER));
        sp.connection.send(new ClientboundStopSoundPacket(soundId(ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_4), SoundSource.MASTER));
    }

    /**
     * Mutable per-sigil state: pos is BlockPos.ZERO until the first placement, and active is set
     * once progress reaches 22.
     */
    private static final class Sigil {
        BlockPos pos = BlockPos.ZERO;
        boolean active = false;
        int progress = 0;
    }

    /**
     * IDLE means no attack is running; DirectorGoal only starts a new one from IDLE, and
     * resetAttack returns to it.
     */
    private enum Attack {
        IDLE,
        CLEAVE,
        SLAM,
        CHARGE,
        VOID_VOLLEY,
        SNIPER_BEAM,
        SHIELD_PRESSURE,
        APOCALYPSE
    }

    /**
     * These lengths also end several attacks: cleave, charge and pressure stop at 16 ticks, volley
     * and slam at 18, and the barrage at 60.
     */
    private static final int ANIM_INTRO_TICKS = 70;
    private static final int ANIM_MELEE_TICKS = 16;
    private static final int ANIM_SHOOT_TICKS = 16;
    private static final int ANIM_TELEPORT_TICKS = 12;
    private static final int ANIM_SHIELD_ON_TICKS = 22;
    private static final int ANIM_SHIELD_BREAK_TICKS = 28;
    private static final int ANIM_FINALE_TICKS = 60;

    /**
     * attackTicks is incremented in tick() before the handler runs, so the first handler call sees
     * 1.
     */
    private Attack currentAttack = Attack.IDLE;
    private int attackTicks = 0;

    // Cooldowns
    private int cdCleave = 0;
    /**
     * Cooldowns in ticks; beginAttack sets one when its attack starts, tick() lowers each by 1
     * down to 0, and 0 means ready. cdDodgeBlink is set by DirectorGoal itself.
     */
    private int cdSlam = 0;
    private int cdCharge = 0;

    private int cdVolley = 0;
    private int cdSniper = 0;
    private int cdDodgeBlink = 0;
    private int cdPressure = 0;
    private int cdApocalypse = 0;

    // Attack state
    private Vec3 cachedTargetPos = null;
    /**
     * Cleared together by beginAttack and resetAttack; cachedTargetPos is filled with the target's
     * position at attack start.
     */
    private int auxCounter = 0;

    /**
     * Resets per-attack state, then sets the attack's cooldown from its start and starts its
     * animation. Since the cooldown runs during the attack, cleave's 26 ticks minus its 16-tick
     * run leave about 10 ticks before it can repeat.
     */
    private void beginAttack(ServerLevel sw, Attack next) {
        this.currentAttack = next;
        this.attackTicks = 0;
        this.auxCounter = 0;
        this.cachedTargetPos = null;

        switch (next) {
            case CLEAVE -> { cdCleave = 26; startOneShot(Anim.MELEE, ANIM_MELEE_TICKS); }
            case SLAM -> { cdSlam = 140; startOneShot(Anim.MELEE, ANIM_MELEE_TICKS); }
            case CHARGE -> { cdCharge = 120; startOneShot(Anim.MELEE, ANIM_MELEE_TICKS); }
            case VOID_VOLLEY -> { cdVolley = 100; startOneShot(Anim.SHOOT, ANIM_SHOOT_TICKS); }
            case SNIPER_BEAM -> { cdSniper = 140; startOneShot(Anim.SHOOT, ANIM_SHOOT_TICKS); }
            case SHIELD_PRESSURE -> { cdPressure = 80; startOneShot(Anim.SHOOT, ANIM_SHOOT_TICKS); }
            case APOCALYPSE -> { cdApocalypse = 160; startOneShot(Anim.FINALE, ANIM_FINALE_TICKS); }
            default -> {}
        }

        LivingEntity t = this.getTarget();
        if (t != null) cachedTargetPos = t.position();
    }

    /**
     * Returns to IDLE so DirectorGoal can pick again; cooldowns stay as they are.
     */
    private void resetAttack() {
        this.currentAttack = Attack.IDLE;
        this.attackTicks = 0;
        this.cachedTargetPos = null;
        this.auxCounter = 0;
    }

    /**
     * Timeline: swing sound on tick 1, a short lunge on 7, the hit on 9, the end on 16. The hit
     * needs the player within 3.6 blocks, measured between points 0.8 above each entity's feet,
     * and in front: a dot product of at least 0.25 with the facing, about 75.5 degrees either
     * side. A player 3 blocks straight to the side gives a dot of 0 and is missed.
     */
    private void tickCleave(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());

        if (attackTicks == 1) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.MASTER, 0.85f, 0.95f);
        }
        if (attackTicks == 7) {
            Vec3 f = this.getViewVector(1.0f).normalize();
            this.push(f.x * 0.25, 0.03, f.z * 0.25);
        }

        if (attackTicks == 9) {
            float dmg = 7.0f;
            double range = 3.6;
            Vec3 forward = this.getViewVector(1.0f).normalize();

            // A box pre-filter reaching 3.6 blocks out and 1.4 up and down from the hitbox; the
            // exact range and angle are checked per player below.
            AABB box = this.getBoundingBox().inflate(range, 1.4, range);
            List<Player> hit = sw.getEntitiesOfClass(Player.class, box,
                    player -> player.isAlive() && !player.isCreative() && !player.isSpectator());

            for (Player p : hit) {
                Vec3 to = p.position().add(0, 0.8, 0).subtract(this.position().add(0, 0.8, 0));
                double dist = to.length();
                if (dist > range) continue;
                Vec3 dir = to.normalize();
                double dot = forward.dot(dir);
                if (dot < 0.25) continue;

                p.hurtServer(sw, sw.damageSources().mobAttack(this), dmg);
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 22, 0));
                sw.sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1.0, p.getZ(), 7, 0.26, 0.18, 0.26, 0.12);
                sw.sendParticles(ParticleTypes.SMOKE, p.getX(), p.getY() + 0.9, p.getZ(), 3, 0.22, 0.14, 0.22, 0.02);
            }

            playWorld(sw, null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.MASTER, 0.75f, 0.95f);
        }

        if (attackTicks >= ANIM_MELEE_TICKS) resetAttack();
    }

    /**
     * Navigation stops on tick 1, a rotating ring of 18 particles marks the 5.2-block radius every
     * other tick through tick 10, and the blast lands on tick 12 at the boss's current position.
     * Damage falls with 3D distance from the feet as 9 − 0.75 × d, so 7.5 at 2 blocks and 5.25 at
     * 5 blocks, never under 4.5. The attack ends once attackTicks reaches 18.
     */
    private void tickSlam(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        if (attackTicks == 1) {
            this.getNavigation().stop();
            playWorld(sw, null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.MASTER, 0.55f, 0.85f);
        }

        Vec3 c = this.position();
        double rad = 5.2;

        if (attackTicks <= 10 && tickCount % 2 == 0) {
            int pts = 18;
            for (int i = 0; i < pts; i++) {
                double a = (i / (double) pts) * Math.PI * 2.0 + tickCount * 0.05;
                double x = c.x + Math.cos(a) * rad;
                double z = c.z + Math.sin(a) * rad;
                sw.sendParticles(Chroma.VOID, x, c.y + 0.12, z, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }

        if (attackTicks == 12) {
            AABB box = new AABB(c.x, c.y, c.z, c.x, c.y, c.z).inflate(rad, 2.5, rad);
            List<Player> hit = sw.getEntitiesOfClass(Player.class, box,
                    player -> player.isAlive() && !player.isCreative() && !player.isSpectator());

            for (Player p : hit) {
                double d = p.position().distanceTo(c);
                if (d > rad) continue;

                float dmg = 9.0f - (float) (d * 0.75);
                dmg = Math.max(4.5f, dmg);

                p.hurtServer(sw, sw.damageSources().magic(), dmg);
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 28, 0));

                // A push of 0.85 outward and 0.24 up; the squared-length guard leaves a player
                // standing at the centre with almost no horizontal push rather than normalizing a
                // zero vector.
                Vec3 kb = p.position().subtract(c);
                if (kb.lengthSqr() > 0.001) kb = kb.normalize().scale(0.85);
                p.push(kb.x, 0.24, kb.z);

                sw.sendParticles(ParticleTypes.SMOKE, p.getX(), p.getY() + 0.9, p.getZ(), 5, 0.25, 0.14, 0.25, 0.02);
            }

            sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 0.6, c.z, 1, 0, 0, 0, 0);
            playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.MASTER, 0.70f, 1.10f);
        }

        if (attackTicks >= ANIM_SHOOT_TICKS + 2) resetAttack();
    }

    /**
     * Roar on tick 1, dash on tick 6, contact hits from 6 through 12, and a brake to 35%
     * horizontal speed as it ends on 16. The dash direction is normalized in 3D, so a target above
     * or below the boss shortens the horizontal part of the 1.15 speed, while a target level with
     * it gets the full 1.15 blocks per tick.
     */
    private void tickCharge(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        if (attackTicks == 1) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.MASTER, 0.60f, 1.35f);
        }
        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());

        if (attackTicks == 6) {
            Vec3 dir = t.position().subtract(this.position()).normalize();
            this.setDeltaMovement(dir.x * 1.15, 0.10, dir.z * 1.15);
            sw.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.2, this.getZ(),
                    10, 0.35, 0.12, 0.35, 0.02);
        }

        // Any player overlapping the widened hitbox gets hurtServer called on each of these ticks,
        // not just once per charge, along with Slowness and a 0.95 push.
        if (attackTicks >= 6 && attackTicks <= 12) {
            AABB box = this.getBoundingBox().inflate(1.1, 1.2, 1.1);
            List<Player> hit = sw.getEntitiesOfClass(Player.class, box,
                    player -> player.isAlive() && !player.isCreative() && !player.isSpectator());

            for (Player p : hit) {
                p.hurtServer(sw, sw.damageSources().mobAttack(this), 8.0f);
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 28, 0));

                Vec3 kb = p.position().subtract(this.position());
                if (kb.lengthSqr() > 0.001) kb = kb.normalize().scale(0.95);
                p.push(kb.x, 0.28, kb.z);

                sw.sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1.0, p.getZ(), 7, 0.26, 0.18, 0.26, 0.12);
            }
        }

        if (attackTicks >= ANIM_MELEE_TICKS) {
            Vec3 v = this.getDeltaMovement();
            this.setDeltaMovement(v.x * 0.35, v.y, v.z * 0.35);
            resetAttack();
        }
    }

    /**
     * Hitscan, no projectile: an enchant-particle beam every other tick through tick 8, then
     * strikes on ticks 9, 12 and 15, each needing line of sight and at most 34 blocks. Each strike
     * does 6.2 magic damage, up to 18.6 in all; a blocked strike only plays a quieter sound. It
     * ends at 18.
     */
    private void tickVoidVolley(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());
        if (attackTicks == 1) playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.MASTER, 0.45f, 1.85f);

        if (tickCount % 2 == 0 && attackTicks <= 8) {
            drawBeam(sw, this.position().add(0, 1.25, 0), t.getEyePosition(), 7, ParticleTypes.ENCHANT, 0.01);
            if (this.random.nextInt(4) == 0) {
                sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.15, this.getZ(), 1, 0.25, 0.12, 0.25, 0.0);
            }
        }

        if (attackTicks == 9 || attackTicks == 12 || attackTicks == 15) {
            if (this.getSensing().hasLineOfSight(t) && this.distanceToSqr(t) <= (34.0 * 34.0)) {
                float dmg = 6.2f;
                t.hurtServer(sw, sw.damageSources().magic(), dmg);
                t.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 22, 0));
                Vec3 to = t.getEyePosition();
                sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, to.x, to.y, to.z, 1, 0, 0, 0, 0);
                sw.sendParticles(ParticleTypes.SMOKE, to.x, to.y, to.z, 6, 0.22, 0.22, 0.22, 0.02);
                playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.MASTER, 0.65f, 1.30f);
            } else {
                playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.MASTER, 0.45f, 1.85f);
            }
        }

        if (attackTicks >= ANIM_SHOOT_TICKS + 2) resetAttack();
    }

    /**
     * Follows the target with a beam of up to 10 particles, 8.5 blocks, every other tick through
     * tick 16, then resolves on tick 18 against the target's position at that moment: with line of
     * sight within 44 blocks it deals 11 magic damage plus Weakness and Slowness, otherwise only
     * smoke and a sound. It ends at 24.
     */
    private void tickSniperBeam(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());

        Vec3 from = this.position().add(0, 1.25, 0);
        Vec3 to = t.getEyePosition();

        if (attackTicks == 1) playWorld(sw, null, this.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.MASTER, 0.45f, 1.60f);

        if (attackTicks <= 16 && tickCount % 2 == 0) {
            drawBeam(sw, from, to, 10, Chroma.VOID, 0.0);
            if (attackTicks % 6 == 0) sw.sendParticles(ParticleTypes.SMOKE, to.x, to.y, to.z, 2, 0.15, 0.15, 0.15, 0.0);
        }

        if (attackTicks == 18) {
            boolean sees = this.getSensing().hasLineOfSight(t);
            double dist2 = this.distanceToSqr(t);
            if (sees && dist2 <= (44.0 * 44.0)) {
                float dmg = 11.0f;
                t.hurtServer(sw, sw.damageSources().magic(), dmg);
                t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 45, 0));
                t.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 35, 0));
                sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, to.x, to.y, to.z, 1, 0, 0, 0, 0);
                sw.sendParticles(ParticleTypes.SMOKE, to.x, to.y, to.z, 10, 0.25, 0.25, 0.25, 0.02);
                playWorld(sw, null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.MASTER, 0.55f, 1.55f);
            } else {
                sw.sendParticles(ParticleTypes.SMOKE, to.x, to.y, to.z, 6, 0.22, 0.22, 0.22, 0.02);
                playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.MASTER, 0.50f, 1.90f);
            }
        }

        if (attackTicks >= 24) resetAttack();
    }

    /**
     * Runs only while shielded, ending at once if the shield drops. On ticks where tickCount is a
     * multiple of 10, every sigil hurts players within 2.2 blocks of its centre for 2 magic damage
     * plus Slowness, one or two pulses in the 16 ticks, so players standing in sigils to break the
     * shield take damage.
     */
    private void tickShieldPressure(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        if (!isShieldActive()) { resetAttack(); return; }

        if (attackTicks == 1) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.MASTER, 0.50f, 1.20f);
        }

        for (Sigil s : sigils) {
            if (tickCount % 10 != 0) continue;

            Vec3 c = Vec3.atCenterOf(s.pos);
            AABB box = new AABB(c.x, c.y, c.z, c.x, c.y, c.z).inflate(2.2, 2.0, 2.2);

            List<Player> hit = sw.getEntitiesOfClass(Player.class, box,
                    player -> player.isAlive() && !player.isCreative() && !player.isSpectator());

            for (Player p : hit) {
                if (p.distanceToSqr(c) > (2.2 * 2.2)) continue;

                p.hurtServer(sw, sw.damageSources().magic(), 2.0f);
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 18, 0));
                sw.sendParticles(ParticleTypes.SMOKE, p.getX(), p.getY() + 0.9, p.getZ(), 2, 0.18, 0.12, 0.18, 0.02);
            }
        }

        if (attackTicks >= ANIM_SHOOT_TICKS) resetAttack();
    }

    /**
     * Sixty-tick barrage. Every fifth tick it fires 3 to 5 large fireballs of explosion power 3
     * from 2.25 above the boss at random points up to 10 blocks either side of the target and up
     * to 2.4 above it; every sixteenth tick it blows up a random surface spot within 9 blocks.
     * Over ticks 5 to 60 that makes 12 volleys, 36 to 60 fireballs, and blasts on ticks 16, 32 and
     * 48. hurtServer ignores the boss's own fireballs in phase 4.
     */
    private void tickApocalypse(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        if (attackTicks == 1) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SPAWN,
                    SoundSource.MASTER, 0.80f, 0.75f);
            playWorld(sw, null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                    SoundSource.MASTER, 0.70f, 1.85f);
        }

        // Starts the hover when it is off, for example after a reload, since hovering is not part
        // of the save.
        if (!this.hovering) startPhase4Hover(sw);

        if (attackTicks % 5 == 0) {
            Vec3 originBase = this.position().add(0, 2.25, 0);

            int shots = 3 + this.random.nextInt(3);
            for (int s = 0; s < shots; s++) {
                Vec3 base = t.position();

                double ox = (this.random.nextDouble() * 2.0 - 1.0) * 10.0;
                double oz = (this.random.nextDouble() * 2.0 - 1.0) * 10.0;
                double oy = this.random.nextDouble() * 2.4;

                Vec3 aim = base.add(ox, oy, oz);

                Vec3 raw = aim.subtract(originBase);
                // Guards against an aim point at the origin itself: falls back to the boss's view
                // direction and then to +Z, since a near-zero vector has no direction to
                // normalize.
                if (raw.lengthSqr() < 0.01) {
                    raw = this.getViewVector(1.0F);
                    if (raw.lengthSqr() < 0.01) raw = new Vec3(0, 0, 1);
                }

                Vec3 vel = raw.normalize().scale(1.02);

                // The spawn point is pushed at least 2.2 blocks out along the aim, more for a wide
                // hitbox (0.6 of the width plus 1.2), so the fireball starts outside the boss.
                double out = Math.max(2.2, this.getBbWidth() * 0.60 + 1.20);
                Vec3 spawnPos = originBase.add(vel.normalize().scale(out));

                LargeFireball fb = new LargeFireball(sw, this, vel, 3);
                fb.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                sw.addFreshEntity(fb);

                sw.sendParticles(ParticleTypes.SMOKE, spawnPos.x, spawnPos.y, spawnPos.z, 2, 0.15, 0.12, 0.15, 0.02);
                if (this.random.nextInt(2) == 0) {
                    sw.sendParticles(ParticleTypes.FLAME, spawnPos.x, spawnPos.y, spawnPos.z, 1, 0.12, 0.08, 0.12, 0.01);
                }
            }
        }

        if (attackTicks % 16 == 0) {
            Vec3 base = t.position();
            int x = Mth.floor(base.x + (this.random.nextDouble() * 2.0 - 1.0) * 9.0);
            int z = Mth.floor(base.z + (this.random.nextDouble() * 2.0 - 1.0) * 9.0);
            // The heightmap top puts the blast on the highest motion-blocking surface in that
            // column, even a roof above the target.
            int y = sw.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);

            Vec3 pos = new Vec3(x + 0.5, y + 0.05, z + 0.5);

            sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y + 0.2, pos.z, 1, 0, 0, 0, 0);
            sw.sendParticles(ParticleTypes.SMOKE, pos.x, pos.y + 0.25, pos.z, 14, 0.65, 0.22, 0.65, 0.02);
            playWorld(sw, null, BlockPos.containing(pos), SoundEvents.GENERIC_EXPLODE,
                    SoundSource.MASTER, 0.70f, 1.20f);

            sw.explode(this, pos.x, pos.y, pos.z, 2.8f, Level.ExplosionInteraction.MOB);
        }

        if (attackTicks >= ANIM_FINALE_TICKS) resetAttack();
    }

    /**
     * Places one particle every 0.85 blocks from `from` toward `to`, capped at maxSteps: a 5-block
     * gap gives 5.88, truncated to 5 particles. A gap under 0.85 blocks draws nothing, and a
     * particle argument that is not a ParticleOptions is drawn as ENCHANT.
     */
    private static void drawBeam(ServerLevel sw, Vec3 from, Vec3 to, int maxSteps, Object particle, double speed) {
        Vec3 dir = to.subtract(from);
        double len = Math.max(0.01, dir.length());
        Vec3 step = dir.normalize().scale(0.85);

        Vec3 cur = from;
        int steps = (int) Math.min(maxSteps, len / 0.85);
        for (int i = 0; i < steps; i++) {
            if (particle instanceof ParticleOptions po) {
                sw.sendParticles(po, cur.x, cur.y, cur.z, 1, 0.01, 0.01, 0.01, speed);
            } else {
                sw.sendParticles(ParticleTypes.ENCHANT, cur.x, cur.y, cur.z, 1, 0.01, 0.01, 0.01, speed);
            }
            cur = cur.add(step);
        }
    }

    // -------------------------
    // AI Director
    // -------------------------
    private class DirectorGoal extends Goal {
        /**
         * A priority-0 goal holding the MOVE and LOOK flags; canUse always returns true, and it is
         * the only caller of beginAttack.
         */
        DirectorGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() { return true; }

        /**
         * Skips the tick during a transition or while an attack runs, drops creative or spectator
         * targets, and when there is no live target picks a random living non-creative,
         * non-spectator player within 40 blocks and returns for that tick. Choices then go in
         * priority order per phase, each roll is independent per tick, and squared distances are
         * compared to avoid square roots.
         */
        @Override
        public void tick() {
            if (CubeEntity.this.phaseTransition) return;
            if (CubeEntity.this.currentAttack != Attack.IDLE) return;

            LivingEntity t = CubeEntity.this.getTarget();

            if (t instanceof Player pt && (pt.isCreative() || pt.isSpectator())) {
                CubeEntity.this.setTarget(null);
                t = null;
            }

            if (t == null || !t.isAlive()) {
                List<Player> nearby = CubeEntity.this.level().getEntitiesOfClass(
                        Player.class,
                        new AABB(CubeEntity.this.blockPosition()).inflate(40.0),
                        player -> player.isAlive() && !player.isCreative() && !player.isSpectator()
                );
                if (!nearby.isEmpty()) CubeEntity.this.setTarget(nearby.get(CubeEntity.this.getRandom().nextInt(nearby.size())));
                return;
            }

            ServerLevel sw = (ServerLevel) CubeEntity.this.level();

            int p = CubeEntity.this.getPhase();
            double dist2 = CubeEntity.this.distanceToSqr(t);
            boolean sees = CubeEntity.this.getSensing().hasLineOfSight(t);

            // Phase 1 melee: slam within 7 blocks on a 1-in-4 roll, cleave within 4.2, charge
            // between 4.2 and 14 on a 1-in-3 roll, otherwise walk to the target at 1.12 speed.
            if (p == 1) {
                if (CubeEntity.this.cdSlam == 0 && dist2 < 7.0 * 7.0 && CubeEntity.this.random.nextInt(4) == 0) {
                    CubeEntity.this.beginAttack(sw, Attack.SLAM);
                    return;
                }
                if (CubeEntity.this.cdCleave == 0 && dist2 < 4.2 * 4.2) {
                    CubeEntity.this.beginAttack(sw, Attack.CLEAVE);
                    return;
                }
                if (CubeEntity.this.cdCharge == 0 && dist2 >= 4.2 * 4.2 && dist2 < 14.0 * 14.0 && CubeEntity.this.random.nextInt(3) == 0) {
                    CubeEntity.this.beginAttack(sw, Attack.CHARGE);
                    return;
                }
                CubeEntity.this.getNavigation().moveTo(t, 1.12);
                return;
            }

            // Phase 2 ranged: the kite movement runs every tick first, then a side blink within
            // 7.5 blocks on a 1-in-3 roll, a sniper beam beyond 14 blocks with sight on 1-in-3, or
            // a volley with sight on 1-in-2. The 120-tick blink cooldown is set before
            // tryBlinkSide, so a blink that finds no room still waits out the full cooldown.
            if (p == 2) {
                CubeEntity.this.tickPhase2Evasion(sw, t);

                if (CubeEntity.this.cdDodgeBlink == 0 && dist2 < 7.5 * 7.5 && CubeEntity.this.random.nextInt(3) == 0) {
                    CubeEntity.this.cdDodgeBlink = 120;
                    CubeEntity.this.tryBlinkSide(sw, t);
                    return;
                }

                if (CubeEntity.this.cdSniper == 0 && sees && dist2 > 14.0 * 14.0 && CubeEntity.this.random.nextInt(3) == 0) {
                    CubeEntity.this.beginAttack(sw, Attack.SNIPER_BEAM);
                    return;
                }
                if (CubeEntity.this.cdVolley == 0 && sees && CubeEntity.this.random.nextInt(2) == 0) {
                    CubeEntity.this.beginAttack(sw, Attack.VOID_VOLLEY);
                    return;
                }
                return;
            }

            if (p == 3) {
                // Phase 3: shield sigils are the gate. While shield is ON, Cube is immovable.
                if (CubeEntity.this.isShieldActive()) {
                    // With the shield up the boss stays pinned and facing the target, with a
                    // 1-in-2 roll each ready tick for the pressure pulse around the sigils.
                    CubeEntity.this.tickPhase3ShieldMovement(sw, t);

                    // Allow pressure attack while shielded (it doesn't move)
                    if (CubeEntity.this.cdPressure == 0 && CubeEntity.this.random.nextInt(2) == 0) {
                        CubeEntity.this.beginAttack(sw, Attack.SHIELD_PRESSURE);
                        return;
                    }
                    return;
                }

                // Shield OFF: attack mode
                if (CubeEntity.this.cdVolley == 0 && sees && CubeEntity.this.random.nextInt(3) != 0) {
                    // Shield down: volley with sight on a 2-in-3 roll, cleave within 4.2, slam
                    // within 9 on 1-in-4, otherwise chase at 1.15.
                    CubeEntity.this.beginAttack(sw, Attack.VOID_VOLLEY);
                    return;
                }
                if (CubeEntity.this.cdCleave == 0 && dist2 < 4.2 * 4.2) {
                    CubeEntity.this.beginAttack(sw, Attack.CLEAVE);
                    return;
                }
                if (CubeEntity.this.cdSlam == 0 && dist2 < 9.0 * 9.0 && CubeEntity.this.random.nextInt(4) == 0) {
                    CubeEntity.this.beginAttack(sw, Attack.SLAM);
                    return;
                }
                CubeEntity.this.getNavigation().moveTo(t, 1.15);
                return;
            }

            // Phase 4: APOCALYPSE whenever it is off cooldown
            if (CubeEntity.this.cdApocalypse == 0 && CubeEntity.this.random.nextInt(2) == 0) {
                // Phase 4 gives no movement order; between barrages tickHover holds the boss at
                // its hover height.
                CubeEntity.this.beginAttack(sw, Attack.APOCALYPSE);
            }
        }
    }

    // Phase2 safe kite
    private void tickPhase2Evasion(ServerLevel sw, LivingEntity t) {
        // A height gap over 8 blocks in phase 2 teleports the boss at once when off cooldown, and
        // sets the cooldown as tickForceTeleport does.
        if (forceTeleportCd == 0 && Math.abs(this.getY() - t.getY()) > PHASE2_RAVINE_Y_DIFF) {
            forceTeleportCd = FORCE_TELEPORT_COOLDOWN;
            forceTeleportNearTarget(sw, t);
            return;
        }

        // Aims to stay 12 to 18 blocks from the target: closer, it moves away with some strafe;
        // farther, it moves back with strafe; in between, it only strafes, and the strafe side
        // flips every 40 ticks. Example: boss 8 blocks east of the target, away = (1, 0, 0) and
        // its cross with up is (0, 0, 1), so move = (1, 0, 0.65) and the path goal is 5 east and
        // 3.25 south, or north after a flip, of the boss.
        double dist = Math.sqrt(this.distanceToSqr(t));
        double desiredMin = 12.0;
        double desiredMax = 18.0;

        Vec3 toBoss = this.position().subtract(t.position());
        if (toBoss.lengthSqr() < 0.001) toBoss = new Vec3(1, 0, 0);
        Vec3 away = toBoss.normalize();

        Vec3 strafe = away.cross(new Vec3(0, 1, 0)).normalize();
        if ((tickCount / 40) % 2 == 0) strafe = strafe.scale(-1.0);

        Vec3 move;
        if (dist < desiredMin) {
            move = away.scale(1.0).add(strafe.scale(0.65));
        } else if (dist > desiredMax) {
            Vec3 toward = away.scale(-0.85);
            move = toward.add(strafe.scale(0.55));
        } else {
            move = strafe.scale(0.95);
        }

        double tx = this.getX() + move.x * 5.0;
        double tz = this.getZ() + move.z * 5.0;

        double dx = tx - t.getX();
        double dz = tz - t.getZ();
        double hd = Math.sqrt(dx * dx + dz * dz);
        // Clamps the goal to 20 blocks horizontally from the target along the same bearing; a goal
        // 25 blocks out is scaled by 0.8.
        if (hd > PHASE2_MAX_KITE_DIST) {
            double s = PHASE2_MAX_KITE_DIST / Math.max(0.001, hd);
            tx = t.getX() + dx * s;
            tz = t.getZ() + dz * s;
        }

        // Y comes from the heightmap top, so the path goal is the highest surface in that column
        // even under a roof.
        int ty = sw.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(tx), Mth.floor(tz));
        this.getNavigation().moveTo(tx, ty, tz, 1.22);
        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());
    }

    /**
     * Keeps the boss still and facing the target; tick() also pins it each tick while shielded,
     * and this adds the facing.
     */
    private void tickPhase3ShieldMovement(ServerLevel sw, LivingEntity t) {
        // Shield is an "immovable gate": completely stationary + predictable.
        this.getNavigation().stop();

        // Zero out movement so physics/goals can't drift it.
        this.setDeltaMovement(Vec3.ZERO);

        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());
    }

    /**
     * The TELEPORT animation starts before any check, so it plays even when no room is found and
     * the boss stays put. The destination is 4.5 blocks to a random side of the direction the
     * target faces, at the column's surface height, and must pass hasClearance.
     */
    private void tryBlinkSide(ServerLevel sw, LivingEntity target) {
        startOneShot(Anim.TELEPORT, ANIM_TELEPORT_TICKS);

        Vec3 dir = target.getViewVector(1.0f).normalize();
        Vec3 side = dir.cross(new Vec3(0, 1, 0)).normalize();
        if (this.random.nextBoolean()) side = side.scale(-1.0);

        Vec3 base = target.position().add(side.scale(4.5));
        int bx = Mth.floor(base.x);
        int bz = Mth.floor(base.z);
        int by = sw.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);

        if (!hasClearance(sw, bx, by, bz)) return;

        // one-time dissolve + reappear
        sw.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.9, this.getZ(), 6, 0.35, 0.18, 0.35, 0.02);
        sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 10, 0.45, 0.35, 0.45, 0.04);

        this.snapTo(bx + 0.5, by, bz + 0.5);

        sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 12, 0.45, 0.35, 0.45, 0.04);
        sw.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.9, this.getZ(), 6, 0.35, 0.18, 0.35, 0.02);

        playWorld(sw, null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.MASTER, 0.75f, 0.90f);
    }

    /**
     * Called every tick from tick() before the phase-transition return, so it can move the boss
     * even while a transition runs. Only a living, non-creative, non-spectator player target
     * qualifies.
     */
    private void tickForceTeleport(ServerLevel sw) {
        if (forceTeleportCd > 0) return;
        LivingEntity t0 = this.getTarget();
        if (!(t0 instanceof Player pt) || !pt.isAlive() || pt.isCreative() || pt.isSpectator()) return;

        // The boss always teleports when more than 32 blocks away, and in phase 2 also when the
        // height gap is over 8 blocks; the 25-tick cooldown is set after every attempt.
        boolean tooFar = this.distanceToSqr(pt) > (FORCE_TELEPORT_DIST * FORCE_TELEPORT_DIST);
        boolean ravine = (getPhase() == 2) && Math.abs(this.getY() - pt.getY()) > PHASE2_RAVINE_Y_DIFF;
        if (!tooFar && !ravine) return;

        forceTeleportNearTarget(sw, pt);
        forceTeleportCd = FORCE_TELEPORT_COOLDOWN;
    }

    /**
     * Tries 28 random spots 3.5 to 7.5 blocks from the target at surface height, taking the first
     * with a solid floor and room for the hitbox; failing that, the target's own column. Returns
     * whether the boss moved. The animation, navigation stop and velocity reset happen first, so a
     * failed attempt still halts the boss.
     */
    private boolean forceTeleportNearTarget(ServerLevel sw, LivingEntity target) {
        startOneShot(Anim.TELEPORT, ANIM_TELEPORT_TICKS);

        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);

        Vec3 base = target.position();
        int bx = Mth.floor(base.x);
        int bz = Mth.floor(base.z);

        for (int tries = 0; tries < 28; tries++) {
            double ang = this.random.nextDouble() * Math.PI * 2.0;
            double r = 3.5 + this.random.nextDouble() * 4.0;

            int x = bx + Mth.floor(Math.cos(ang) * r);
            int z = bz + Mth.floor(Math.sin(ang) * r);
            int y = sw.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);

            if (!hasClearance(sw, x, y, z)) continue;

            sw.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.9, this.getZ(), 8, 0.35, 0.18, 0.35, 0.02);
            sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 14, 0.45, 0.35, 0.45, 0.04);

            this.snapTo(x + 0.5, y, z + 0.5);

            sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 16, 0.45, 0.35, 0.45, 0.04);
            sw.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.9, this.getZ(), 8, 0.35, 0.18, 0.35, 0.02);

            playWorld(sw, null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.MASTER, 0.85f, 0.95f);
            return true;
        }

        int fx = bx;
        int fz = bz;
        int fy = sw.getHeight(Heightmap.Types.MOTION_BLOCKING, fx, fz);
        if (hasClearance(sw, fx, fy, fz)) {
            sw.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.9, this.getZ(), 8, 0.35, 0.18, 0.35, 0.02);
            sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 14, 0.45, 0.35, 0.45, 0.04);

            this.snapTo(fx + 0.5, fy, fz + 0.5);

            sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 16, 0.45, 0.35, 0.45, 0.04);
            sw.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.9, this.getZ(), 8, 0.35, 0.18, 0.35, 0.02);

            playWorld(sw, null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.MASTER, 0.85f, 0.95f);
            return true;
        }

        return false;
    }

    /**
     * Solid means non-air with a non-empty collision shape; a block without one, such as tall
     * grass, counts as open.
     */
    private static boolean isSolid(ServerLevel sw, int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        BlockState st = sw.getBlockState(p);
        return !st.isAir() && !st.getCollisionShape(sw, p).isEmpty();
    }

    /**
     * Checks every block the hitbox would overlap if centred on x, z with its feet at y; any block
     * with collision, or any block in an unloaded chunk, fails. With a width and height of 2.0 at
     * x = 10, columns 9 to 11 and layers y to y + 2 are checked, 27 blocks in all.
     */
    private boolean isAirColumnForHitbox(ServerLevel sw, int x, int y, int z) {
        double w = this.getBbWidth();
        double h = this.getBbHeight();

        int minX = Mth.floor(x - w / 2.0);
        int maxX = Mth.floor(x + w / 2.0);
        int minZ = Mth.floor(z - w / 2.0);
        int maxZ = Mth.floor(z + w / 2.0);
        int maxY = Mth.floor(y + h);

        for (int ix = minX; ix <= maxX; ix++) {
            for (int iz = minZ; iz <= maxZ; iz++) {
                for (int iy = y; iy <= maxY; iy++) {
                    BlockPos bp = new BlockPos(ix, iy, iz);
                    if (!sw.hasChunkAt(bp)) return false;
                    BlockState st = sw.getBlockState(bp);
                    if (!st.isAir() && !st.getCollisionShape(sw, bp).isEmpty()) return false;
                }
            }
        }
        return true;
    }

    /**
     * A destination needs a solid block under the feet and a hitbox-sized open space above.
     */
    private boolean hasClearance(ServerLevel sw, int x, int y, int z) {
        if (!isSolid(sw, x, y - 1, z)) return false;
        return isAirColumnForHitbox(sw, x, y, z);
    }

    /**
     * Plays the phase's track once at the boss's position to all listeners in range and arms
     * musicTicksLeft; the 40-tick floor keeps a short length from restarting the track almost
     * every tick. Unknown phases fall back to the phase 1 track and length.
     */
    private void startPhaseTrack(ServerLevel sw, int phase) {
        SoundEvent ev = switch (phase) {
            case 1 -> ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_1;
            case 2 -> ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_2;
            case 3 -> ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_3;
            case 4 -> ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_4;
            default -> ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_1;
        };
        int len = switch (phase) {
            case 1 -> MUSIC_P1_TICKS;
            case 2 -> MUSIC_P2_TICKS;
            case 3 -> MUSIC_P3_TICKS;
            case 4 -> MUSIC_P4_TICKS;
            default -> MUSIC_P1_TICKS;
        };

        // Non-looping; we schedule the next track to make it feel continuous.
        sw.playSound(null, this.blockPosition(), resolveSound(ev), SoundSource.MASTER, MUSIC_VOLUME, 1.0f);

        this.musicTicksLeft = Math.max(40, len);
    }

    /**
     * The guard makes repeat calls do nothing until the transition ends. musicTicksLeft is left
     * untouched, so the transition lasts whatever remains of the current track: with 300 ticks
     * left, the boss is frozen and immune for 15 seconds.
     */
    private void beginPhaseTransition(ServerLevel sw, int nextPhase) {
        if (phaseTransition) return;
        phaseTransition = true;
        pendingPhase = nextPhase;

        // Cancel any attack + stop movement
        this.resetAttack();
        startOneShot(Anim.INTRO, ANIM_INTRO_TICKS);
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);

        // Phase-transition cues
        sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.1, this.getZ(), 1, 0, 0, 0, 0);
        sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.1, this.getZ(), 35, 0.90, 0.60, 0.90, 0.08);
        playWorld(sw, null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.MASTER, 0.80f, 0.70f);

        // Reset gravity/hover
        this.setNoGravity(false);
        this.hovering = false;

        // Disable shield during the transition (phase3Init re-enables it)
        setShieldActive(false);
        sigilWindowLeft = 0;
    }

    /**
     * Counts down every tick, including during transitions, which is what ends them; the track
     * restarts only outside a transition while the boss is alive and its death not yet handled.
     */
    private void tickMusicLoop(ServerLevel sw) {
        if (musicTicksLeft > 0) musicTicksLeft--;

        // When the track runs out, restart the current phase's track
        if (!phaseTransition && musicTicksLeft <= 0 && isAlive() && !deadHandled) {
            startPhaseTrack(sw, getPhase());
        }
    }

    /**
     * While frozen, every sixth tick puts 26 particles on a 1.2-block sphere around the chest;
     * acos(2v − 1) spreads them evenly over the sphere instead of bunching them at the poles. When
     * the countdown reaches 0 it applies pendingPhase, sets up the shield or hover the new phase
     * needs, and starts the new track, which refills the countdown.
     */
    private void tickPhaseTransition(ServerLevel sw) {
        // Stay completely still during transition
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);

        Vec3 c = this.position().add(0, 1.0, 0);

        if (tickCount % 6 == 0) {
            for (int i = 0; i < 26; i++) {
                double u = this.random.nextDouble();
                double v = this.random.nextDouble();
                double theta = 2 * Math.PI * u;
                double phi = Math.acos(2 * v - 1);
                double r = 1.2;

                double x = c.x + r * Math.sin(phi) * Math.cos(theta);
                double y = c.y + r * Math.cos(phi);
                double z = c.z + r * Math.sin(phi) * Math.sin(theta);

                sw.sendParticles(Chroma.VOID, x, y, z, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }

        if (tickCount % 30 == 0) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.BEACON_AMBIENT,
                    SoundSource.MASTER, 0.45f, 1.35f);
        }

        if (musicTicksLeft <= 0) {
            phaseTransition = false;
            setPhase(pendingPhase);
            pendingPhase = 0;

            if (getPhase() == 3) {
                phase3Init(sw); // enables shield at P3 start
            } else {
                setShieldActive(false);
                sigilWindowLeft = 0;
            }

            if (getPhase() == 4) startPhase4Hover(sw);
            else {
                this.setNoGravity(false);
                this.hovering = false;
            }

            sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.1, this.getZ(), 1, 0, 0, 0, 0);
            sw.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 1.1, this.getZ(), 28, 0.90, 0.60, 0.90, 0.05);
            playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.MASTER, 0.70f, 1.00f);

            startPhaseTrack(sw, getPhase());
        }
    }

    /**
     * Moves only one phase per call, so a big hit drops phases one at a time: at 400 / 760 ≈ 0.526
     * in phase 1, the boss transitions to phase 2 first, and on the tick after that transition
     * ends it transitions again to phase 3. Nothing is checked during a transition.
     */
    private void checkPhaseThresholds(ServerLevel sw) {
        if (phaseTransition) return;
        int p = getPhase();
        float hpFrac = this.getHealth() / this.getMaxHealth();

        if (p == 1 && hpFrac <= PHASE_2_AT) beginPhaseTransition(sw, 2);
        else if (p == 2 && hpFrac <= PHASE_3_AT) beginPhaseTransition(sw, 3);
        else if (p == 3 && hpFrac <= PHASE_4_AT) beginPhaseTransition(sw, 4);
    }

    private boolean hovering = false;
    /**
     * The height tickHover steers toward, set in startPhase4Hover.
     */
    private double hoverY = 0.0;

    /**
     * Sets the hover height 3.4 blocks above where the boss is at this moment and turns gravity
     * off; called at the start of phase 4 and by the barrage when hovering is off.
     */
    private void startPhase4Hover(ServerLevel sw) {
        hovering = true;
        hoverY = this.getY() + 3.4;
        this.setNoGravity(true);
        this.getNavigation().stop();

        // one-time cue
        sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.1, this.getZ(), 22, 0.75, 0.60, 0.75, 0.06);
        playWorld(sw, null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.MASTER, 0.85f, 0.85f);
    }

    /**
     * Vertical speed is 8% of the gap to hoverY, clamped to ±0.24: a 3.4-block gap gives 0.272,
     * clamped to 0.24, while a 1-block gap gives 0.08, so it eases in. Horizontal speed is cut to
     * 70% each tick, which damps drift from pushes.
     */
    private void tickHover(ServerLevel sw) {
        if (!hovering) return;

        double dy = hoverY - this.getY();
        float vy = Mth.clamp((float) (dy * 0.08), -0.24f, 0.24f);

        Vec3 v = this.getDeltaMovement();
        this.setDeltaMovement(v.x * 0.70, vy, v.z * 0.70);

        if (tickCount % 8 == 0) {
            sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.05, this.getZ(),
                    1, 0.30, 0.22, 0.30, 0.02);
        }

        LivingEntity t = this.getTarget();
        if (t != null) this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());
    }

    /**
     * The XP dropped on death is set to 420.
     */
    public CubeEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.xpReward = 420;
    }

    /**
     * Defaults for the synced keys: the boss starts in phase 1, unshielded and idle.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
        builder.define(PHASE, 1);
        builder.define(SHIELD, false);
    }

    // The fight state is saved with the boss, so a reload resumes the same phase and shield
    // instead of starting over at phase 1.
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Seven keys; readAdditionalSaveData reads the same names, so renaming one side only would
        // drop that value on load.
        super.addAdditionalSaveData(output);
        output.putBoolean("MusicStarted", musicStarted);
        output.putInt("Phase", getPhase());
        output.putBoolean("Shield", isShieldActive());
        output.putInt("Phase3ShieldBreaks", phase3ShieldBreaks);
        output.putBoolean("Phase3SecondShieldQueued", phase3SecondShieldQueued);
        output.putFloat("Phase3StartHp", phase3StartHp);
        output.putFloat("Phase3HalfHp", phase3HalfHp);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys fall back to the fresh-boss values, phase 1 with no shield.
        super.readAdditionalSaveData(input);
        musicStarted = input.getBooleanOr("MusicStarted", false);
        setPhase(input.getIntOr("Phase", 1));
        setShieldActive(input.getBooleanOr("Shield", false));
        phase3ShieldBreaks = input.getIntOr("Phase3ShieldBreaks", 0);
        phase3SecondShieldQueued = input.getBooleanOr("Phase3SecondShieldQueued", false);
        phase3StartHp = input.getFloatOr("Phase3StartHp", 0.0f);
        phase3HalfHp = input.getFloatOr("Phase3HalfHp", 0.0f);
    }

    /**
     * Base attributes; MAX_HEALTH comes from MAX_HP, and the phase fractions apply to whatever
     * maximum health the boss ends up with.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, (double) MAX_HP)
                .add(Attributes.MOVEMENT_SPEED, MOVE_SPEED)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, KB_RESIST)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 9.0);
    }

    /**
     * DirectorGoal at priority 0, the lowest number, ranks ahead of the stroll and look goals.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new DirectorGoal());
        this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 18.0F));
    }

    /**
     * Order matters here: the animation timer and bar update come first, cooldowns drop before
     * this tick's attack step, sigils and thresholds run before the transition check so a
     * threshold crossing freezes the boss on that same tick, and the animation update comes last
     * so it sees any one-shot started this tick. The client side only runs the base tick.
     */
    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;

        ServerLevel sw = (ServerLevel) this.level();
        // The first server tick forces phase 1 and starts its track; musicStarted is saved, so a
        // reload skips this and the music loop restarts the saved phase's track.
        if (!musicStarted) {
            musicStarted = true;
            setPhase(1);
            startPhaseTrack(sw, 1);
        }

        tickOneShotTimer();
        updateBossBar();
        tickMusicLoop(sw);

        if (cdCleave > 0) cdCleave--;
        if (cdSlam > 0) cdSlam--;
        if (cdCharge > 0) cdCharge--;

        if (cdVolley > 0) cdVolley--;
        if (cdSniper > 0) cdSniper--;
        if (cdDodgeBlink > 0) cdDodgeBlink--;
        if (cdPressure > 0) cdPressure--;
        if (cdApocalypse > 0) cdApocalypse--;

        if (forceTeleportCd > 0) forceTeleportCd--;

        // Drops creative and spectator targets every tick, not only when DirectorGoal runs.
        if (this.getTarget() instanceof Player tp && (tp.isCreative() || tp.isSpectator())) this.setTarget(null);

        tickForceTeleport(sw);

        // Shield gate: if active in Phase 3, pin Cube in place
        if (!phaseTransition && getPhase() == 3 && isShieldActive()) {
            this.getNavigation().stop();
            this.setDeltaMovement(Vec3.ZERO);
        }

        tickSigils(sw);

        checkPhaseThresholds(sw);

        // During a transition, hover, ambient particles and attacks are skipped; any attack was
        // already cancelled when the transition began.
        if (phaseTransition) {
            tickPhaseTransition(sw);
            updateVanillaAnimStateServer();
            return;
        }

        if (getPhase() == 4) tickHover(sw);
        else {
            // Outside phase 4 gravity is forced back on each tick, so a hover never outlasts its
            // phase.
            this.setNoGravity(false);
            this.hovering = false;
        }

        // Subtle ambient particle
        if (tickCount % (getPhase() == 1 ? 18 : 12) == 0) {
            // One ambient particle every 18 ticks in phase 1 and every 12 after.
            sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 1, 0.28, 0.24, 0.28, 0.02);
        }

        if (currentAttack != Attack.IDLE) {
            attackTicks++;
            switch (currentAttack) {
                case CLEAVE -> tickCleave(sw);
                case SLAM -> tickSlam(sw);
                case CHARGE -> tickCharge(sw);

                case VOID_VOLLEY -> tickVoidVolley(sw);
                case SNIPER_BEAM -> tickSniperBeam(sw);
                case SHIELD_PRESSURE -> tickShieldPressure(sw);
                case APOCALYPSE -> tickApocalypse(sw);

                default -> {}
            }
        }

        updateVanillaAnimStateServer();
    }

    /**
     * Refills air while underwater, so the air meter stays full when submerged; hurtServer also
     * refuses drowning damage.
     */
    @Override
    protected void customServerAiStep(ServerLevel world) {
        super.customServerAiStep(world);
        if (this.isUnderWater()) {
            this.setAirSupply(this.getMaxAirSupply());
            if (this.tickCount % 18 == 0) {
                world.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.4, this.getZ(),
                        1, 0.2, 0.1, 0.2, 0.02);
            }
        }
    }

    /**
     * Checks run in order: a transition refuses all damage, drowning is refused, phase 4 refuses
     * damage credited to the boss or to a large fireball it owns, and the phase 3 shield refuses
     * everything. What passes is scaled before the base handling: ×0.92 in phase 4 and ×0.88 for
     * arrows or thrown items, so a 10-damage arrow in phase 4 becomes 10 × 0.92 × 0.88 ≈ 8.1.
     */
    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        if (phaseTransition) {
            world.sendParticles(ParticleTypes.ENCHANT, this.getX(), this.getY() + 1.0, this.getZ(),
                    1, 0.25, 0.18, 0.25, 0.0);
            playWorld(world, null, this.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.MASTER, 0.12f, 1.8f);
            return false;
        }

        if (source.is(DamageTypes.DROWN)) return false;

        // Phase 4: Cube should not self-harm from its own fireballs.
        if (getPhase() == 4) {
            Entity attacker = source.getEntity();
            Entity direct = source.getDirectEntity();

            if (attacker == this) return false;

            if (direct instanceof LargeFireball fb) {
                Entity owner = fb.getOwner();
                if (owner == this) return false;
            }
        }

        // Shield gate: ignore damage while shield is on in Phase 3
        if (getPhase() == 3 && isShieldActive()) {
            world.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.1, this.getZ(),
                    3, 0.35, 0.22, 0.35, 0.01);
            playWorld(world, null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_HIT,
                    SoundSource.MASTER, 0.22f, 1.9f);
            return false;
        }

        if (getPhase() == 4) amount *= 0.92f;

        if (source.is(DamageTypes.ARROW) ||
                source.is(DamageTypes.THROWN)) {
            amount *= 0.88f;
        }

        boolean ok = super.hurtServer(world, source, amount);

        // The hit particles appear only when the hit landed and the tick count is a multiple of 6,
        // so not every hit shows them.
        if (ok && this.hurtTime > 0 && (tickCount % 6 == 0)) {
            world.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(),
                    2, 0.28, 0.20, 0.28, 0.03);
        }
        return ok;
    }

    /**
     * super.die runs first, and the flag keeps this cleanup from repeating. Music is stopped for
     * every bar viewer and again for every living player within 90 blocks, two sets that may
     * overlap, then the death sound plays and five particle waves burst: 55, 85, 115, 145 and 175
     * particles, 575 in all, spreading from 0.5 to 1.06 blocks.
     */
    @Override
    public void die(DamageSource source) {
        super.die(source);

        if (this.level().isClientSide()) return;
        if (deadHandled) return;
        deadHandled = true;

        ServerLevel sw = (ServerLevel) this.level();

        // Stop boss music for everyone who saw the boss bar
        for (ServerPlayer sp : bossBar.getPlayers()) stopBossMusicFor(sp);
        List<ServerPlayer> near = sw.getPlayers(player -> player.isAlive() && player.distanceToSqr(this) <= (90.0 * 90.0));
        for (ServerPlayer sp : near) stopBossMusicFor(sp);

        // Play the boss death sound for everyone nearby
        sw.playSound(
                null,
                this.blockPosition(),
                resolveSound(ModSounds.ENTITY_CORRUPTED_BOSS_DEATH),
                SoundSource.MASTER,
                1.0f, // volume
                1.0f  // pitch
        );

        Vec3 c = this.position().add(0, 1.0, 0);
        for (int wave = 0; wave < 5; wave++) {
            int count = 55 + wave * 30;
            double spread = 0.50 + wave * 0.14;

            for (int i = 0; i < count; i++) {
                double rx = (this.random.nextDouble() * 2.0 - 1.0) * spread;
                double ry = (this.random.nextDouble() * 2.0 - 1.0) * (spread * 0.70);
                double rz = (this.random.nextDouble() * 2.0 - 1.0) * spread;

                double px = c.x + rx, py = c.y + ry, pz = c.z + rz;
                sw.sendParticles(Chroma.VOID, px, py, pz, 1, 0, 0, 0, 0);
                if (this.random.nextInt(4) == 0) {
                    sw.sendParticles(ParticleTypes.SMOKE, px, py, pz, 1, 0, 0, 0, 0);
                }
            }
            sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y, c.z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Reports the boss as fire immune.
     */
    @Override public boolean fireImmune() { return true; }

    /**
     * A step height of 1.05 lets it walk up full-block ledges without jumping.
     */
    @Override
    public float maxUpStep() { return 1.05f; }
}
