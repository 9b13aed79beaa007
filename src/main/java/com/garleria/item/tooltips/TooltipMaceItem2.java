/*
 * Defines a mace-style item built on class_9362. It adds two fixed translated tooltip lines and
 * gives a class_1309 entity a brief effect whenever the tick override runs while the stack is in
 * one of two slots. The constructor passes its material, damage and speed through the settings
 * chain before the superclass receives it. Both overrides call the superclass first, so its
 * behavior and tooltip lines come before the added ones.
 */
package com.garleria.item.tooltips;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_9362;
import net.minecraft.class_9886;

public class TooltipMaceItem2 extends class_9362 {

    private static final Random RANDOM = new Random();
    private static final Map<UUID, Float> previousHealthMap = new HashMap<>();

    /* Constructor */
    public TooltipMaceItem2(class_9886 material, float attackDamage, float attackSpeed, class_1792.class_1793 settings) { super(settings.method_24359().method_66333(material, attackDamage, attackSpeed)); }
    /* Tooltip */
    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display, Consumer<class_2561> tooltip, class_1836 type) {
        super.method_67187(stack, context, display, tooltip, type);
        // The two keys are appended in this order after any lines the superclass added, and both
        // get the same class_124 formatting.
        tooltip.accept(class_2561.method_43471("item.chroma.tooltip2.2").method_27692(class_124.field_1080));
        tooltip.accept(class_2561.method_43471("chroma.betaItem").method_27692(class_124.field_1080));
    }
    /* Tick */
    @Override
    public void method_7888(class_1799 stack, class_3218 world, class_1297 entity, class_1304 slot) {
        super.method_7888(stack, world, entity, slot);

        if (entity instanceof class_1309 livingEntity) {
            // Only these two slots qualify. The effect has duration 10 and amplifier 1, so it
            // lapses shortly after the stack leaves them unless later tick calls keep renewing it.
            if (slot == class_1304.field_6173 || slot == class_1304.field_6171) {
                livingEntity.method_6092(new class_1293(class_1294.field_5904, 10, 1, true, false, true));
            }
        }
    }
}
