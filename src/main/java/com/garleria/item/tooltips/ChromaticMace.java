/*
 * Defines a fire-resistant mace built with the CHROMATIC material's sword stats. On the server it
 * bursts chromatic particles around a target whose health is at or below zero, then defers to
 * vanilla mace hit handling.
 */
package com.garleria.item.tooltips;

import com.garleria.Chroma;
import com.garleria.item.ModToolMaterials;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.Level;

public class ChromaticMace extends MaceItem {
    private static final Random RANDOM = new Random();

    /**
     * The properties get 4.0 attack damage and -3.3 attack speed from the sword() call on the
     * CHROMATIC material.
     */
    public ChromaticMace(ToolMaterial material, float attackDamage, float attackSpeed, Item.Properties settings) {
        super(settings
                .fireResistant()
                .sword(
                        ModToolMaterials.CHROMATIC,
                        4.0F,
                        -3.3F
                )
        );
    }

    private static final Map<UUID, Float> previousHealthMap = new HashMap<>();
    private static final Map<UUID, Boolean> isFirstHitMap = new HashMap<>();

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The burst is checked before super.hurtEnemy runs, on the server only, using the target's
        // health as read at that moment.
        Level world = target.level();
        if (!world.isClientSide() && world instanceof ServerLevel serverWorld) {
            float currentHealth = target.getHealth();
            // Only a target at zero health or less triggers the burst, so hits that leave it alive
            // add no particles.
            if (currentHealth <= 0) {
                double x = target.getX();
                double y = target.getY() + target.getBbHeight() / 2;
                double z = target.getZ();

                // Even values of i from 0 to 24 make 13 sendParticles calls. Each call is placed
                // at a random point up to 5 blocks from the target's mid-height on every axis and
                // asks for 50 particles at speed 3.
                int particleCount = 25;
                for (int i = 0; i < particleCount; ++i) {
                    double offsetX = RANDOM.nextDouble() * 10.0 - 5.0;
                    double offsetY = RANDOM.nextDouble() * 10.0 - 5.0;
                    double offsetZ = RANDOM.nextDouble() * 10.0 - 5.0;

                    if (i % 2 == 0) {
                        serverWorld.sendParticles(
                                Chroma.CHROMATIC_HIT,
                                x + offsetX, y + offsetY, z + offsetZ,
                                50, 0, 0, 0, 3D
                        );
                    }
                }
            }
        }

        super.hurtEnemy(stack, target, attacker);
    }
}
