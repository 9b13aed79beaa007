/*
 * Defines an item built on class_1792 that keeps its material, damage and speed and adds one
 * translated tooltip line. On each tick call it gives a class_1309 holder a short effect while the
 * stack sits in one of two slots. On a hit it spawns a small particle burst around the target, on
 * the server side only. Every override calls its superclass method first.
 */
package com.garleria.item.tooltips;

import java.util.Random;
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
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_9886;

public class TooltipSwordItemS extends class_1792 {
    /* Fields */
    private static final Random RANDOM = new Random();

    /**
     * These are set once in the constructor from the same three values passed to method_66333.
     */
    private final class_9886 material;
    private final float attackDamage;
    private final float attackSpeed;

    /* Constructor */
    public TooltipSwordItemS(class_9886 material, float attackDamage, float attackSpeed, class_1792.class_1793 settings) {
        super(settings.method_66333(material, attackDamage, attackSpeed));
        this.material = material;
        this.attackDamage = attackDamage;
        this.attackSpeed = attackSpeed;
    }
    /* Tooltip */
    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display, Consumer<class_2561> tooltip, class_1836 type) {
        super.method_67187(stack, context, display, tooltip, type);
        tooltip.accept(class_2561.method_43471("item.chroma.tooltip.s").method_27692(class_124.field_1080));
    }
    /* Tick */
    @Override
    public void method_7888(class_1799 stack, class_3218 world, class_1297 entity, class_1304 slot) {
        super.method_7888(stack, world, entity, slot);

        if (entity instanceof class_1309 livingEntity) {
            // Only these two slots qualify. The effect has duration 10 and amplifier 1, so it
            // lasts only while tick calls keep renewing it.
            if (slot == class_1304.field_6173 || slot == class_1304.field_6171) {
                livingEntity.method_6092(new class_1293(class_1294.field_5910, 10, 1, true, false, true));
            }
        }
    }
    @Override
    public void method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        super.method_7873(stack, target, attacker);
        class_1937 world = target.method_37908();
        // Spawning is skipped unless the world is not client-side and is a class_3218. The burst
        // is centered on the target's position raised 1.0 on the y axis.
        if (!world.field_9236 && world instanceof class_3218 serverWorld) {
            class_243 pos = target.method_19538();
            double x = pos.field_1352;
            double y = pos.field_1351 + 1.0;
            double z = pos.field_1350;



            // Each offset falls in [-0.3, 0.3). Only i = 0, 3, 6, 9 and 12 spawn, which gives five
            // calls with count 1, zero spread and speed 0.05. All fifteen passes still draw three
            // random values each.
            for (int i = 0; i < 15; i++) {
                double offsetX = RANDOM.nextDouble() * 0.6 - 0.3;
                double offsetY = RANDOM.nextDouble() * 0.6 - 0.3;
                double offsetZ = RANDOM.nextDouble() * 0.6 - 0.3;
                if (i % 3 == 0) {
                    serverWorld.method_65096(class_2398.field_22246, x + offsetX, y + offsetY, z + offsetZ, 1, 0.0, 0.0, 0.0, 0.05);
                }
            }
        }
    }

}
