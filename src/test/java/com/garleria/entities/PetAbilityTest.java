/*
 * Drives each pet's ability directly in a TestGame level and then checks health, effects, targets
 * and removals. The helpers spawn entities at a given x with y and z at 0, run one server tick
 * over every non-player entity, gather live entities by class, and find a registered goal by its
 * class's simple name. Some tests call a goal's canUse, start and tick by hand or call hit
 * handlers such as onHitEntity directly. Others tick the pet, or the whole level, until the
 * expected entity appears or is removed.
 */
package com.garleria.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.Test;

class PetAbilityTest {

    // Carries the possession link that EnchantedMobLivingEntityMixin adds to living entities.
    static final class Vessel extends Blaze implements HollowPossessionAccess {
        /**
         * A null possessor means the vessel is free, and isHollowPossessed is derived from it
         * alone.
         */
        private UUID possessor;

        Vessel(EntityType<? extends Blaze> type, Level level) {
            super(type, level);
        }

        @Override public boolean chroma$isHollowPossessed() { return possessor != null; }
        @Override public UUID chroma$getHollowPossessor() { return possessor; }
        @Override public void chroma$setHollowPossessor(UUID controller) { possessor = controller; }
    }

    /**
     * Returns the first goal, in selector order, whose simple class name matches. If none matches,
     * orElseThrow throws, so a renamed goal class fails the test at lookup.
     */
    static Goal named(GoalSelector goals, String name) {
        return goals.getAvailableGoals().stream().map(GoalSelector.Entry::goal)
                .filter(goal -> goal.getClass().getSimpleName().equals(name)).findFirst().orElseThrow();
    }

    // Shows the goals the fox registers; the host's goal selector is what runs them.
    static final class WatchedFox extends SpiritFox {
        WatchedFox(Level level) {
            super(ModEntities.SPIRIT_FOX, level);
        }

        /**
         * goalSelector is a protected field of the mob, so this subclass exists to reach it from
         * the test.
         */
        Goal goal(String name) {
            return named(goalSelector, name);
        }
    }

    static final class WatchedMedoh extends MedohEntity {
        WatchedMedoh(Level level) {
            super(ModEntities.MEDOH_ENTITY, level);
        }

        Goal goal(String name) {
            return named(goalSelector, name);
        }
    }

    // One server tick: every entity still in the level ticks, as the host does.
    static void tickAll(ServerLevel level) {
        // The list is copied because ticks can add entities, such as Bubblinis or globs, or remove
        // them while the loop is running. Players are skipped, and entities removed earlier in the
        // same pass are not ticked.
        for (net.minecraft.world.entity.Entity entity : new ArrayList<>(level.getAllEntities())) {
            if (!entity.isRemoved() && !(entity instanceof ServerPlayer)) entity.tick();
        }
    }

    /**
     * The result is a snapshot taken at call time, so entities spawned later only show up on the
     * next call.
     */
    static <T> List<T> all(ServerLevel level, Class<T> type) {
        return level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static Blaze monster(ServerLevel level, double x) {
        // Built from a fresh EntityType made from Blaze::new, not a registered type.
        Blaze blaze = new Blaze(new EntityType<>(Blaze::new), level);
        blaze.snapTo(x, 0, 0);
        level.addFreshEntity(blaze);
        return blaze;
    }

    static <T extends net.minecraft.world.entity.Entity> T add(ServerLevel level, EntityType<T> type, double x) {
        T entity = type.create(level);
        entity.snapTo(x, 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void huggysScreamTurnsTheMarkedTargetIntoCritters() {
        ServerLevel level = TestGame.overworld();
        Huggy huggy = add(level, ModEntities.HUGGY, 0);
        Zappie victim = add(level, ModEntities.ZAPPIE, 2);

        // The hit marks the victim, and the eight ticks after it give the scream time to remove
        // the victim and spawn 2 to 4 critters.
        assertTrue(huggy.doHurtTarget(level, victim));
        for (int i = 0; i < 8; i++) huggy.tick();

        assertTrue(victim.isRemoved());
        long critters = level.getAllEntities().stream().filter(Critter.class::isInstance).count();
        assertTrue(critters >= 2 && critters <= 4, "2 to 4 critters: " + critters);
    }

    @Test
    void theSpiritFoxVeilsItsSneakingOwnerAndShakesOffItsHunters() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer owner = TestGame.player(level);
        SpiritFox fox = add(level, ModEntities.SPIRIT_FOX, 1);
        fox.tame(owner);
        Blaze hunter = new Blaze(new EntityType<>(Blaze::new), level);
        level.addFreshEntity(hunter);
        hunter.setTarget(owner);

        // Sneaking is what matters: the first tick, with the owner standing, must not veil, and
        // the tick after sneaking starts both applies invisibility at the veil amplifier and
        // clears the hunter's target.
        fox.tick();
        assertFalse(SpiritFox.isSpiritVeiled(owner));
        owner.setShiftKeyDown(true);
        fox.tick();
        assertTrue(SpiritFox.isSpiritVeiled(owner));
        assertEquals(SpiritFox.VEIL_EFFECT_AMPLIFIER, owner.getEffect(MobEffects.INVISIBILITY).getAmplifier());
        assertNull(hunter.getTarget());
    }

    @Test
    void petsFightOnlyPetsOfTheirOwnCombatClass() {
        ServerLevel level = TestGame.overworld();
        Sparky sparky = add(level, ModEntities.SPARKY, 0);
        Floaty floaty = add(level, ModEntities.FLOATY, 3);
        // Sparky and Floaty are in different classes, and a pet is never its own enemy.
        assertFalse(PetCombatClasses.isSameCombatClassEnemy(sparky, floaty), "ground and water");
        assertFalse(PetCombatClasses.isSameCombatClassEnemy(sparky, sparky));

        Goal goal = PetCombatClasses.sameClassTargetGoal(sparky);
        assertFalse(goal.canUse(), "no ground pet around");
        Zappie zappie = add(level, ModEntities.ZAPPIE, 5);
        // The body is empty, so each pass only calls canUse again, up to 11 times, until it
        // returns true.
        for (int i = 0; i < 11 && !goal.canUse(); i++) { }
        goal.start();
        assertSame(zappie, sparky.getTarget());
        // Ordering the pet to sit must end the goal.
        sparky.setOrderedToSit(true);
        assertFalse(goal.canContinueToUse());
    }

    @Test
    void aPossessedVesselSparesItsHollowTheOwnerAndTheOwnersPets() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer owner = TestGame.player(level);
        Hollow hollow = add(level, ModEntities.HOLLOW, 1);
        hollow.tame(owner);
        Sparky pet = add(level, ModEntities.SPARKY, 2);
        pet.tame(owner);
        Vessel vessel = new Vessel(new EntityType<>(Vessel::new), level);
        level.addFreshEntity(vessel);
        // The stranger is never added to the level or bound, and it marks the case of an unrelated
        // entity.
        Vessel stranger = new Vessel(new EntityType<>(Vessel::new), level);

        assertTrue(HollowPossession.canTargetEntity(vessel, owner), "free before possession");
        HollowPossession.bind(vessel, hollow);
        assertSame(hollow, HollowPossession.controller(vessel));
        assertFalse(HollowPossession.canTargetEntity(vessel, owner));
        assertFalse(HollowPossession.canTargetEntity(vessel, pet));
        assertFalse(HollowPossession.canTargetEntity(vessel, hollow));
        assertTrue(HollowPossession.canTargetEntity(vessel, stranger));
        // Here the owner is the victim and the vessel is the attacker: friendly damage is blocked
        // for the owner but not for the stranger.
        assertTrue(HollowPossession.blocksFriendlyDamage(owner, level.damageSources().mobAttack(vessel)));
        assertFalse(HollowPossession.blocksFriendlyDamage(stranger, level.damageSources().mobAttack(vessel)));

        // Release only clears the link when the UUID matches the bound hollow, so a random UUID
        // leaves it in place.
        HollowPossession.release(vessel, UUID.randomUUID());
        assertTrue(HollowPossession.isPossessed(vessel), "a stale release keeps the link");
        HollowPossession.release(vessel, hollow.getUUID());
        assertFalse(HollowPossession.isPossessed(vessel));
    }

    // The hook that calls this is FractoneDamageTransferMixin on the player's hurtServer.
    @Test
    void medohsBeamGoalEndsAfterEachShotSoTheBeamCanChargeAgain() {
        ServerLevel level = TestGame.overworld();
        WatchedMedoh medoh = new WatchedMedoh(level);
        level.addFreshEntity(medoh);
        MedohEntity rival = add(level, ModEntities.MEDOH_ENTITY, 4);
        // Tough enough to outlive the 42-damage beam, so only the shot can end the goal.
        rival.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        rival.setHealth(100.0f);
        medoh.setTarget(rival);
        Goal beam = medoh.goal("MedohBeamGoal");
        assertTrue(beam.canUse());
        beam.start();
        boolean hit = false;
        // On each pass a hit is noted if the rival's health is below max, and then the health is
        // refilled. The rival therefore never dies, only the goal can end the loop, and the
        // 200-tick cap stops it running forever.
        for (int tick = 0; tick < 200 && beam.canContinueToUse(); tick++) {
            beam.tick();
            hit |= rival.getHealth() < rival.getMaxHealth();
            rival.setHealth(rival.getMaxHealth());
        }
        assertTrue(hit, "the beam fired");
        assertFalse(beam.canContinueToUse());
    }

    @Test
    void drilliesAuraHurtsItsTargetButSparesABystanderInTheRing() {
        ServerLevel level = TestGame.overworld();
        Drillie drillie = add(level, ModEntities.DRILLIE, 0);
        drillie.tame(TestGame.player(level));
        // The target and the bystander are both 1.5 blocks away on opposite sides, so distance
        // alone cannot tell them apart and the aura has to pick the target.
        Blaze target = monster(level, 1.5);
        Zappie bystander = add(level, ModEntities.ZAPPIE, -1.5);
        drillie.setTarget(target);

        drillie.tick();
        assertTrue(target.getHealth() < target.getMaxHealth());
        assertEquals(bystander.getMaxHealth(), bystander.getHealth());
    }

    @Test
    void aNearbyFractoneTakesItsOwnersDamageUpToItsHealth() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer owner = TestGame.player(level);
        // The return value is the damage the owner still takes, so with no tamed Fractone nearby
        // the full 10 comes back.
        assertEquals(10f, Fractone.absorbOwnerDamage(owner, level, level.damageSources().generic(), 10f), "no Fractone, no help");
        Fractone fractone = add(level, ModEntities.FRACTONE, 3);
        fractone.tame(owner);
        float health = fractone.getHealth();

        // All 10 is absorbed, leaving 0 for the owner and taking 10 from the Fractone.
        assertEquals(0f, Fractone.absorbOwnerDamage(owner, level, level.damageSources().generic(), 10f));
        assertEquals(health - 10f, fractone.getHealth(), 0.01f);
        assertTrue(fractone.getDamageStage() > 0);
        // The Fractone has health minus 10 left and absorbs only that much. For example, 20 health
        // gives a call of 15 against 10 left, so 15 - 10 = 5 passes through to the owner.
        assertEquals(5f, Fractone.absorbOwnerDamage(owner, level, level.damageSources().generic(), health - 5f), 0.01f);
    }

    @Test
    void theSpiritFoxsBoltGoalShootsItsTargetAndTheBoltSparesTheFoxAndItsOwner() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer owner = TestGame.player(level);
        WatchedFox fox = new WatchedFox(level);
        // The fox is 1 block from the owner and the target 8 blocks along +x, so an aimed bolt
        // must have a positive x velocity.
        fox.snapTo(owner.getX() + 1, owner.getY(), owner.getZ());
        level.addFreshEntity(fox);
        fox.tame(owner);
        Blaze target = monster(level, owner.getX() + 8);
        fox.setTarget(target);

        Goal goal = fox.goal("SpiritBoltAttackGoal");
        assertTrue(goal.canUse());
        goal.start();
        goal.tick();
        SpiritBolt bolt = all(level, SpiritBolt.class).getFirst();
        assertSame(fox, bolt.getOwner());
        assertTrue(bolt.getDeltaMovement().x > 0, "aimed at the target");
        assertFalse(bolt.canHitEntity(fox));
        assertFalse(bolt.canHitEntity(owner));
        assertTrue(bolt.canHitEntity(target));
        float health = target.getHealth();
        // The hit is driven directly; it must deal 3 damage and remove the bolt.
        bolt.onHitEntity(new EntityHitResult(target, target.position()));
        assertEquals(health - 3f, target.getHealth(), 0.01f);
        assertTrue(bolt.isRemoved());
        // A second tick right after the shot must not fire again, so the count stays at one bolt.
        goal.tick();
        assertEquals(1, all(level, SpiritBolt.class).size(), "one bolt, then a cooldown");
        fox.setOrderedToSit(true);
        assertFalse(goal.canContinueToUse());
    }

    @Test
    void bubblesReleasesTwoBubblinisThatStrikeItsTargetThenThrowsAGlob() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer owner = TestGame.player(level);
        Bubbles bubbles = add(level, ModEntities.BUBBLES, owner.getX() + 1);
        bubbles.tame(owner);
        bubbles.setOnGround(true);
        Blaze target = monster(level, owner.getX() + 3.5);

        // The whole level is ticked, up to 40 times, until Bubblinis first appear, and then
        // exactly two are expected.
        for (int i = 0; i < 40 && all(level, Bubblini.class).isEmpty(); i++) tickAll(level);
        List<Bubblini> bubblinis = all(level, Bubblini.class);
        assertEquals(2, bubblinis.size());
        // Ticks continue until both Bubblinis remove themselves on striking. The slowness
        // amplifier of 3 and the weakness effect are the proof that they hit.
        for (int i = 0; i < 40 && bubblinis.stream().anyMatch(b -> !b.isRemoved()); i++) tickAll(level);
        assertTrue(bubblinis.stream().allMatch(Bubblini::isRemoved), "both struck");
        assertEquals(3, target.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertNotNull(target.getEffect(MobEffects.WEAKNESS));

        for (int i = 0; i < 60 && all(level, BubblesGlob.class).isEmpty(); i++) tickAll(level);
        BubblesGlob glob = all(level, BubblesGlob.class).getFirst();
        assertSame(bubbles, glob.getOwner());
        // Health is set to 10 so the heal shows exactly: one glob hit must bring it to 10.75, a
        // gain of 0.75.
        bubbles.setHealth(10f);
        float health = target.getHealth();
        glob.onHitEntity(new EntityHitResult(target, target.position()));
        assertTrue(target.getHealth() < health);
        assertEquals(10.75f, bubbles.getHealth(), 0.01f, "a glob hit heals Bubbles");
        assertTrue(glob.isRemoved());
    }

    // The owner's death reaches activateForOwnerDeath through ChargedHandDeathProtectionMixin.
    @Test
    void aPhoenixTamedIntoAnEggSavesItsOwnerBurnsAFoeAndLeavesAfterItsBattle() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer owner = TestGame.player(level);
        Phoenix phoenix = add(level, ModEntities.PHOENIX, owner.getX() + 2);
        // Interacting with a fire charge is what tames the phoenix and puts it into egg form.
        CapsulePetTest.interact(owner, phoenix, new ItemStack(Items.FIRE_CHARGE));
        assertTrue(phoenix.isOwnedBy(owner));
        assertEquals(Phoenix.Form.EGG, phoenix.getForm());

        Blaze foe = monster(level, owner.getX() + 6);
        // At 0.5 health the owner is saved and restored to 1, and the phoenix switches to battle
        // form.
        owner.setHealth(0.5f);
        assertTrue(phoenix.activateForOwnerDeath(owner));
        assertEquals(1f, owner.getHealth());
        assertEquals(Phoenix.Form.BATTLE, phoenix.getForm());
        // The foe, 6 blocks away, must be dead within 40 phoenix ticks.
        for (int i = 0; i < 40 && foe.isAlive(); i++) phoenix.tick();
        assertFalse(foe.isAlive());

        // The departure must happen within 1000 ticks, and it must leave at least one system
        // message in the player list.
        for (int i = 0; i < 1000 && !phoenix.isRemoved(); i++) phoenix.tick();
        assertTrue(phoenix.isRemoved(), "the bird departs once the battle is over");
        assertFalse(level.getServer().getPlayerList().getSystemMessages().isEmpty());
    }
}
