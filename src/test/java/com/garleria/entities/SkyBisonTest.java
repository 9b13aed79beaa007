/*
 * Walks a sky bison through player interactions using CapsulePetTest.interact. An empty hand
 * cannot mount it until a saddle is used on it. Hearty radishes are eaten one per use and put it
 * in love without mounting. Once saddled, an empty hand mounts the player as the controlling
 * passenger.
 */
package com.garleria.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import com.garleria.item.ModFood;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class SkyBisonTest {

    @Test
    void theBisonTakesASaddleThenARiderAndStillEatsItsRadish() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        SkyBison bison = ModEntities.SKY_BISON.create(level);
        level.addFreshEntity(bison);

        CapsulePetTest.interact(player, bison, ItemStack.EMPTY);
        assertFalse(bison.hasPassenger(player), "no riding before the saddle");

        ItemStack saddle = new ItemStack(Items.SADDLE);
        CapsulePetTest.interact(player, bison, saddle);
        assertTrue(bison.isSaddled());
        // Saddling uses up the one-item saddle stack.
        assertTrue(saddle.isEmpty());

        // A stack of 3 makes it visible that one radish is eaten per use.
        ItemStack radish = new ItemStack(ModFood.HEARTY_RADISH, 3);
        CapsulePetTest.interact(player, bison, radish);
        assertEquals(2, radish.getCount());
        assertTrue(bison.isInLove());
        assertFalse(bison.hasPassenger(player), "food is eaten, not a reason to mount");

        // Only this empty-hand use mounts the player, because the earlier radish use did not.
        CapsulePetTest.interact(player, bison, ItemStack.EMPTY);
        assertSame(bison, player.getVehicle());
        // The player both rides the bison and is the passenger that controls it.
        assertSame(player, bison.getControllingPassenger());
    }
}
