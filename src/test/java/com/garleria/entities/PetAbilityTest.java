package com.garleria.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class PetAbilityTest {

    // Carries the possession link that EnchantedMobLivingEntityMixin adds to living entities.
    static final class Vessel extends Blaze implements HollowPossessionAccess {
        private UUID possessor;

        Vessel(EntityType<? extends Blaze> type, Level level) {
            super(type, level);
        }

        @Override public boolean chroma$isHollowPossessed() { return possessor != null; }
        @Override public UUID chroma$getHollowPossessor() { return possessor; }
        @Override public void chroma$setHollowPossessor(UUID controller) { possessor = controller; }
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
        assertFalse(PetCombatClasses.isSameCombatClassEnemy(sparky, floaty), "ground and water");
        assertFalse(PetCombatClasses.isSameCombatClassEnemy(sparky, sparky));

        Goal goal = PetCombatClasses.sameClassTargetGoal(sparky);
        assertFalse(goal.canUse(), "no ground pet around");
        Zappie zappie = add(level, ModEntities.ZAPPIE, 5);
        for (int i = 0; i < 11 && !goal.canUse(); i++) { }
        goal.start();
        assertSame(zappie, sparky.getTarget());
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
        Vessel stranger = new Vessel(new EntityType<>(Vessel::new), level);

        assertTrue(HollowPossession.canTargetEntity(vessel, owner), "free before possession");
        HollowPossession.bind(vessel, hollow);
        assertSame(hollow, HollowPossession.controller(vessel));
        assertFalse(HollowPossession.canTargetEntity(vessel, owner));
        assertFalse(HollowPossession.canTargetEntity(vessel, pet));
        assertFalse(HollowPossession.canTargetEntity(vessel, hollow));
        assertTrue(HollowPossession.canTargetEntity(vessel, stranger));
        assertTrue(HollowPossession.blocksFriendlyDamage(owner, level.damageSources().mobAttack(vessel)));
        assertFalse(HollowPossession.blocksFriendlyDamage(stranger, level.damageSources().mobAttack(vessel)));

        HollowPossession.release(vessel, UUID.randomUUID());
        assertTrue(HollowPossession.isPossessed(vessel), "a stale release keeps the link");
        HollowPossession.release(vessel, hollow.getUUID());
        assertFalse(HollowPossession.isPossessed(vessel));
    }

    // The hook that calls this is FractoneDamageTransferMixin on the player's hurtServer.
    @Test
    void aNearbyFractoneTakesItsOwnersDamageUpToItsHealth() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer owner = TestGame.player(level);
        assertEquals(10f, Fractone.absorbOwnerDamage(owner, level, level.damageSources().generic(), 10f), "no Fractone, no help");
        Fractone fractone = add(level, ModEntities.FRACTONE, 3);
        fractone.tame(owner);
        float health = fractone.getHealth();

        assertEquals(0f, Fractone.absorbOwnerDamage(owner, level, level.damageSources().generic(), 10f));
        assertEquals(health - 10f, fractone.getHealth(), 0.01f);
        assertTrue(fractone.getDamageStage() > 0);
        assertEquals(5f, Fractone.absorbOwnerDamage(owner, level, level.damageSources().generic(), health - 5f), 0.01f);
    }
}
