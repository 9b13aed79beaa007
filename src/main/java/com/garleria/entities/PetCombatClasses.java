/*
 * Sorts known pet types into four combat classes and supplies a target goal that makes a tamed pet
 * attack the nearest living entity of its own class. isSameCombatClassEnemy is the shared test,
 * used both when scanning for candidates and when deciding whether to keep the current target. The
 * goal scans within 32 blocks and throttles its scans with a cooldown.
 */
package com.garleria.entities;

import java.util.EnumSet;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class PetCombatClasses {
    public static final int DEFAULT_TARGET_PRIORITY = 2;

    private static final double TARGET_RANGE = 32.0D;
    private static final int TARGET_SCAN_INTERVAL_TICKS = 10;

    public enum PetClass {
        GROUND,
        WATER,
        FLYING,
        STATIONARY
    }

    /**
     * Lookup uses isInstance, so subclasses of a listed type take its class; Map.ofEntries gives
     * an immutable map and rejects duplicate keys when the class loads.
     */
    private static final Map<Class<? extends LivingEntity>, PetClass> PET_CLASSES = Map.ofEntries(
            // Ground pets.
            Map.entry(Zappie.class, PetClass.GROUND),
            Map.entry(Sparky.class, PetClass.GROUND),
            Map.entry(Dylago.class, PetClass.GROUND),
            Map.entry(Huggy.class, PetClass.GROUND),
            Map.entry(GuardianStalker.class, PetClass.GROUND),
            Map.entry(CharredCube.class, PetClass.GROUND),
            Map.entry(Drillie.class, PetClass.GROUND),
            Map.entry(SpiritFox.class, PetClass.GROUND),
            Map.entry(Fractone.class, PetClass.GROUND),
            Map.entry(Bubbles.class, PetClass.GROUND),
            // Water pets.
            Map.entry(Floaty.class, PetClass.WATER),
            Map.entry(Reaper.class, PetClass.WATER),
            Map.entry(Inkling.class, PetClass.WATER),
            // Flying pets.
            Map.entry(MedohEntity.class, PetClass.FLYING),
            Map.entry(TraubinaEntity.class, PetClass.FLYING),
            Map.entry(Phoenix.class, PetClass.FLYING),
            Map.entry(Tri.class, PetClass.FLYING),
            Map.entry(Hollow.class, PetClass.FLYING),
            // Stationary pets.
            Map.entry(EagleArtillery.class, PetClass.STATIONARY),
            Map.entry(SpellTower.class, PetClass.STATIONARY),
            Map.entry(XBow.class, PetClass.STATIONARY),
            Map.entry(HotCandle.class, PetClass.STATIONARY)
    );

    private PetCombatClasses() {
    }

    public static Goal sameClassTargetGoal(TamableAnimal pet) {
        return new SameClassPetTargetGoal(pet);
    }

    /**
     * Requires a living target other than the attacker, a whole Bubbles if it is one, and both
     * entities sharing the same non-null class.
     */
    public static boolean isSameCombatClassEnemy(LivingEntity attacker, @Nullable LivingEntity target) {
        if (target == null || target == attacker || !target.isAlive()) {
            return false;
        }
        // Only a whole Bubbles counts as a target.
        if (target instanceof Bubbles bubbles && bubbles.getPhase() != Bubbles.Phase.WHOLE) {
            return false;
        }

        PetClass attackerClass = getPetClass(attacker);
        return attackerClass != null && attackerClass == getPetClass(target);
    }

    @Nullable
    public static PetClass getPetClass(LivingEntity entity) {
        // Linear scan that returns the first entry whose type matches; unlisted entities get null.
        for (Map.Entry<Class<? extends LivingEntity>, PetClass> entry : PET_CLASSES.entrySet()) {
            if (entry.getKey().isInstance(entity)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static final class SameClassPetTargetGoal extends Goal {
        private final TamableAnimal pet;
        private LivingEntity target;
        private int scanCooldown;

        private SameClassPetTargetGoal(TamableAnimal pet) {
            this.pet = pet;
            this.setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            // canUse is polled every tick; after each scan the next 10 calls return false, so
            // scans happen once every 11 calls. The cooldown is reset even when the pet is sitting
            // or unclassified.
            if (this.scanCooldown > 0) {
                this.scanCooldown--;
                return false;
            }

            this.scanCooldown = TARGET_SCAN_INTERVAL_TICKS;
            if (this.pet.isOrderedToSit() || PetCombatClasses.getPetClass(this.pet) == null) {
                return false;
            }

            // The found target is kept so start() can hand it to the pet.
            this.target = this.findNearestSameClassPet();
            return this.target != null;
        }

        @Override
        public void start() {
            this.pet.setTarget(this.target);
        }

        @Override
        public boolean canContinueToUse() {
            // Checks the pet's current target rather than the stored one, so the goal ends once
            // anything replaces it with a non-matching entity.
            return !this.pet.isOrderedToSit() && PetCombatClasses.isSameCombatClassEnemy(this.pet, this.pet.getTarget());
        }

        @Override
        public void stop() {
            this.target = null;
        }

        @Nullable
        private LivingEntity findNearestSameClassPet() {
            AABB searchArea = this.pet.getBoundingBox().inflate(TARGET_RANGE);
            LivingEntity nearest = null;
            double nearestDistance = Double.MAX_VALUE;

            // Compares squared distances; on a tie the first candidate found is kept.
            for (LivingEntity candidate : this.pet.level().getEntitiesOfClass(
                    LivingEntity.class,
                    searchArea,
                    entity -> PetCombatClasses.isSameCombatClassEnemy(this.pet, entity)
            )) {
                double distance = this.pet.distanceToSqr(candidate);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = candidate;
                }
            }

            return nearest;
        }
    }
}
