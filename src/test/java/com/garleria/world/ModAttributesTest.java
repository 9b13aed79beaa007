/*
 * Checks that the max-saturation attribute drives every food limit. Eating the saturated stew
 * grants SATURATION_BOOST, and the test applies that effect's first attribute modifier by hand at
 * the effect's amplifier. It then reads the raised limits and removes the boost so clamping pulls
 * food and saturation back to 20. Finally a -40 modifier shows the slots dropping to 0 while each
 * threshold stays at 1.
 */
package com.garleria.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garleria.TestGame;
import com.garleria.item.ModFood;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ModAttributesTest {

    @Test
    void aSaturatedStewRaisesTheFoodLimitsAndTheirEndClampsTheFoodBack() {
        TestGame.start();
        // What PlayerAttributesMixin adds to the player's attributes (no mixin runtime here).
        DefaultAttributes.register(EntityType.PLAYER, Player.createAttributes().add(ModAttributes.MAX_SATURATION).build());
        ServerPlayer player = TestGame.player(TestGame.overworld());
        // With no modifiers the limit is the plain 20.
        assertEquals(20, ModAttributes.getMaxFoodLevel(player));

        ItemStack stew = new ItemStack(ModFood.SATURATED_STEW);
        // Eating runs the item's own finish logic, which is what grants SATURATION_BOOST read
        // next.
        stew.getItem().finishUsingItem(stew, player.level(), player);
        // The host applies an effect's attribute modifiers when the effect is added.
        int amplifier = player.getEffect(ModEffects.SATURATION_BOOST).getAmplifier();
        // The modifier is built from the effect's own template at its current amplifier, so the
        // amount follows whatever the effect defines.
        AttributeModifier boost = ModEffects.SATURATION_BOOST.value().getAttributeModifiers().getFirst().create(amplifier);
        AttributeInstance max = player.getAttribute(ModAttributes.MAX_SATURATION);
        max.addTransientModifier(boost);

        // The first stew is level 1: +4, so 24 food points in 12 slots, fast healing at 24, slow
        // healing from 22 (90 %, rounded up) and sprinting above 7.2 (30 %).
        assertEquals(24, ModAttributes.getMaxFoodLevel(player));
        // Each slot holds 2 points: 24 / 2 = 12.
        assertEquals(12, ModAttributes.getMaxFoodSlots(player));
        assertEquals(24, ModAttributes.getFoodFullThreshold(player));
        assertEquals(22, ModAttributes.getFoodRegenerationThreshold(player));
        assertEquals(7.2f, ModAttributes.getFoodSprintThreshold(player), 1e-4);

        FoodData food = player.getFoodData();
        food.setFoodLevel(24);
        food.setSaturation(24.0f);
        // With the boost still on, 24 is within the limit, so clamping leaves food untouched.
        ModAttributes.clampFoodToMaxSaturation(player);
        assertEquals(24, food.getFoodLevel());
        max.removeModifier(boost.id());
        ModAttributes.clampFoodToMaxSaturation(player);
        // Without the boost the limit falls back to 20, so food 24 and saturation 24.0 are both
        // cut to 20.
        assertEquals(20, food.getFoodLevel());
        assertEquals(20.0f, food.getSaturationLevel());

        // A reduction down to nothing still leaves thresholds of 1 that can be reached.
        max.addTransientModifier(new AttributeModifier(Identifier.fromNamespaceAndPath("test", "starve"), -40.0,
                AttributeModifier.Operation.ADD_VALUE));
        // 20 - 40 gives -20, and the slot count reads 0, never negative.
        assertEquals(0, ModAttributes.getMaxFoodSlots(player));
        assertEquals(1, ModAttributes.getFoodFullThreshold(player));
        assertEquals(1, ModAttributes.getFoodRegenerationThreshold(player));
        assertEquals(1.0f, ModAttributes.getFoodSprintThreshold(player));
    }
}
