/*
 * Tests the capsule pets through ordinary item and entity calls. A capsule used on the block under
 * the player spawns its pet. A sneaking owner's empty-hand use removes the pet and puts a capsule
 * carrying its ENTITY_DATA in the inventory; using that capsule again restores health and owner.
 * Taming, sitting, love mode and the pets' shots are driven with the interact and tick calls, with
 * ticks run by hand so only the chosen pets act. useCapsule and interact are the shared entry
 * points, and SkyBisonTest reuses interact.
 */
package com.garleria.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import com.garleria.item.ModPets;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CapsulePetTest {

    /**
     * Puts the capsule in the main hand and uses it on the top face of the block below the player.
     */
    static <T extends net.minecraft.world.entity.Entity> T useCapsule(ServerPlayer player, ItemStack capsule, Class<T> type) {
        ServerLevel level = player.level();
        BlockPos ground = player.blockPosition().below();
        player.setItemInHand(InteractionHand.MAIN_HAND, capsule);
        capsule.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        // Removed entities are skipped. Exactly one live entity of the class must be within 4
        // blocks of that block, so any other one in range fails the assertion.
        List<T> found = level.getEntitiesOfClass(type, new AABB(ground).inflate(4), e -> !e.isRemoved());
        assertEquals(1, found.size(), "one pet in the level");
        return found.getFirst();
    }

    /**
     * The held stack is the caller's own object, so the caller sees any count the pet takes from
     * it.
     */
    static void interact(ServerPlayer player, net.minecraft.world.entity.Entity pet, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        pet.interact(player, InteractionHand.MAIN_HAND, pet.position());
    }

    @Test
    void goldTamesSparkyOnAThirdOfTheRollsAndEachTryCostsAnIngot() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        int tamed = 0;
        // Each of the 40 fresh Sparkies gets a stack of 2 gold ingots. Exactly one ingot is taken
        // per try, whether or not it tames. A Sparky counts as tamed only if it is also owned by
        // this player.
        for (int i = 0; i < 40; i++) {
            Sparky sparky = ModEntities.SPARKY.create(level);
            level.addFreshEntity(sparky);
            ItemStack gold = new ItemStack(Items.GOLD_INGOT, 2);
            interact(player, sparky, gold);
            assertEquals(1, gold.getCount());
            assertEquals(sparky.isTame(), sparky.isOwnedBy(player));
            tamed += sparky.isTame() ? 1 : 0;
        }
        assertTrue(tamed > 0 && tamed < 40, "some rolls tame and some fail: " + tamed);
    }

    @Test
    void aCapsuleSpawnsItsPetWhichSitsFightsAndIsStoredBackWithItsState() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        Sparky sparky = useCapsule(player, new ItemStack(ModPets.SPARKY_SPAWN_EGG), Sparky.class);
        // Spawning uses up the single capsule in the hand.
        assertTrue(player.getMainHandItem().isEmpty(), "the capsule is used up");
        assertFalse(sparky.isTame());
        sparky.tame(player);

        // The first empty-hand use by the owner orders the pet to sit, and the second lets it
        // stand.
        interact(player, sparky, ItemStack.EMPTY);
        assertTrue(sparky.isOrderedToSit());
        interact(player, sparky, ItemStack.EMPTY);
        assertFalse(sparky.isOrderedToSit());

        Zappie rival = ModEntities.ZAPPIE.create(level);
        // A rival Zappie 3 blocks away loses 13 health from one tick of the Sparky.
        rival.snapTo(sparky.getX() + 3, sparky.getY(), sparky.getZ());
        level.addFreshEntity(rival);
        float before = rival.getHealth();
        sparky.tick();
        assertEquals(before - 13f, rival.getHealth(), 0.01f, "a rival pet in range takes the shot");

        // Health is lowered to 12 so the round trip can prove it was stored. Sneaking with an
        // empty hand removes the pet.
        sparky.setHealth(12f);
        player.setShiftKeyDown(true);
        interact(player, sparky, ItemStack.EMPTY);
        assertTrue(sparky.isRemoved());
        ItemStack capsule = ItemStack.EMPTY;
        // Every slot is scanned and the last slot holding a Sparky capsule wins, since where the
        // stored capsule lands is not fixed here.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(ModPets.SPARKY_SPAWN_EGG)) capsule = player.getInventory().getItem(slot);
        }
        assertTrue(capsule.get(DataComponents.ENTITY_DATA) != null, "the stored capsule carries the pet");

        player.setShiftKeyDown(false);
        // A copy goes into the hand, so spawning consumes the copy and not the stack in the
        // inventory.
        Sparky back = useCapsule(player, capsule.copy(), Sparky.class);
        assertEquals(12f, back.getHealth(), 0.01f);
        assertTrue(back.isOwnedBy(player));
    }

    @Test
    void aStoredHollowComesBackToItsOwner() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        Hollow hollow = useCapsule(player, new ItemStack(ModPets.HOLLOW), Hollow.class);
        hollow.tame(player);
        player.setShiftKeyDown(true);
        interact(player, hollow, ItemStack.EMPTY);
        player.setShiftKeyDown(false);
        // The stored Hollow capsule is expected in the first inventory slot.
        ItemStack capsule = player.getInventory().getItem(0);
        assertTrue(capsule.is(ModPets.HOLLOW));

        assertTrue(useCapsule(player, capsule.copy(), Hollow.class).isOwnedBy(player));
    }

    @Test
    void theOwnersBarrierPutsATamePetInLoveWhereAnEmptyHandSitsIt() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        // For each of these seven tamable types, a barrier in the owner's hand puts a tame pet in
        // love and does not make it sit.
        for (EntityType<? extends TamableAnimal> type : List.of(ModEntities.CHARRED_CUBE, ModEntities.DRILLIE,
                ModEntities.DYLAGO, ModEntities.FLOATY, ModEntities.HUGGY, ModEntities.SPARKY, ModEntities.ZAPPIE)) {
            TamableAnimal pet = type.create(level);
            level.addFreshEntity(pet);
            pet.tame(player);
            interact(player, pet, new ItemStack(Items.BARRIER));
            assertTrue(pet.isInLove(), type + " is in love");
            assertFalse(pet.isOrderedToSit(), type + " stands");
        }
    }

    @Test
    void aPetNeverShootsAnotherPetOfItsOwner() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        Sparky sparky = ModEntities.SPARKY.create(level);
        Dylago dylago = ModEntities.DYLAGO.create(level);
        Zappie zappie = ModEntities.ZAPPIE.create(level);
        List<TamableAnimal> pets = List.of(sparky, dylago, zappie);
        // The three pets stand 0, 2 and 4 blocks from the player along x, and all belong to this
        // player.
        for (int i = 0; i < pets.size(); i++) {
            pets.get(i).snapTo(player.getX() + 2 * i, player.getY(), player.getZ());
            level.addFreshEntity(pets.get(i));
            pets.get(i).tame(player);
        }
        // Only the Sparky and Dylago are ticked, 40 times each. All three pets must end at full
        // health.
        for (int tick = 0; tick < 40; tick++) {
            sparky.tick();
            dylago.tick();
        }
        for (TamableAnimal pet : pets) {
            assertEquals(pet.getMaxHealth(), pet.getHealth(), 0.01f, pet + " is unhurt");
        }
    }
}
