/*
 * Runs a four-phase boss monster whose whole fight is driven from its server tick and mirrored to
 * clients through four synced values: animation id, animation countdown, phase number and shield
 * flag. Each server tick counts down cooldowns, may teleport the boss next to its target, runs the
 * phase-3 sigil puzzle and checks the health thresholds. It then either plays a frozen phase
 * transition or advances the running attack, while DirectorGoal starts a new attack only when none
 * is running. A phase change waits until the current music countdown reaches zero, and damage is
 * refused during that wait. Attacks share currentAttack, attackTicks and one cooldown field per
 * attack, and the boss bar, music, hover and shield all follow the synced phase.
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
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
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

/**
 * The public getters below read synced data and work on either side; every method that changes
 * fight state returns early or is only reached on the server.
 */
public class CorruptedCPUEntity extends Monster {

    // ===================== Synced fields (server -> client) =====================
    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(CorruptedCPUEntity.class, EntityDataSerializers.INT);
    /**
     * Countdown in ticks for a one-shot animation; zero means no clip is running and the state
     * shown is chosen from movement or attack.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME  =
            SynchedEntityData.defineId(CorruptedCPUEntity.class, EntityDataSerializers.INT);

    /**
     * Holds 1 to 4; defineSynchedData starts it at 1, and readAdditionalSaveData restores it after
     * a reload.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(CorruptedCPUEntity.class, EntityDataSerializers.INT);

    // P3 shield state (server authoritative, synced to client)
    private static final EntityDataAccessor<Boolean> SHIELD =
            SynchedEntityData.defineId(CorruptedCPUEntity.class, EntityDataSerializers.BOOLEAN);

    // ===================== Anim ids (synced to client) =====================
    public enum Anim { NONE(0), MOVE(1), ATTACK(2), MAGIC(3), IDLE(4);
        /**
         * This integer, not the ordinal, is what travels through ANIM_STATE, so reordering the
         * constants does not change the wire values.
         */
        public final int id;
        Anim(int id) { this.id = id; }
        /**
         * Linear search over the five constants; any id without a match, such as a value written
         * by other code, decodes as NONE.
         */
        public static Anim fromId(int v) {
            for (Anim a : values()) if (a.id == v) return a;
            return NONE;
        }
    }

    /**
     * Decodes through fromId, so a client never sees an unknown animation, only NONE.
     */
    public Anim getAnimState() { return Anim.fromId(this.entityData.get(ANIM_STATE)); }
    public int  getAnimTime()  { return this.entityData.get(ANIM_TIME); }

    public int getPhase() { return this.entityData.get(PHASE); }
    public boolean isShieldActive() { return this.entityData.get(SHIELD); }

    /**
     * The writers are private, so only this class's server logic changes the synced animation
     * values.
     */
    private void setAnimState(Anim s) { this.entityData.set(ANIM_STATE, s.id); }
    private void setAnimTime(int t)   { this.entityData.set(ANIM_TIME, t); }

    /**
     * No range check: a value other than 1, 2 or 3 gets the phase-4 colours in updateBossBar and
     * the phase-4 branch in DirectorGoal.
     */
    private void setPhase(int p) { this.entityData.set(PHASE, p); }
    private void setShieldActive(boolean v) { this.entityData.set(SHIELD, v); }

    // ===================== Constants / tuning =====================
    private static final int ANIM_INTRO_TICKS         = 70;

    // Attack animations
    private static final int ANIM_MELEE_TICKS         = 16;
    /**
     * Used as the length of VOID_VOLLEY, SNIPER_BEAM and SHIELD_PRESSURE, both for their animation
     * and, with an offset, for when each attack ends.
     */
    private static final int ANIM_SHOOT_TICKS         = 16;
    /**
     * Played by both the sideways blink and the forced teleport, even when the jump is cancelled
     * for lack of room.
     */
    private static final int ANIM_TELEPORT_TICKS      = 12;

    // Phase 3 shield animation durations
    private static final int ANIM_SHIELD_ON_TICKS   = 22;  // "activate shield" clip
    private static final int ANIM_SHIELD_BREAK_TICKS= 28;  // "break shield" clip
    /**
     * APOCALYPSE also ends when attackTicks reaches this value, so its 60 ticks hold 12 fireball
     * volleys and 3 ground blasts.
     */
    private static final int ANIM_FINALE_TICKS        = 60;   // apocalypse clip

    /**
     * The phase thresholds below are fractions of this value: phase 2 starts at 608 health, phase
     * 3 at 418 and phase 4 at 167.2.
     */
    public static final int MAX_HP = 760;
    /**
     * Base movement attribute; the navigation speeds passed to moveTo, such as 1.12 or 1.22,
     * multiply it.
     */
    private static final double MOVE_SPEED = 0.255D;
    private static final double FOLLOW_RANGE = 40.0D;
    private static final double KB_RESIST = 0.90D;

    // Phase thresholds (fraction of max health)
    private static final float PHASE_2_AT = 0.80f;
    /**
     * Each threshold is compared with health divided by maximum health, so with 760 maximum health
     * phase 3 starts once health is at or below 418.
     */
    private static final float PHASE_3_AT = 0.55f;
    private static final float PHASE_4_AT = 0.22f;

    // Teleport to the target when it gets farther away than this
    private static final double FORCE_TELEPORT_DIST = 32.0D;

    // P2 tactical positioning
    private static final double PHASE2_RAVINE_Y_DIFF   = 8.0D;   // height difference that forces a teleport
    /**
     * tickPhase2Evasion scales its chosen destination back to this horizontal distance from the
     * target.
     */
    private static final double PHASE2_MAX_KITE_DIST   = 20.0D;  // don't kite too far

    /**
     * Shared by tickForceTeleport and the phase-2 height check, so a teleport from either one
     * blocks both for 25 ticks.
     */
    private static final int FORCE_TELEPORT_COOLDOWN = 25;
    /**
     * Decremented once per server tick in tick(); zero means a forced teleport may run.
     */
    private int forceTeleportCd = 0;

    // ===================== Music =====================
    private static final int MUSIC_P1_TICKS = 760;
    /**
     * The music lengths in ticks set how long before a phase track is played again, and they also
     * bound how long a phase transition waits.
     */
    private static final int MUSIC_P2_TICKS = 500;
    private static final int MUSIC_P3_TICKS = 520;
    private static final int MUSIC_P4_TICKS = 500;
    /**
     * Passed as the world-sound volume for every phase track.
     */
    private static final float MUSIC_VOLUME = 2.5f;

    /**
     * Set on the first server tick and saved, so a reloaded boss does not drop back to phase 1.
     */
    private boolean musicStarted = false;
    /**
     * Not saved, so after a reload it starts at 0 and tickMusicLoop plays the current phase track
     * on the next tick.
     */
    private int musicTicksLeft = 0;

    // ===================== Phase transition / downtime =====================
    private boolean phaseTransition = false;
    /**
     * Phase to apply once the downtime ends; it is 0 outside a transition.
     */
    private int pendingPhase = 0;

    /**
     * Makes the death effects in die() run once and stops tickMusicLoop from restarting a track
     * after death.
     */
    private boolean deadHandled = false;

    // ===================== Boss UI =====================
    private final ServerBossEvent bossBar = new ServerBossEvent(
            UUID.randomUUID(),
            Component.literal("Corrupted Boss"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS
    );

    /**
     * The bar follows entity tracking: a player gets it when the boss starts being sent to them
     * and loses it in stopSeenByPlayer.
     */
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        // Removes the player from the bar as soon as the boss is no longer sent to them, so the
        // bar does not stay on screen from far away.
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    /**
     * Clears every viewer of the bar when the entity is removed on the client side.
     */
    @Override
    public void onClientRemoval() {
        super.onClientRemoval();
        this.bossBar.removeAllPlayers();
    }

    /**
     * Called each server tick and rebuilds the bar's name, fill and colour from current health and
     * the synced phase.
     */
    private void updateBossBar() {
        float hp = this.getHealth();
        float max = this.getMaxHealth();
        // Clamped to the range 0 to 1; for example 418 of 760 health gives 0.55, and a health
        // above maximum would still show a full bar.
        float frac = Math.max(0.0f, Math.min(1.0f, hp / max));
        int p = this.getPhase();

        // The phase label gets its own text colour, separate from the bar colour set below.
        Component name = Component.literal("Corrupted Boss  ")
                .append(Component.literal("PHASE " + p).withStyle(
                        p == 1 ? ChatFormatting.LIGHT_PURPLE :
                                p == 2 ? ChatFormatting.DARK_PURPLE :
                                        p == 3 ? ChatFormatting.RED :
                                                ChatFormatting.GOLD
                ));

        this.bossBar.setName(name);
        this.bossBar.setProgress(frac);

        // Phase 1 shows purple, 2 blue, 3 red, and any other value yellow.
        BossEvent.BossBarColor color =
                (p == 1) ? BossEvent.BossBarColor.PURPLE :
                        (p == 2) ? BossEvent.BossBarColor.BLUE :
                                (p == 3) ? BossEvent.BossBarColor.RED :
                                        BossEvent.BossBarColor.YELLOW;

        this.bossBar.setColor(color);
    }

    // ===================== Safe sound resolver =====================
    private static SoundEvent resolveSound(Object anySound) {
        // Accepts a SoundEvent directly, or any object whose public no-argument value() method
        // returns one, such as a registry holder.
        if (anySound instanceof SoundEvent se) return se;
        // Every Throwable is caught, including the NullPointerException a null argument causes at
        // getClass, so the method always returns a sound.
        try {
            // Holder-like wrappers: unwrap through value() via reflection
            Method m = anySound.getClass().getMethod("value");
            Object out = m.invoke(anySound);
            if (out instanceof SoundEvent se) return se;
        } catch (Throwable ignored) {}
        // Fallback when neither form yields a SoundEvent, so sounds that do not resolve play as
        // the beacon ambient sound.
        return SoundEvents.BEACON_AMBIENT;
    }

    /**
     * A null except means every nearby player hears the sound; all callers in this class pass
     * null.
     */
    private static void playWorld(ServerLevel sw, @Nullable Player except, BlockPos pos, Object soundObj, SoundSource cat, float vol, float pitch) {
        sw.playSound(except, pos, resolveSound(soundObj), cat, vol, pitch);
    }

    /**
     * Looks up the registry key of the resolved sound, which the stop-sound packet needs; an
     * unregistered sound falls back to a fixed identifier.
     */
    private static Identifier soundId(Object soundObj) {
        Identifier id = BuiltInRegistries.SOUND_EVENT.getKey(resolveSound(soundObj));
        return id != null ? id : Identifier.fromNamespaceAndPath("minecraft", "empty");
    }

    /**
     * Sends one stop packet per phase track on the MASTER source, the same source startPhaseTrack
     * plays on, so whichever track is playing is cut off.
     */
    private void stopBossMusicFor(ServerPlayer sp) {
        sp.connection.send(new ClientboundStopSoundPacket(soundId(ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_1), SoundSource.MASTER));
        sp.connection.send(new ClientboundStopSoundPacket(soundId(ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_2), SoundSource.MASTER));
        sp.connection.send(new ClientboundStopSoundPacket(soundId(ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_3), SoundSource.MASTER));
        sp.connection.send(new ClientboundStopSoundPacket(soundId(ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_4), SoundSource.MASTER));
    }

    // ===================== Phase 3: Sigils / Shield =====================
    private static final int SIGIL_COUNT = 3;

    /** Time window to activate all sigils. If it runs out, the boss pulses and the sigils are respawned. */
    private static final int SIGIL_WINDOW_TICKS = 280;   // 14s

    /**
     * At one point per tick a player needs 22 ticks on a sigil; sneaking adds two per tick, so 11
     * ticks are enough.
     */
    private static final int SIGIL_PROGRESS_REQ = 22;    // ~1.1s inside sigil
    /**
     * Compared against the full 3D distance to the block centre, and tickSigils then allows up to
     * 1.6 blocks of height difference.
     */
    private static final double SIGIL_RADIUS = 1.35D;    // radius around the sigil center

    /**
     * Mutable per-sigil state, reused for every shield; pos stays at the origin until
     * placeSigilsNearTarget fills it.
     */
    private static final class Sigil {
        BlockPos pos = BlockPos.ZERO;
        boolean active = false;   // activated
        int progress = 0;         // cap at req
    }

    /**
     * Must hold SIGIL_COUNT entries: placeSigilsNearTarget writes indices 0 to SIGIL_COUNT - 1
     * into it.
     */
    private final Sigil[] sigils = new Sigil[]{ new Sigil(), new Sigil(), new Sigil() };
    /**
     * Ticks left before the failure pulse; it only counts down in tickSigils while the shield is
     * up in phase 3.
     */
    private int sigilWindowLeft = 0;
    /**
     * Throttles action-bar hints to one every 35 ticks; tickSigils decrements it every tick in any
     * phase.
     */
    private int sigilHintCd = 0;

    // Phase 3 shield bookkeeping
    private int phase3ShieldBreaks = 0;
    /**
     * Lets the second shield go up only once: it needs exactly one earlier break and is set when
     * the second shield goes up.
     */
    private boolean phase3SecondShieldQueued = false;
    /**
     * Health when phase 3 began. Example: entering at 418 with a phase-4 line of 167.2 gives a
     * 250.8 damage span, so phase3HalfHp is 292.6.
     */
    private float phase3StartHp = 0f;
    /**
     * Health at or below which the second shield goes up; it is saved so a reload keeps the same
     * trigger point.
     */
    private float phase3HalfHp = 0f;

    /**
     * Runs once on entering phase 3: resets the break count and works out the halfway health
     * before raising the first shield.
     */
    private void phase3Init(ServerLevel sw) {
        phase3ShieldBreaks = 0;
        phase3SecondShieldQueued = false;

        phase3StartHp = getHealth();
        float phase3EndHp = getMaxHealth() * PHASE_4_AT;
        // The floor of 1 keeps the halfway point just under the start when health already sits
        // below the phase-4 line, for example 150 start gives 149.5.
        float dmgBudget = Math.max(1.0f, phase3StartHp - phase3EndHp);
        phase3HalfHp = phase3StartHp - (dmgBudget * 0.5f);

        // The first shield uses the large intro effect; the second shield and failure resets use
        // the smaller one.
        enableShieldAndSpawnSigils(sw, true);
    }

    /**
     * Shared by the first shield, the half-health second shield and the failure reset; each call
     * raises the shield, restarts the 280-tick window and moves all sigils.
     */
    private void enableShieldAndSpawnSigils(ServerLevel sw, boolean bigIntro) {
        setShieldActive(true);
        // Starts the MAGIC clip, but updateVanillaAnimStateServer replaces the state while an
        // attack or transition is running.
        startOneShot(Anim.MAGIC, ANIM_SHIELD_ON_TICKS);

        // A fresh window on every call, so a failed window gives players another full 280 ticks.
        sigilWindowLeft = SIGIL_WINDOW_TICKS;

        // reset all 3
        for (Sigil s : sigils) {
            s.active = false;
            s.progress = 0;
        }

        // Placed after the reset so new positions never inherit progress from the previous set.
        placeSigilsNearTarget(sw);

        if (bigIntro) {
            // Big intro particles + sound
            sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.1, this.getZ(), 28, 0.85, 0.55, 0.85, 0.06);
            playWorld(sw, null, this.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.MASTER, 0.90f, 0.75f);
        } else {
            // Smaller re-activation effect
            sw.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, this.getX(), this.getY() + 1.1, this.getZ(), 18, 0.70, 0.45, 0.70, 0.02);
            playWorld(sw, null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.MASTER, 0.80f, 1.15f);
        }

        // Skipped silently if a hint went out in the last 35 ticks.
        sendShieldHint(sw, true);
    }

    /**
     * Runs when all sigils are active; the guard keeps a second call from counting an extra break.
     */
    private void breakShield(ServerLevel sw) {
        if (!isShieldActive()) return;

        setShieldActive(false);
        startOneShot(Anim.MAGIC, ANIM_SHIELD_BREAK_TICKS);

        // The second-shield check in tickSigils only fires when this count is exactly 1.
        phase3ShieldBreaks++;
        // Clears the window so no failure pulse can follow the break.
        sigilWindowLeft = 0;

        // mark all sigils complete
        for (Sigil s : sigils) {
            // Marking every sigil complete keeps the particle ring and the progress code from
            // acting on them while the shield is down.
            s.active = true;
            s.progress = SIGIL_PROGRESS_REQ;
        }

        // Explosion + void particles + sound
        sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.1, this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.1, this.getZ(), 34, 0.95, 0.65, 0.95, 0.08);
        playWorld(sw, null, this.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.MASTER, 1.0f, 0.95f);
        playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.MASTER, 0.55f, 1.35f);

        sendShieldHint(sw, false);
    }

    /**
     * Sends the shield status to the action bar of live players within 90 blocks, at most once per
     * 35 ticks.
     */
    private void sendShieldHint(ServerLevel sw, boolean shieldOn) {
        if (sigilHintCd > 0) return;
        sigilHintCd = 35;

        Component msg = shieldOn
                ? Component.literal("Shield active. Step into all three sigils to break it.").withStyle(ChatFormatting.RED)
                : Component.literal("Shield broken. Attack now.").withStyle(ChatFormatting.AQUA);

        // The predicate compares squared distances, so 90 * 90 = 8100 stands for a 90-block
        // radius.
        for (ServerPlayer sp : sw.getPlayers(p -> p.isAlive() && p.distanceToSqr(this) <= 90.0 * 90.0)) {
            sp.sendSystemMessage(msg, true); // actionbar
        }
    }

    /**
     * Places the sigils on a ring 5 to 10.5 blocks around the target, or around the boss when it
     * has no target, keeping them at least 4 blocks apart.
     */
    private void placeSigilsNearTarget(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        Vec3 base = t != null ? t.position() : this.position();

        int bx = Mth.floor(base.x);
        int bz = Mth.floor(base.z);

        List<BlockPos> chosen = new ArrayList<>();
        int tries = 0;

        // tries counts every attempt, rejected ones included, so at most 45 random points are
        // tried before falling back.
        while (chosen.size() < SIGIL_COUNT && tries++ < 45) {
            double ang = this.random.nextDouble() * Math.PI * 2.0;
            // Gives a radius from 5.0 up to but not including 10.5 blocks.
            double r = 5.0 + this.random.nextDouble() * 5.5; // keep them nearby but not stacked

            // Example: angle 0 and radius 5 put the sigil 5 blocks east of the base column.
            int x = bx + Mth.floor(Math.cos(ang) * r);
            int z = bz + Mth.floor(Math.sin(ang) * r);

            // The Y is the floor in this column nearest the target's height, so a sigil sits on
            // the target's level even under a roof.
            int y = CubeEntity.sigilFloorY(sw, x, z, Mth.floor(base.y));
            BlockPos p = new BlockPos(x, y, z);

            // basic spacing check
            boolean tooClose = false;
            for (BlockPos q : chosen) {
                // distSqr below 16 means closer than 4 blocks, measured in 3D, so sigils at
                // different floor heights may sit closer horizontally.
                if (q.distSqr(p) < 16.0) { tooClose = true; break; }
            }
            if (tooClose) continue;

            chosen.add(p);
        }

        // fallback if something unlucky happens
        for (int i = 0; i < SIGIL_COUNT; i++) {
            // Any slot the random search did not fill sits on a line east of the base, at offsets
            // 0, 3 and 6 by index; for example, with two points chosen the third goes 6 blocks
            // east. These fallback points skip the spacing check.
            BlockPos p = (i < chosen.size())
                    ? chosen.get(i)
                    : new BlockPos(bx + (i * 3), CubeEntity.sigilFloorY(sw, bx + (i * 3), bz, Mth.floor(base.y)), bz);
            this.sigils[i].pos = p;
        }
    }

    /**
     * Called every server tick before the phase checks; it drives the second shield, the failure
     * countdown, the sigil progress and the shield break.
     */
    private void tickSigils(ServerLevel sw) {
        if (sigilHintCd > 0) sigilHintCd--;
        // The hint cooldown still counts down outside phase 3; everything else only runs in phase
        // 3.
        if (getPhase() != 3) return;

        // Queue second shield at 50% of the phase-3 health span
        if (!phase3SecondShieldQueued
                && phase3ShieldBreaks == 1
                && !isShieldActive()
                && this.getHealth() <= phase3HalfHp) {
            // Fires once after the first break, when health falls to the halfway mark; it raises
            // the shield with the smaller effect and new sigils.
            phase3SecondShieldQueued = true;
            enableShieldAndSpawnSigils(sw, false);
        }

        // Without a shield there is no countdown and no sigil to stand on.
        if (!isShieldActive()) return;

        sigilWindowLeft--;

        // When the window ends the boss pulses, and the shield is raised again with new sigils and
        // a fresh 280-tick window, so all progress is lost.
        if (sigilWindowLeft <= 0) {
            // FAIL: shield stays enabled, boss pulses, new sigils nearby, countdown resets
            shieldFailPulse(sw);
            enableShieldAndSpawnSigils(sw, false);
            return;
        }

        // Creative and spectator players are left out, so they cannot fill sigils.
        List<Player> players = sw.getEntitiesOfClass(
                Player.class,
                (new AABB(this.blockPosition())).inflate(36.0D),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator()
        );

        int activeCount = 0;

        for (Sigil s : sigils) {
            if (!s.active) {
                // draw sigil ring
                if ((this.tickCount % 3) == 0) {
                    // The ring is drawn every third tick to limit packets; the progress check
                    // below still runs every tick.
                    spawnSigilParticles(sw, s);
                }

                boolean someoneInside = false;

                for (Player p : players) {
                    // Skips players farther than 1.35 blocks from the sigil's block centre.
                    if (p.distanceToSqr(Vec3.atCenterOf(s.pos)) > (SIGIL_RADIUS * SIGIL_RADIUS)) continue;

                    // A player jumping or standing on a slightly different level still counts up
                    // to 1.6 blocks above or below the sigil's Y.
                    double dy = Math.abs(p.getY() - s.pos.getY());
                    if (dy > 1.6D) continue;

                    someoneInside = true;

                    // Sneaking doubles the gain, and the cap keeps progress at no more than 22.
                    int add = p.isShiftKeyDown() ? 2 : 1;
                    s.progress = Math.min(SIGIL_PROGRESS_REQ, s.progress + add);

                    // little feedback
                    sw.sendParticles(ParticleTypes.HAPPY_VILLAGER, p.getX(), p.getY() + 1.0, p.getZ(), 1, 0.2, 0.2, 0.2, 0.0);
                    // The hum is tied to the boss's tick count, so each occupied sigil sounds at
                    // most once every 10 ticks.
                    if ((this.tickCount % 10) == 0) {
                        playWorld(sw, null, s.pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.MASTER, 0.20f, 1.9f);
                    }

                    // Only the progress step can activate a sigil; the decay branch below cannot.
                    if (s.progress >= SIGIL_PROGRESS_REQ) {
                        s.active = true;
                        sw.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, s.pos.getX() + 0.5, s.pos.getY() + 0.15, s.pos.getZ() + 0.5, 18, 0.65, 0.05, 0.65, 0.02);
                        playWorld(sw, null, s.pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.MASTER, 0.70f, 1.35f);
                    }

                    // Only the first player found counts for each sigil each tick, so two players
                    // on one sigil do not add up.
                    break;
                }

                // slow decay when abandoned
                if (!someoneInside && s.progress > 0 && (this.tickCount % 8) == 0) {
                    // Progress drops by one every 8 ticks while no one is on the sigil, so a full
                    // 22 takes 176 ticks to drain.
                    s.progress--;
                }
            } else {
                // Only sigils already active when the loop reaches them are counted, so the break
                // happens on the tick after the third sigil fills.
                activeCount++;
            }
        }

        // Break the shield once all three sigils are active
        if (activeCount >= SIGIL_COUNT) {
            // Returning here skips the reminder hint on the breaking tick; breakShield sends its
            // own message.
            breakShield(sw);
            return;
        }

        // gentle reminder
        if ((this.tickCount % 60) == 0) {
            // A reminder every 60 ticks, still limited by the hint cooldown.
            sendShieldHint(sw, true);
        }
    }

    /**
     * Draws a 12-point ring that turns 0.08 radians per tick and widens from 0.95 to 1.30 blocks
     * as progress grows, plus a little smoke at the centre.
     */
    private void spawnSigilParticles(ServerLevel sw, Sigil s) {
        if (s.active) return;

        double cx = s.pos.getX() + 0.5;
        double cy = s.pos.getY() + 0.10;
        double cz = s.pos.getZ() + 0.5;

        // Rotating ring that widens with progress
        int pts = 12;
        // Example: progress 11 of 22 gives 0.95 + 0.5 * 0.35 = 1.125 blocks.
        double r = 0.95 + (s.progress / (double) SIGIL_PROGRESS_REQ) * 0.35;

        for (int i = 0; i < pts; i++) {
            // Points are spaced evenly around the full circle and the whole ring is turned by the
            // tick count.
            double a = (this.tickCount * 0.08) + (i * (Math.PI * 2.0 / pts));
            double x = cx + Math.cos(a) * r;
            double z = cz + Math.sin(a) * r;
            sw.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, cy, z, 1, 0.01, 0.01, 0.01, 0.0);
        }

        // center core
        if (this.random.nextInt(4) == 0) {
            // Smoke on about one call in four, chosen at random.
            sw.sendParticles(ParticleTypes.SMOKE, cx, cy + 0.05, cz, 1, 0.15, 0.02, 0.15, 0.0);
        }
    }

    /**
     * Failure penalty: an explosion effect, then players inside a box 12 blocks out to each side
     * and 4 blocks up and down take 4 magic damage, get 35 ticks of slowness and are pushed away.
     */
    private void shieldFailPulse(ServerLevel sw) {
        Vec3 c = this.position().add(0.0, 1.0, 0.0);

        sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y, c.z, 1, 0.0, 0.0, 0.0, 0.0);
        sw.sendParticles(ParticleTypes.SMOKE, c.x, c.y, c.z, 14, 0.60, 0.25, 0.60, 0.02);
        playWorld(sw, null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.MASTER, 0.60f, 1.25f);

        // Damage, slow and knock back nearby players
        AABB box = (new AABB(this.blockPosition())).inflate(12.0, 4.0, 12.0);
        List<Player> hit = sw.getEntitiesOfClass(Player.class, box, p -> p.isAlive() && !p.isCreative() && !p.isSpectator());
        for (Player p : hit) {
            p.hurtServer(sw, sw.damageSources().magic(), 4.0f);
            p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 35, 0));

            Vec3 kb = p.position().subtract(this.position());
            // A player standing exactly on the boss's position has no direction, so it only gets
            // the 0.18 upward push.
            if (kb.lengthSqr() > 0.001) kb = kb.normalize().scale(0.65);
            p.push(kb.x, 0.18, kb.z);
        }
    }

    // ===================== Boss "brain" =====================
    private enum Attack {
        /**
         * IDLE means no attack is running; DirectorGoal only picks a new attack in that state.
         */
        IDLE,

        // P1
        CLEAVE,
        SLAM,
        CHARGE,

        // P2
        VOID_VOLLEY,
        SNIPER_BEAM,

        // P3
        SHIELD_PRESSURE, // sigil damage pulses / pressure while shield on (movement locked during shield)

        // P4
        APOCALYPSE
    }

    /**
     * tick() increments attackTicks before calling the handler, so each handler sees 1 on its
     * first tick.
     */
    private Attack currentAttack = Attack.IDLE;
    private int attackTicks = 0;

    // Cooldowns (ticks)
    private int cdCleave = 0;
    /**
     * Each cooldown counts down once per server tick in tick(); 0 means ready, and beginAttack
     * sets it when that attack starts.
     */
    private int cdSlam = 0;
    private int cdCharge = 0;
    private int cdVolley = 0;
    private int cdSniper = 0;
    /**
     * Set directly in DirectorGoal when a blink is tried, not in beginAttack.
     */
    private int cdDodgeBlink = 0;
    private int cdPressure = 0;
    private int cdApocalypse = 0;

    // Cached info per-attack start
    @Nullable private Vec3 cachedTargetPos = null;
    /**
     * beginAttack sets cachedTargetPos to the target's position, and both beginAttack and
     * resetAttack clear auxCounter.
     */
    private int auxCounter = 0;

    // ===================== Animation timers (one-shot) =====================
    private void startOneShot(Anim a, int ticks) {
        // Writes both synced values, so clients get the clip and its length at the same moment.
        setAnimState(a);
        setAnimTime(ticks);
    }

    /**
     * Counts the clip down each tick and returns to NONE on the tick the countdown reaches 0 or 1;
     * a 16-tick clip clears on its 16th call. MOVE and IDLE are left alone because they loop with
     * a countdown of 0.
     */
    private void tickOneShotTimer() {
        int t = getAnimTime();
        if (t > 0) setAnimTime(t - 1);
        if (t <= 1 && getAnimState() != Anim.MOVE && getAnimState() != Anim.IDLE) {
            setAnimState(Anim.NONE);
        }
    }

    /**
     * Checks the current target first and otherwise searches for any live survival or adventure
     * player in a box 40 blocks out; the result only decides between IDLE and NONE.
     */
    private boolean hasEnemyNearby(ServerLevel sw) {
        final double r = 40.0D;
        final double r2 = r * r;
        LivingEntity t = this.getTarget();
        if (t instanceof Player pt && pt.isAlive() && !pt.isCreative() && !pt.isSpectator() && this.distanceToSqr(pt) <= r2) return true;

        List<Player> nearby = sw.getEntitiesOfClass(
                Player.class,
                (new AABB(this.blockPosition())).inflate(r),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator()
        );
        return !nearby.isEmpty();
    }

    /**
     * Priority order: phase transition, then a running attack, then an unfinished one-shot clip,
     * then moving, then idle or none.
     */
    private void updateVanillaAnimStateServer(ServerLevel sw) {
        if (this.phaseTransition) {
            // The state is rewritten every tick with a countdown of 0, so a transition clip never
            // times out while the downtime lasts.
            setAnimState(Anim.MAGIC);
            setAnimTime(0);
            return;
        }

        if (this.currentAttack != Attack.IDLE) {
            // Melee attacks show ATTACK and every other attack shows MAGIC; the countdown is
            // zeroed because attack handlers end the attack themselves.
            Anim a = switch (this.currentAttack) {
                case CLEAVE, SLAM, CHARGE -> Anim.ATTACK;
                default -> Anim.MAGIC;
            };
            setAnimState(a);
            setAnimTime(0);
            return;
        }

        // A one-shot clip such as a blink or a shield clip keeps playing until tickOneShotTimer
        // runs it down.
        if (getAnimState() != Anim.MOVE && getAnimTime() > 0) return;

        double v2 = this.getDeltaMovement().horizontalDistanceSqr();
        // 0.0025 is 0.05 squared, so moving faster than 0.05 blocks per tick horizontally counts
        // as walking.
        if (v2 > 0.0025) {
            setAnimState(Anim.MOVE);
            setAnimTime(0);
            return;
        }

        if (!hasEnemyNearby(sw)) {
            setAnimState(Anim.IDLE);
        } else {
            setAnimState(Anim.NONE);
        }
        setAnimTime(0);
    }

    // ===================== Phase downtime system =====================
    private void startPhaseTrack(ServerLevel sw, int phase) {
        // Picks the track and its replay length for a phase; any phase outside 1 to 4 uses the
        // phase-1 track and length.
        Object ev = switch (phase) {
            case 1 -> ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_1;
            case 2 -> ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_2;
            case 3 -> ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_3;
            case 4 -> ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_4;
            default -> ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_1;
        };

        int len = switch (phase) {
            case 1 -> MUSIC_P1_TICKS; case 2 -> MUSIC_P2_TICKS; case 3 -> MUSIC_P3_TICKS; case 4 -> MUSIC_P4_TICKS;
            default -> MUSIC_P1_TICKS;
        };

        // Server-side world sound
        sw.playSound(null, this.blockPosition(), resolveSound(ev), SoundSource.MASTER, MUSIC_VOLUME, 1.0f);

        // Countdown until the track loops (also ends phase downtime)
        this.musicTicksLeft = Math.max(40, len);
    }

    /**
     * Starts the downtime; the guard keeps a second threshold in the same span from changing the
     * pending phase.
     */
    private void beginPhaseTransition(ServerLevel sw, int nextPhase) {
        if (this.phaseTransition) return;

        this.phaseTransition = true;
        this.pendingPhase = nextPhase;

        // Freeze
        resetAttack();
        startOneShot(Anim.MAGIC, ANIM_INTRO_TICKS);
        // Stopping the path and zeroing the velocity holds the boss in place; tickPhaseTransition
        // repeats this every tick of the downtime.
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);

        // VFX
        sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.1, this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.1, this.getZ(), 35, 0.90, 0.60, 0.90, 0.08);
        playWorld(sw, null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.MASTER, 0.80f, 0.70f);

        // Drop hover and shield until the next phase starts
        this.setNoGravity(false);
        // Gravity and hovering are turned off so a phase-4 boss falls back down during the
        // downtime; tickPhaseTransition turns hover back on when phase 4 begins.
        this.hovering = false;
        setShieldActive(false);
        // Clears the sigil window along with the shield, so no failure pulse fires during the
        // downtime.
        sigilWindowLeft = 0;
    }

    /**
     * Replays the current phase track whenever its countdown runs out, except during a transition
     * or after death.
     */
    private void tickMusicLoop(ServerLevel sw) {
        if (musicTicksLeft > 0) musicTicksLeft--;

        // DON'T restart music during phase downtime or after death
        if (!phaseTransition && musicTicksLeft <= 0 && this.isAlive() && !deadHandled) {
            startPhaseTrack(sw, getPhase());
        }
    }

    /**
     * Runs each downtime tick; the transition ends only when musicTicksLeft reaches zero, which
     * tickMusicLoop leaves alone during the downtime. If the track had 300 ticks left, the
     * downtime lasts 300 ticks.
     */
    private void tickPhaseTransition(ServerLevel sw) {
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);

        Vec3 c = this.position().add(0.0, 1.0, 0.0);

        if ((this.tickCount % 6) == 0) {
            for (int i = 0; i < 26; i++) {
                double u = this.random.nextDouble();
                double v = this.random.nextDouble();
                double theta = 2.0 * Math.PI * u;
                // Using acos(2v - 1) for the polar angle spreads the 26 points evenly over the
                // surface of a sphere of radius 1.2.
                double phi = Math.acos(2.0 * v - 1.0);
                double r = 1.2;

                double x = c.x + r * Math.sin(phi) * Math.cos(theta);
                double y = c.y + r * Math.cos(phi);
                double z = c.z + r * Math.sin(phi) * Math.sin(theta);

                sw.sendParticles(Chroma.VOID, x, y, z, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }

        if ((this.tickCount % 30) == 0) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.MASTER, 0.45f, 1.35f);
        }

        // tickMusicLoop has already brought the countdown to zero on this tick, so the downtime
        // ends here.
        if (musicTicksLeft <= 0) {
            phaseTransition = false;
            // The new synced phase goes out to clients before the phase-specific setup below runs.
            setPhase(pendingPhase);
            pendingPhase = 0;

            // Reset phase-3 shield state immediately on entry
            if (getPhase() == 3) {
                // phase3Init raises the first shield at once, so the boss cannot be hurt the
                // moment phase 3 begins.
                phase3Init(sw);
            } else {
                // Any other phase leaves the boss without a shield or an active sigil window.
                setShieldActive(false);
                sigilWindowLeft = 0;
            }

            // Phase 4 starts hovering 3.4 blocks above the current height; every other phase falls
            // under normal gravity.
            if (getPhase() == 4) startPhase4Hover(sw);
            else { this.setNoGravity(false); this.hovering = false; }

            sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.1, this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            sw.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 1.1, this.getZ(), 28, 0.90, 0.60, 0.90, 0.05);
            playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.MASTER, 0.70f, 1.0f);

            // Starting the new phase track also resets musicTicksLeft for the next replay.
            startPhaseTrack(sw, getPhase());
        }
    }

    /**
     * Moves at most one phase per call and only from the current phase. For example, a hit from
     * phase 1 down to 400 health, a fraction of 0.526, leads to phase 2, and once that downtime
     * ends the next check at once starts the move to phase 3.
     */
    private void checkPhaseThresholds(ServerLevel sw) {
        if (phaseTransition) return;

        int p = getPhase();
        float hpFrac = this.getHealth() / this.getMaxHealth();

        if (p == 1 && hpFrac <= PHASE_2_AT) beginPhaseTransition(sw, 2);
        else if (p == 2 && hpFrac <= PHASE_3_AT) beginPhaseTransition(sw, 3);
        else if (p == 3 && hpFrac <= PHASE_4_AT) beginPhaseTransition(sw, 4);
    }

    // ===================== Phase 4 hover state =====================
    private boolean hovering = false;
    /**
     * Target height for tickHover, fixed when the hover starts and not updated while the boss
     * drifts sideways.
     */
    private double hoverY = 0.0;

    /**
     * Called when phase 4 begins and again from APOCALYPSE whenever hovering is off.
     */
    private void startPhase4Hover(ServerLevel sw) {
        this.hovering = true;
        this.hoverY = this.getY() + 3.4;
        this.setNoGravity(true);
        this.getNavigation().stop();

        sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.1, this.getZ(), 22, 0.75, 0.60, 0.75, 0.06);
        playWorld(sw, null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.MASTER, 0.85f, 0.85f);
    }

    /**
     * Steers the boss toward hoverY with a vertical speed of 8% of the gap, capped at 0.24 per
     * tick; a gap of 3.4 gives 0.272, which is capped to 0.24.
     */
    private void tickHover(ServerLevel sw) {
        if (!hovering) return;

        double dy = hoverY - this.getY();
        float vy = Mth.clamp((float)(dy * 0.08), -0.24f, 0.24f);
        Vec3 v = this.getDeltaMovement();
        // Horizontal speed is cut to 70% each tick, so sideways drift fades away while hovering.
        this.setDeltaMovement(v.x * 0.70, vy, v.z * 0.70);

        if ((this.tickCount % 8) == 0) {
            sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.05, this.getZ(), 1, 0.30, 0.22, 0.30, 0.02);
        }

        LivingEntity t = this.getTarget();
        // Faces the target while hovering, since the director does not move or aim the boss in
        // phase 4.
        if (t != null) this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());
    }

    // ===================== Constructor =====================
    public CorruptedCPUEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);

        // Experience dropped when the boss is killed.
        this.xpReward = 420;
    }

    /**
     * Initial synced values: no animation, countdown 0, phase 1, shield off.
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
        // musicTicksLeft, phaseTransition, cooldowns and sigil positions are not written, so a
        // reload resumes between attacks with the music restarting.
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
        super.readAdditionalSaveData(input);
        musicStarted = input.getBooleanOr("MusicStarted", false);
        // Missing keys fall back to phase 1 and no shield, matching the defaults in
        // defineSynchedData.
        setPhase(input.getIntOr("Phase", 1));
        setShieldActive(input.getBooleanOr("Shield", false));
        phase3ShieldBreaks = input.getIntOr("Phase3ShieldBreaks", 0);
        phase3SecondShieldQueued = input.getBooleanOr("Phase3SecondShieldQueued", false);
        phase3StartHp = input.getFloatOr("Phase3StartHp", 0f);
        phase3HalfHp = input.getFloatOr("Phase3HalfHp", 0f);
    }

    /**
     * Registered attribute values: 760 health, 9 melee damage, 0.9 knockback resistance, 40 follow
     * range, 12 armour and 9 toughness.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HP)
                .add(Attributes.MOVEMENT_SPEED, MOVE_SPEED)
                .add(Attributes.ATTACK_DAMAGE, 9.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, KB_RESIST)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 9.0D);
    }

    @Override
    protected void registerGoals() {
        // The director has the lowest priority number, which the goal selector treats as the
        // highest priority.
        this.goalSelector.addGoal(0, new DirectorGoal());
        this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.80D));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 18.0F));
        this.goalSelector.addGoal(67, new RandomLookAroundGoal(this));
    }

    /**
     * Picks what the boss does next; it claims the MOVE and LOOK flags and canUse always returns
     * true.
     */
    private class DirectorGoal extends Goal {
        DirectorGoal() { this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() { return true; }

        @Override
        public void tick() {
            // Does nothing during a downtime or while an attack runs, so each attack finishes
            // before another is chosen.
            if (phaseTransition) return;
            if (currentAttack != Attack.IDLE) return;

            LivingEntity t = CorruptedCPUEntity.this.getTarget();

            // Drops a target that switched to creative or spectator, the same rule tick() applies.
            if (t instanceof Player pt && (pt.isCreative() || pt.isSpectator())) {
                CorruptedCPUEntity.this.setTarget(null);
                t = null;
            }

            // Without a valid target, a random live survival or adventure player within 40 blocks
            // is chosen, and the boss waits for the next tick before acting.
            if (t == null || !t.isAlive()) {
                List<Player> nearby = CorruptedCPUEntity.this.level().getEntitiesOfClass(
                        Player.class,
                        (new AABB(CorruptedCPUEntity.this.blockPosition())).inflate(40.0D),
                        p -> p.isAlive() && !p.isCreative() && !p.isSpectator()
                );
                if (!nearby.isEmpty()) {
                    CorruptedCPUEntity.this.setTarget(nearby.get(CorruptedCPUEntity.this.getRandom().nextInt(nearby.size())));
                }
                return;
            }

            // Goal ticks run from the server AI step, so the level here is a ServerLevel.
            ServerLevel sw = (ServerLevel) CorruptedCPUEntity.this.level();
            int p = CorruptedCPUEntity.this.getPhase();

            double dist2 = CorruptedCPUEntity.this.distanceToSqr(t);
            boolean sees = CorruptedCPUEntity.this.getSensing().hasLineOfSight(t);

            // Phase 1 checks in order: slam at a 1 in 4 chance within 7 blocks, cleave within 4.2,
            // charge at a 1 in 3 chance from 4.2 to 14 blocks, and otherwise walking to the
            // target.
            if (p == 1) {
                if (cdSlam == 0 && dist2 < 7.0 * 7.0 && random.nextInt(4) == 0) {
                    beginAttack(sw, Attack.SLAM); return;
                }
                if (cdCleave == 0 && dist2 < 4.2 * 4.2) {
                    beginAttack(sw, Attack.CLEAVE); return;
                }
                if (cdCharge == 0 && dist2 >= 4.2 * 4.2 && dist2 < 14.0 * 14.0 && random.nextInt(3) == 0) {
                    beginAttack(sw, Attack.CHARGE); return;
                }

                CorruptedCPUEntity.this.getNavigation().moveTo(t, 1.12);
                return;
            }

            // Phase 2 sets a new strafing destination every tick, then may blink, snipe or volley;
            // it never walks straight at the target.
            if (p == 2) {
                // Tactical position + blink + ranged
                tickPhase2Evasion(sw, t);

                // The 120-tick cooldown starts even when the blink is cancelled for lack of room.
                if (cdDodgeBlink == 0 && dist2 < 7.5 * 7.5 && random.nextInt(3) == 0) {
                    cdDodgeBlink = 120;
                    tryBlinkSide(sw, t);
                    return;
                }

                // The sniper beam is only considered beyond 14 blocks with line of sight, at a 1
                // in 3 chance.
                if (cdSniper == 0 && sees && dist2 > 14.0 * 14.0 && random.nextInt(3) == 0) {
                    beginAttack(sw, Attack.SNIPER_BEAM); return;
                }

                // Half the time when ready and in sight; otherwise the boss only keeps strafing.
                if (cdVolley == 0 && sees && random.nextInt(2) == 0) {
                    beginAttack(sw, Attack.VOID_VOLLEY); return;
                }

                return;
            }

            // With the shield up the boss stands still and only uses the pressure attack, at a 1
            // in 2 chance when ready.
            if (p == 3) {
                // While shield active: don't move, only pressure attacks
                if (isShieldActive()) {
                    tickPhase3ShieldMovement(sw, t);
                    if (cdPressure == 0 && random.nextInt(2) == 0) {
                        beginAttack(sw, Attack.SHIELD_PRESSURE); return;
                    }
                    return;
                }

                // nextInt(3) != 0 gives the volley a 2 in 3 chance each time it is checked.
                if (cdVolley == 0 && sees && random.nextInt(3) != 0) {
                    beginAttack(sw, Attack.VOID_VOLLEY); return;
                }

                if (cdCleave == 0 && dist2 < 4.2 * 4.2) {
                    beginAttack(sw, Attack.CLEAVE); return;
                }

                if (cdSlam == 0 && dist2 < 9.0 * 9.0 && random.nextInt(4) == 0) {
                    beginAttack(sw, Attack.SLAM); return;
                }

                // A slightly faster chase than phase 1's 1.12.
                CorruptedCPUEntity.this.getNavigation().moveTo(t, 1.15);
                return;
            }

            // Phase 4
            if (cdApocalypse == 0 && random.nextInt(2) == 0) {
                // Phase 4 only uses APOCALYPSE, whenever its 160-tick cooldown allows and a 1 in 2
                // roll succeeds; tickHover handles position.
                beginAttack(sw, Attack.APOCALYPSE); return;
            }
        }
    }

    // ===================== Phase 2 positioning / anti-corner =====================
    private void tickPhase2Evasion(ServerLevel sw, LivingEntity t) {
        // Anti-ravine: if target is too far below/above, teleport near it
        if (forceTeleportCd == 0 && Math.abs(this.getY() - t.getY()) > PHASE2_RAVINE_Y_DIFF) {
            // Shares the forced-teleport cooldown and returns at once, so no strafing destination
            // is set on this tick.
            forceTeleportCd = FORCE_TELEPORT_COOLDOWN;
            forceTeleportNearTarget(sw, t);
            return;
        }

        // Keep ranged ~12–18 blocks, but NEVER kite far enough to corner
        double dist = Math.sqrt(this.distanceToSqr(t));
        // The boss backs off inside 12 blocks, closes in beyond 18, and only strafes between the
        // two.
        double desiredMin = 12.0;
        double desiredMax = 18.0;

        Vec3 toBoss = this.position().subtract(t.position());
        // If the boss stands exactly on the target, +X serves as the away direction so normalize
        // has a direction to work with.
        if (toBoss.lengthSqr() < 0.001) toBoss = new Vec3(1, 0, 0);
        Vec3 away = toBoss.normalize();

        // Crossing with straight up gives a horizontal vector at a right angle to the line to the
        // target.
        Vec3 strafe = away.cross(new Vec3(0, 1, 0)).normalize();
        // The strafe direction flips every 40 ticks: ticks 0 to 39 use the reversed side and ticks
        // 40 to 79 the other.
        if (((this.tickCount / 40) % 2) == 0) strafe = strafe.scale(-1.0);

        Vec3 move;
        // Too close: mostly straight away plus some strafe. Too far: mostly toward plus less
        // strafe. In range: almost pure strafe.
        if (dist < desiredMin) {
            move = away.scale(1.0).add(strafe.scale(0.65));
        } else if (dist > desiredMax) {
            // close the gap, but with strafe to avoid corners
            Vec3 toward = away.scale(-0.85);
            move = toward.add(strafe.scale(0.55));
        } else {
            move = strafe.scale(0.95);
        }

        // The destination is the blended direction projected 5 blocks ahead.
        double tx = this.getX() + move.x * 5.0;
        double tz = this.getZ() + move.z * 5.0;

        // Hard cap: never retreat beyond MAX_KITE_DIST from target
        double dx = tx - t.getX();
        double dz = tz - t.getZ();
        double hd = Math.sqrt(dx * dx + dz * dz);
        // Example: with the target at the origin and a destination at 25 east, the scale is 20/25,
        // which pulls the point back to 20 east.
        if (hd > PHASE2_MAX_KITE_DIST) {
            double s = PHASE2_MAX_KITE_DIST / Math.max(0.001, hd);
            tx = t.getX() + dx * s;
            tz = t.getZ() + dz * s;
        }

        // The Y comes from the topmost motion-blocking surface in that column, so the path may aim
        // onto a roof over a cave.
        int ty = sw.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(tx), Mth.floor(tz));
        this.getNavigation().moveTo(tx, ty, tz, 1.22);

        // Face target while moving
        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());
    }

    // ===================== Phase 3 movement/pressure =====================
    private void tickPhase3ShieldMovement(ServerLevel sw, LivingEntity t) {
        // Shield ON: stay in place (no nav)
        this.getNavigation().stop();
        // Same lock as the one in tick(), repeated here because the director runs on its own
        // schedule.
        this.setDeltaMovement(Vec3.ZERO);
        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());
    }

    // ===================== Blink / teleports =====================
    private void tryBlinkSide(ServerLevel sw, LivingEntity target) {
        // The animation starts before the room check, so a cancelled blink still shows the clip.
        startOneShot(Anim.MAGIC, ANIM_TELEPORT_TICKS);

        // The side is measured from where the target is looking, and one of the two sides is
        // chosen at random.
        Vec3 dir = target.getViewVector(1.0f).normalize();
        Vec3 side = dir.cross(new Vec3(0, 1, 0)).normalize();
        if (this.random.nextBoolean()) side = side.scale(-1.0);

        // Lands 4.5 blocks to the target's side, at the height of that column's top surface.
        Vec3 base = target.position().add(side.scale(4.5));
        int bx = Mth.floor(base.x);
        int bz = Mth.floor(base.z);

        int by = sw.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
        // Gives up on this blink if the landing has no solid block underneath or the hitbox would
        // not fit.
        if (!hasClearance(sw, bx, by, bz)) return;

        sw.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.9, this.getZ(), 6, 0.35, 0.18, 0.35, 0.02);
        sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 10, 0.45, 0.35, 0.45, 0.04);

        // snapTo moves the boss instantly, and the block-centre offset of 0.5 puts it in the
        // middle of the column.
        this.snapTo(bx + 0.5, by, bz + 0.5);

        sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 12, 0.45, 0.35, 0.45, 0.04);
        sw.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.9, this.getZ(), 6, 0.35, 0.18, 0.35, 0.02);

        playWorld(sw, null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.MASTER, 0.75f, 0.90f);
    }

    /**
     * Forced teleport runs on its own cooldown of 25 ticks after each attempt. It triggers beyond 32
     * blocks, or in phase 2 with a height gap over 8 blocks. Only live survival or adventure
     * player targets count.
     */
    private void tickForceTeleport(ServerLevel sw) {
        // The cooldown also counts time since a forced teleport that found no landing spot.
        if (forceTeleportCd > 0) return;

        LivingEntity t = this.getTarget();
        // A non-player target or no target never causes a forced teleport.
        if (!(t instanceof Player pt)) return;
        if (!pt.isAlive() || pt.isCreative() || pt.isSpectator()) return;

        boolean tooFar = this.distanceToSqr(pt) > (FORCE_TELEPORT_DIST * FORCE_TELEPORT_DIST);
        boolean ravine = (getPhase() == 2) && (Math.abs(this.getY() - pt.getY()) > PHASE2_RAVINE_Y_DIFF);

        if (!(tooFar || ravine)) return;

        // The cooldown starts before trying, so a failed search also waits 25 ticks before the
        // next try.
        forceTeleportCd = FORCE_TELEPORT_COOLDOWN;
        forceTeleportNearTarget(sw, pt);
    }

    /**
     * Tries 28 random columns 3.5 to 7.5 blocks from the target, then the target's own column, and
     * returns false without moving if none has room.
     */
    private boolean forceTeleportNearTarget(ServerLevel sw, LivingEntity target) {
        startOneShot(Anim.MAGIC, ANIM_TELEPORT_TICKS);
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);

        Vec3 base = target.position();
        int bx = Mth.floor(base.x);
        int bz = Mth.floor(base.z);

        for (int tries = 0; tries < 28; tries++) {
            double ang = this.random.nextDouble() * Math.PI * 2.0;
            // Gives a radius from 3.5 up to but not including 7.5 blocks.
            double r = 3.5 + this.random.nextDouble() * 4.0;

            int x = bx + Mth.floor(Math.cos(ang) * r);
            int z = bz + Mth.floor(Math.sin(ang) * r);

            // The MOTION_BLOCKING height is the first Y above the topmost blocking block, so
            // hasClearance checks y - 1 for the floor.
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

        // Last resort: the target's own column, which may land the boss on top of the target's
        // position.
        int fx = bx, fz = bz;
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

        // The animation has already started and the path was cleared even though the boss did not
        // move.
        return false;
    }

    // ===================== Collision/clearance checks =====================
    private boolean isSolid(ServerLevel sw, int x, int y, int z) {
        // Solid means a non-air block with a non-empty collision shape, so plants and other
        // passable blocks do not count as a floor.
        BlockPos p = new BlockPos(x, y, z);
        BlockState st = sw.getBlockState(p);
        return !st.isAir() && !st.getCollisionShape(sw, p).isEmpty();
    }

    /**
     * Checks every block the boss's hitbox would touch with its feet at y, centred on the given x
     * and z. Example: a width of 1.4 at x = 10 covers columns 9 and 10.
     */
    private boolean isAirColumnForHitbox(ServerLevel sw, int x, int y, int z) {
        double w = this.getBbWidth();
        double h = this.getBbHeight();

        int minX = Mth.floor(x - (w / 2.0));
        int maxX = Mth.floor(x + (w / 2.0));
        int minZ = Mth.floor(z - (w / 2.0));
        int maxZ = Mth.floor(z + (w / 2.0));
        // Inclusive top: a height of 2.9 at y = 64 checks layers 64 through 66.
        int maxY = Mth.floor(y + h);

        for (int ix = minX; ix <= maxX; ix++) {
            for (int iz = minZ; iz <= maxZ; iz++) {
                for (int iy = y; iy <= maxY; iy++) {
                    BlockPos bp = new BlockPos(ix, iy, iz);
                    // A block in an unloaded chunk counts as blocked, so the boss never teleports
                    // into unloaded terrain.
                    if (!sw.hasChunkAt(bp)) return false;
                    BlockState st = sw.getBlockState(bp);
                    if (!st.isAir() && !st.getCollisionShape(sw, bp).isEmpty()) return false;
                }
            }
        }
        return true;
    }

    /**
     * A landing spot needs a solid block under the feet and a free space for the whole hitbox.
     */
    private boolean hasClearance(ServerLevel sw, int x, int y, int z) {
        if (!isSolid(sw, x, y - 1, z)) return false;
        return isAirColumnForHitbox(sw, x, y, z);
    }

    // ===================== Attack lifecycle =====================
    private void beginAttack(ServerLevel sw, Attack next) {
        // Clears the per-attack state, then sets the attack's cooldown and clip before the first
        // attack tick.
        this.currentAttack = next;
        this.attackTicks = 0;
        this.auxCounter = 0;
        this.cachedTargetPos = null;

        switch (next) {
            // Cooldowns in ticks: cleave 26, slam 140, charge 120, volley 100, sniper 140,
            // pressure 80, apocalypse 160.
            case CLEAVE -> { cdCleave = 26; startOneShot(Anim.ATTACK, ANIM_MELEE_TICKS); }
            case SLAM -> { cdSlam = 140; startOneShot(Anim.ATTACK, ANIM_MELEE_TICKS); }
            case CHARGE -> { cdCharge = 120; startOneShot(Anim.ATTACK, ANIM_MELEE_TICKS); }

            case VOID_VOLLEY -> { cdVolley = 100; startOneShot(Anim.MAGIC, ANIM_SHOOT_TICKS); }
            case SNIPER_BEAM -> { cdSniper = 140; startOneShot(Anim.MAGIC, ANIM_SHOOT_TICKS); }

            case SHIELD_PRESSURE -> { cdPressure = 80; startOneShot(Anim.MAGIC, ANIM_SHOOT_TICKS); }

            case APOCALYPSE -> {
                cdApocalypse = 160;
                startOneShot(Anim.MAGIC, ANIM_FINALE_TICKS);
            }

            default -> {}
        }

        // Records where the target stood at the start, or leaves it null when there is no target.
        LivingEntity t = this.getTarget();
        if (t != null) this.cachedTargetPos = t.position();
    }

    /**
     * Returns to IDLE so DirectorGoal can choose again; a cooldown already set stays set.
     */
    private void resetAttack() {
        this.currentAttack = Attack.IDLE;
        this.attackTicks = 0;
        this.cachedTargetPos = null;
        this.auxCounter = 0;
    }

    // ===================== Attack implementations =====================
    private void tickCleave(ServerLevel sw) {
        // Every attack handler ends early if the target dies or is gone.
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());

        // Timeline: sound on tick 1, a short lunge on 7, arm swing on 8, damage on 9, and the
        // attack ends on tick 16.
        if (attackTicks == 1) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.MASTER, 0.85f, 0.95f);
        }

        if (attackTicks == 7) {
            Vec3 f = this.getViewVector(1.0f).normalize();
            this.push(f.x * 0.25, 0.03, f.z * 0.25);
        }

        if (attackTicks == 8) this.swing(InteractionHand.MAIN_HAND);

        if (attackTicks == 9) {
            float dmg = 7.0F;
            double range = 3.6D;
            Vec3 forward = this.getViewVector(1.0f).normalize();

            // The box is only a rough filter; the exact range and facing tests follow for each
            // player.
            AABB box = this.getBoundingBox().inflate(range, 1.4, range);
            List<Player> hit = sw.getEntitiesOfClass(
                    Player.class, box,
                    p -> p.isAlive() && !p.isCreative() && !p.isSpectator()
            );

            for (Player p : hit) {
                // Both points are raised 0.8 blocks, so the 3.6-block reach is measured at about
                // chest height.
                Vec3 to = p.position().add(0, 0.8, 0).subtract(this.position().add(0, 0.8, 0));
                double dist = to.length();
                if (dist > range) continue;

                Vec3 dir = to.normalize();
                double dot = forward.dot(dir);
                // A dot product of at least 0.25 keeps players within about 75 degrees of the
                // boss's facing.
                if (dot < 0.25) continue;

                p.hurtServer(sw, sw.damageSources().mobAttack(this), dmg);
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 22, 0));

                sw.sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1.0, p.getZ(), 7, 0.26, 0.18, 0.26, 0.12);
                sw.sendParticles(ParticleTypes.SMOKE, p.getX(), p.getY() + 0.9, p.getZ(), 3, 0.22, 0.14, 0.22, 0.02);
            }

            playWorld(sw, null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.MASTER, 0.75f, 0.95f);
        }

        // Ends when the melee clip length of 16 ticks is reached.
        if (attackTicks >= ANIM_MELEE_TICKS) resetAttack();
    }

    private void tickSlam(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        // The slam is preceded by a 10-tick warning ring on even ticks; the arm swings on tick 11
        // and damage lands on tick 12.
        if (attackTicks == 1) {
            this.getNavigation().stop();
            playWorld(sw, null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.MASTER, 0.55f, 0.85f);
        }

        // The centre is read every tick, so the ring and the damage follow the boss if it is
        // pushed during the wind-up.
        Vec3 c = this.position();
        double rad = 5.2D;

        if (attackTicks <= 10 && (this.tickCount % 2) == 0) {
            int pts = 18;
            for (int i = 0; i < pts; i++) {
                double a = (i / (double) pts) * Math.PI * 2.0 + (this.tickCount * 0.05);
                double x = c.x + Math.cos(a) * rad;
                double z = c.z + Math.sin(a) * rad;
                sw.sendParticles(Chroma.VOID, x, c.y + 0.12, z, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }

        if (attackTicks == 11) this.swing(InteractionHand.MAIN_HAND);

        if (attackTicks == 12) {
            // A box grown from a single point, 5.2 blocks out sideways and 2.5 blocks up and down.
            AABB box = new AABB(c.x, c.y, c.z, c.x, c.y, c.z)
                    .inflate(rad, 2.5, rad);

            List<Player> hit = sw.getEntitiesOfClass(
                    Player.class,
                    box,
                    p -> p.isAlive() && !p.isCreative() && !p.isSpectator()
            );

            for (Player p : hit) {
                double d = p.position().distanceTo(c);
                if (d > rad) continue;

                // Damage falls by 0.75 per block: 9 at the centre, 7.5 at 2 blocks and 5.1 at the
                // 5.2-block edge.
                float dmg = 9.0f - (float)(d * 0.75f);
                dmg = Math.max(4.5f, dmg);

                p.hurtServer(sw, sw.damageSources().magic(), dmg);
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 28, 0));

                Vec3 kb = p.position().subtract(c);
                if (kb.lengthSqr() > 0.001) kb = kb.normalize().scale(0.85);
                p.push(kb.x, 0.24, kb.z);

                sw.sendParticles(ParticleTypes.SMOKE, p.getX(), p.getY() + 0.9, p.getZ(), 5, 0.25, 0.14, 0.25, 0.02);
            }

            sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 0.6, c.z, 1, 0.0, 0.0, 0.0, 0.0);
            playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.MASTER, 0.70f, 1.10f);
        }

        // Ends two ticks after the clip length, at tick 18.
        if (attackTicks >= ANIM_MELEE_TICKS + 2) resetAttack();
    }

    private void tickCharge(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        // A roar on tick 1, a dash on tick 6, contact damage from tick 6 to 12, and braking at
        // tick 16.
        if (attackTicks == 1) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.MASTER, 0.60f, 1.35f);
        }

        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());

        if (attackTicks == 6) {
            this.swing(InteractionHand.MAIN_HAND);

            // The direction includes height, so only its horizontal part drives the dash; a target
            // one block up and one across gives about 0.81 horizontal speed.
            Vec3 dir = t.position().subtract(this.position()).normalize();
            this.setDeltaMovement(dir.x * 1.15, 0.10, dir.z * 1.15);

            sw.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.2, this.getZ(), 10, 0.35, 0.12, 0.35, 0.02);
        }

        // The contact check repeats every tick of the window, and the game's usual short
        // invulnerability after a hit decides whether repeat hits land.
        if (attackTicks >= 6 && attackTicks <= 12) {
            AABB box = this.getBoundingBox().inflate(1.10, 1.20, 1.10);
            List<Player> hit = sw.getEntitiesOfClass(
                    Player.class,
                    box,
                    p -> p.isAlive() && !p.isCreative() && !p.isSpectator()
            );

            for (Player p : hit) {
                p.hurtServer(sw, sw.damageSources().mobAttack(this), 8.0f);
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 28, 0));

                Vec3 kb = p.position().subtract(this.position());
                if (kb.lengthSqr() > 0.001) kb = kb.normalize().scale(0.95);
                p.push(kb.x, 0.28, kb.z);

                sw.sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1.0, p.getZ(), 7, 0.26, 0.18, 0.26, 0.12);
            }
        }

        // Cuts the remaining dash speed to 35% so the boss does not slide on after the attack.
        if (attackTicks >= ANIM_MELEE_TICKS) {
            Vec3 v = this.getDeltaMovement();
            this.setDeltaMovement(v.x * 0.35, v.y, v.z * 0.35);
            resetAttack();
        }
    }

    /**
     * Telegraphs with an enchant beam for 8 ticks, then fires three shots on ticks 9, 12 and 15,
     * and ends on tick 18.
     */
    private void tickVoidVolley(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());

        if (attackTicks == 1) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.MASTER, 0.45f, 1.85f);
        }

        // The beam is redrawn on even boss ticks only, and it follows the target's current eye
        // position.
        if ((this.tickCount % 2) == 0 && attackTicks <= 8) {
            drawBeam(sw, this.position().add(0, 1.25, 0), t.getEyePosition(), 7, ParticleTypes.ENCHANT, 0.01);
            if (this.random.nextInt(4) == 0) {
                sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.15, this.getZ(), 1, 0.25, 0.12, 0.25, 0.0);
            }
        }

        if (attackTicks == 9 || attackTicks == 12 || attackTicks == 15) {
            // Each shot checks line of sight and a 34-block range at that moment, so ducking
            // behind cover avoids a shot. A miss plays a higher-pitched sound instead.
            if (this.getSensing().hasLineOfSight(t) && this.distanceToSqr(t) <= (34.0 * 34.0)) {
                float dmg = 6.2f;
                t.hurtServer(sw, sw.damageSources().magic(), dmg);
                t.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 22, 0));

                Vec3 to = t.getEyePosition();
                sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, to.x, to.y, to.z, 1, 0.0, 0.0, 0.0, 0.0);
                sw.sendParticles(ParticleTypes.SMOKE, to.x, to.y, to.z, 6, 0.22, 0.22, 0.22, 0.02);
                playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.MASTER, 0.65f, 1.30f);
            } else {
                playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.MASTER, 0.45f, 1.85f);
            }
        }

        if (attackTicks >= ANIM_SHOOT_TICKS + 2) resetAttack();
    }

    /**
     * Aims a beam for 16 ticks, fires once on tick 18 and ends on tick 24.
     */
    private void tickSniperBeam(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        this.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ());

        Vec3 from = this.position().add(0, 1.25, 0);
        Vec3 to = t.getEyePosition();

        if (attackTicks == 1) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.MASTER, 0.45f, 1.60f);
        }

        if (attackTicks <= 16 && (this.tickCount % 2) == 0) {
            drawBeam(sw, from, to, 10, Chroma.VOID, 0.0);

            // Smoke at the target needs both an even boss tick and an attack tick divisible by 6,
            // so it only shows when the two line up.
            if ((attackTicks % 6) == 0) {
                sw.sendParticles(ParticleTypes.SMOKE, to.x, to.y, to.z, 2, 0.15, 0.15, 0.15, 0.0);
            }
        }

        if (attackTicks == 18) {
            boolean sees = this.getSensing().hasLineOfSight(t);
            double dist2 = this.distanceToSqr(t);

            // Longer range than the volley: 44 blocks, with line of sight checked only on the
            // firing tick.
            if (sees && dist2 <= (44.0 * 44.0)) {
                float dmg = 11.0f;
                t.hurtServer(sw, sw.damageSources().magic(), dmg);
                t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 45, 0));
                t.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 35, 0));

                sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, to.x, to.y, to.z, 1, 0.0, 0.0, 0.0, 0.0);
                sw.sendParticles(ParticleTypes.SMOKE, to.x, to.y, to.z, 10, 0.25, 0.25, 0.25, 0.02);
                playWorld(sw, null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.MASTER, 0.55f, 1.55f);
            } else {
                sw.sendParticles(ParticleTypes.SMOKE, to.x, to.y, to.z, 6, 0.22, 0.22, 0.22, 0.02);
                playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.MASTER, 0.50f, 1.90f);
            }
        }

        if (attackTicks >= ANIM_SHOOT_TICKS + 8) resetAttack();
    }

    private void tickShieldPressure(ServerLevel sw) {
        // While the shield is up, pulses damage players standing near a sigil.
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }
        // Ends at once if the shield breaks during the attack, so the pulses stop with the shield.
        if (!isShieldActive()) { resetAttack(); return; }

        if (attackTicks == 1) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.MASTER, 0.50f, 1.20f);
        }

        // Sigil damage pulses
        for (Sigil s : sigils) {
            // Pulses on boss ticks divisible by 10; the 16-tick attack holds one or two such
            // ticks, depending on where it starts.
            if ((this.tickCount % 10) == 0) {
                Vec3 c = Vec3.atCenterOf(s.pos);
                AABB box = (new AABB(c.x, c.y, c.z, c.x, c.y, c.z)).inflate(2.2D, 2.0D, 2.2D);
                List<Player> hit = sw.getEntitiesOfClass(
                        Player.class,
                        box,
                        p -> p.isAlive() && !p.isCreative() && !p.isSpectator()
                );

                for (Player p : hit) {
                    // The box is only a filter; the 2.2-block sphere around the sigil centre
                    // decides who is hit.
                    if (p.distanceToSqr(c) > (2.2 * 2.2)) continue;
                    p.hurtServer(sw, sw.damageSources().magic(), 2.0f);
                    p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 18, 0));
                    sw.sendParticles(ParticleTypes.SMOKE, p.getX(), p.getY() + 0.9, p.getZ(), 2, 0.18, 0.12, 0.18, 0.02);
                }
            }
        }

        // Ends at the shoot clip length, 16 ticks.
        if (attackTicks >= ANIM_SHOOT_TICKS) resetAttack();
    }

    /**
     * Over 60 ticks the attack fires volleys on every fifth attack tick, 12 in all, and blasts the
     * ground on ticks 16, 32 and 48.
     */
    private void tickApocalypse(ServerLevel sw) {
        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) { resetAttack(); return; }

        if (attackTicks == 1) {
            playWorld(sw, null, this.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.MASTER, 0.80f, 0.75f);
            playWorld(sw, null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.MASTER, 0.70f, 1.85f);
        }
        // Raises the boss again if hovering was turned off.
        if (!hovering) startPhase4Hover(sw);

        // Fireball volleys scattered around the target
        if ((attackTicks % 5) == 0) {
            Vec3 originBase = this.position().add(0.0, 2.25, 0.0); // head-ish origin
            // nextInt(3) gives 0 to 2, so each volley has 3 to 5 fireballs.
            int shots = 3 + this.random.nextInt(3); // 3–5 shots
            for (int s = 0; s < shots; s++) {
                Vec3 base = t.position();

                // Each shot aims at a random point up to 10 blocks to either side of the target
                // and up to 2.4 blocks above its feet.
                double ox = (this.random.nextDouble() * 2.0 - 1.0) * 10.0;
                double oz = (this.random.nextDouble() * 2.0 - 1.0) * 10.0;
                double oy = this.random.nextDouble() * 2.4;

                Vec3 aim = base.add(ox, oy, oz);
                Vec3 raw = aim.subtract(originBase);

                // Replaces a near-zero direction with the look vector, and then with +Z, so
                // normalize always has a direction to work with.
                if (raw.lengthSqr() < 0.01) {
                    raw = this.getViewVector(1.0f);
                    if (raw.lengthSqr() < 0.01) raw = new Vec3(0, 0, 1);
                }

                Vec3 vel = raw.normalize().scale(1.02);

                // spawn OUTSIDE hitbox so it never collides with the boss model/body
                double out = Math.max(2.2, this.getBbWidth() * 0.60 + 1.20);
                Vec3 spawnPos = originBase.add(vel.normalize().scale(out));

                // The boss is set as owner, which hurtServer checks to ignore its own fireballs in
                // phase 4; the last argument is the explosion power.
                LargeFireball fb = new LargeFireball(sw, this, vel, 3);
                fb.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                sw.addFreshEntity(fb);

                sw.sendParticles(ParticleTypes.SMOKE, spawnPos.x, spawnPos.y, spawnPos.z, 2, 0.15, 0.12, 0.15, 0.02);
                if (this.random.nextInt(2) == 0) {
                    sw.sendParticles(ParticleTypes.FLAME, spawnPos.x, spawnPos.y, spawnPos.z, 1, 0.12, 0.08, 0.12, 0.01);
                }
            }
        }

        // Ground “meteor” hits near the player (smaller explosions, constant pressure)
        if ((attackTicks % 16) == 0) {
            Vec3 base = t.position();

            // A random column within 9 blocks of the target on each axis, with Y taken from that
            // column's top surface.
            int x = Mth.floor(base.x + (this.random.nextDouble() * 2.0 - 1.0) * 9.0);
            int z = Mth.floor(base.z + (this.random.nextDouble() * 2.0 - 1.0) * 9.0);
            int y = sw.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);

            Vec3 pos = new Vec3(x + 0.5, y + 0.05, z + 0.5);

            // These effects come before the real explosion on the next statement, which is
            // attributed to the boss so hurtServer ignores it in phase 4.
            sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y + 0.2, pos.z, 1, 0.0, 0.0, 0.0, 0.0);
            sw.sendParticles(ParticleTypes.SMOKE, pos.x, pos.y + 0.25, pos.z, 14, 0.65, 0.22, 0.65, 0.02);
            playWorld(sw, null, BlockPos.containing(pos), SoundEvents.GENERIC_EXPLODE, SoundSource.MASTER, 0.70f, 1.20f);

            // Explosion at the impact point
            sw.explode(this, pos.x, pos.y, pos.z, 2.8f, Level.ExplosionInteraction.MOB);
        }

        // Ends at the finale clip length of 60 ticks.
        if (attackTicks >= ANIM_FINALE_TICKS) resetAttack();
    }

    // ===================== Rendering helpers =====================
    private static void drawBeam(ServerLevel sw, Vec3 from, Vec3 to, int maxSteps, Object particle, double speed) {
        // Places particles every 0.85 blocks from the start point, up to maxSteps; with a 10-block
        // gap and maxSteps 7, the 7 particles cover 5.95 blocks. A particle object that is not
        // ParticleOptions is drawn as ENCHANT.
        Vec3 dir = to.subtract(from);
        double len = Math.max(0.01, dir.length());
        Vec3 step = dir.normalize().scale(0.85);
        Vec3 cur = from;

        // The integer cast rounds down, so a gap shorter than 0.85 draws nothing.
        int steps = (int) Math.min(maxSteps, len / 0.85);
        for (int i = 0; i < steps; i++) {
            if (particle instanceof ParticleOptions pe) {
                sw.sendParticles(pe, cur.x, cur.y, cur.z, 1, 0.01, 0.01, 0.01, speed);
            } else {
                sw.sendParticles(ParticleTypes.ENCHANT, cur.x, cur.y, cur.z, 1, 0.01, 0.01, 0.01, speed);
            }
            cur = cur.add(step);
        }
    }

    // ===================== Tick loop =====================
    @Override
    public void tick() {
        // super.tick runs first, so the movement and AI work of the base class, including the
        // goals, happens before this logic; clients stop here.
        super.tick();
        if (this.level().isClientSide()) return;

        ServerLevel sw = (ServerLevel) this.level();

        // Start phase 1 music once on first server tick
        if (!musicStarted) {
            // Runs only for a boss never saved with MusicStarted, so a loaded boss keeps its saved
            // phase.
            musicStarted = true;
            setPhase(1);
            startPhaseTrack(sw, 1);
        }

        // The timer runs before the attack code, so a clip started this tick is not counted down
        // until the next tick.
        tickOneShotTimer();
        updateBossBar();
        tickMusicLoop(sw);

        // Cooldowns
        if (cdCleave > 0) cdCleave--;
        // Each cooldown loses one tick here, clamped at zero.
        if (cdSlam > 0) cdSlam--;
        if (cdCharge > 0) cdCharge--;
        if (cdVolley > 0) cdVolley--;
        if (cdSniper > 0) cdSniper--;
        if (cdDodgeBlink > 0) cdDodgeBlink--;
        if (cdPressure > 0) cdPressure--;
        if (cdApocalypse > 0) cdApocalypse--;
        if (forceTeleportCd > 0) forceTeleportCd--;

        // Clear creative/spectator targets
        if (this.getTarget() instanceof Player tp && (tp.isCreative() || tp.isSpectator())) {
            // Mirrors the director's rule so the target is dropped even on ticks when the director
            // returns early.
            this.setTarget(null);
        }

        // Force reposition logic
        tickForceTeleport(sw);

        // P3 shield status locks nav
        if (!phaseTransition && getPhase() == 3 && isShieldActive()) {
            // Holds the boss still whenever the phase-3 shield is up, even between director ticks.
            this.getNavigation().stop();
            this.setDeltaMovement(Vec3.ZERO);
        }

        // Phase 3 sigils (second shield, failure resets, break)
        tickSigils(sw);

        // Phase checks / transitions
        checkPhaseThresholds(sw);

        // During a downtime only the transition and the animation state update; hover, ambient
        // particles and attacks are skipped.
        if (phaseTransition) {
            tickPhaseTransition(sw);
            updateVanillaAnimStateServer(sw);
            return;
        }

        // Outside phase 4 gravity is turned back on every tick, which also cancels any hover
        // state.
        if (getPhase() == 4) tickHover(sw);
        else { this.setNoGravity(false); this.hovering = false; }

        // Ambient particles
        if ((this.tickCount % (getPhase() == 1 ? 18 : 12)) == 0) {
            // Ambient particles every 18 ticks in phase 1 and every 12 ticks after.
            sw.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 1, 0.28, 0.24, 0.28, 0.02);
        }

        // Attack tick
        if (currentAttack != Attack.IDLE) {
            // Incremented before the handler, so handlers see 1 on the first tick of an attack.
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

        // Runs last so the synced animation reflects this tick's attack start or end and movement.
        updateVanillaAnimStateServer(sw);
    }

    @Override
    protected void customServerAiStep(ServerLevel world) {
        // Refilling air under water, together with the drowning check in hurtServer, means the
        // boss never drowns.
        super.customServerAiStep(world);

        if (this.isUnderWater()) {
            this.setAirSupply(this.getMaxAirSupply());

            if ((this.tickCount % 18) == 0) {
                world.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.4, this.getZ(), 1, 0.2, 0.1, 0.2, 0.02);
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // Checks run in order: downtime immunity, drowning, phase-4 self damage, the phase-3
        // shield, then the scaling. Example: a 10-damage arrow in phase 4 becomes 10 * 0.92 * 0.88
        // = 8.096.
        if (phaseTransition) {
            world.sendParticles(ParticleTypes.ENCHANT, this.getX(), this.getY() + 1.0, this.getZ(), 1, 0.25, 0.18, 0.25, 0.0);
            playWorld(world, null, this.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.MASTER, 0.12f, 1.80f);
            return false;
        }

        // Prevent drowning damage
        if (source.is(DamageTypes.DROWN)) return false;

        // P4: immune to own blast damage / own fireballs
        if (getPhase() == 4) {
            // In phase 4 anything the boss caused, including its own explosions, is ignored.
            Entity attacker = source.getEntity();
            Entity direct = source.getDirectEntity();
            if (attacker == this) return false;
            // A fireball owned by the boss is also ignored when it is the direct cause.
            if (direct instanceof LargeFireball fb) {
                Entity owner = fb.getOwner();
                if (owner == this) return false;
            }
        }

        // P3 shield blocks all damage
        if (getPhase() == 3 && isShieldActive()) {
            // Returning false rejects the damage entirely; the particles and sound show the hit
            // was absorbed.
            world.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.1, this.getZ(), 3, 0.35, 0.22, 0.35, 0.01);
            playWorld(world, null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.MASTER, 0.22f, 1.90f);
            return false;
        }

        // Tiny damage reduction in the last phase
        if (getPhase() == 4) amount *= 0.92F;

        // Reduce ranged damage a bit
        if (source.is(DamageTypes.ARROW) || source.is(DamageTypes.THROWN)) amount *= 0.88F;

        // The scaled amount goes to the base damage handling; ok reports whether it was applied.
        boolean ok = super.hurtServer(world, source, amount);

        // Extra particles only on accepted hits that land on a boss tick divisible by 6.
        if (ok && this.hurtTime > 0 && (this.tickCount % 6) == 0) {
            world.sendParticles(Chroma.VOID, this.getX(), this.getY() + 1.0, this.getZ(), 2, 0.28, 0.20, 0.28, 0.03);
        }
        return ok;
    }

    @Override
    public void die(DamageSource source) {
        // super.die runs first; the flag keeps the music stop and death effects to a single run.
        super.die(source);
        if (this.level().isClientSide() || this.deadHandled) return;
        this.deadHandled = true;

        ServerLevel sw = (ServerLevel) this.level();

        // Stops the music for everyone who sees the bar and every live player within 90 blocks, so
        // a player in both groups gets the stop packets twice.
        for (ServerPlayer sp : this.bossBar.getPlayers()) stopBossMusicFor(sp);
        List<ServerPlayer> near = sw.getPlayers(p -> p.isAlive() && p.distanceToSqr(this) <= 90.0 * 90.0);
        for (ServerPlayer sp : near) stopBossMusicFor(sp);

        // The death sound resolves the same way as the phase tracks.
        sw.playSound(null, this.blockPosition(), resolveSound(ModSounds.ENTITY_CORRUPTED_BOSS_DEATH), SoundSource.MASTER, 1.0f, 1.0f);

        Vec3 c = this.position().add(0.0, 1.0, 0.0);

        // Void + smoke disintegration with explosions (death cue)
        for (int wave = 0; wave < 5; wave++) {
            // Five waves of 55, 85, 115, 145 and 175 void particles, 575 in all, spreading from
            // 0.5 to 1.06 blocks, each with an explosion effect.
            int count = 55 + wave * 30;
            double spread = 0.5D + wave * 0.14D;

            for (int i = 0; i < count; i++) {
                double rx = (this.random.nextDouble() * 2.0 - 1.0) * spread;
                double ry = (this.random.nextDouble() * 2.0 - 1.0) * (spread * 0.7);
                double rz = (this.random.nextDouble() * 2.0 - 1.0) * spread;

                double px = c.x + rx;
                double py = c.y + ry;
                double pz = c.z + rz;

                sw.sendParticles(Chroma.VOID, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                if (this.random.nextInt(4) == 0) {
                    sw.sendParticles(ParticleTypes.SMOKE, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }

            sw.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y, c.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Fire immunity covers fire, lava and the boss's own fireball flames.
     */
    @Override public boolean fireImmune() { return true; }
    /**
     * A step height of 1.05 lets the boss walk up full blocks without jumping.
     */
    @Override public float maxUpStep() { return 1.05F; }
}
