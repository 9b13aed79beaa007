/*
 * Defines a spear item whose stats are a tool material's values plus an optional Tuning bonus, and
 * which scatters chromatic hit particles on each target it strikes. The static helper prepares the
 * Item.Properties before the Item constructor consumes them. It first sets spear timing from a
 * vanilla base material, then sets max damage and main-hand attack modifiers computed from the
 * real material and the bonus.
 */
package com.garleria.item.tooltips;

import com.garleria.Chroma;

import java.util.Random;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ChromaticSpear extends Item {
    /**
     * Shared across all instances; only jitters particle positions.
     */
    private static final Random RANDOM = new Random();

    /**
     * Bonuses summed with the material's base values: damageBonus and attackSpeedBonus feed the
     * attack modifiers, and durabilityBonus feeds max damage. NONE adds zero to all three.
     */
    public record Tuning(double damageBonus, double attackSpeedBonus, int durabilityBonus) {
        public static final Tuning NONE = new Tuning(0.0, 0.0, 0);

        /**
         * Keeps durability at the material's own value by passing a bonus of 0.
         */
        public Tuning(double damageBonus, double attackSpeedBonus) {
            this(damageBonus, attackSpeedBonus, 0);
        }
    }

    /**
     * Arguments to Item.Properties.spear, identical for every material this class is built with.
     */
    private static final float SPEAR_SWING_DURATION = 2.0F;
    private static final float SPEAR_DAMAGE_MULTIPLIER = 1.0F;
    private static final float SPEAR_DELAY = 0.5F;
    private static final float SPEAR_DISMOUNT_MAX_DURATION = 2.5F;
    private static final float SPEAR_DISMOUNT_MIN_SPEED = 0.00F;
    private static final float SPEAR_KNOCKBACK_MAX_DURATION = 4.0F;
    private static final float SPEAR_KNOCKBACK_MIN_SPEED = 0.00F;
    private static final float SPEAR_DAMAGE_MAX_DURATION = 6.0F;
    private static final float SPEAR_DAMAGE_MIN_SPEED = 0.00F;

    public ChromaticSpear(ToolMaterial material, Item.Properties settings) {
        this(material, settings, Tuning.NONE);
    }

    /**
     * A null tuning falls back to NONE before the helper reads it.
     */
    public ChromaticSpear(ToolMaterial material, Item.Properties settings, Tuning tuning) {
        super(applySpearDefaultsAndMaybeTune(material, settings, tuning == null ? Tuning.NONE : tuning));
    }

    /**
     * Works on the caller's settings object and returns it for super. spear() runs before the
     * component calls, so the computed MAX_DAMAGE and ATTRIBUTE_MODIFIERS are the last values
     * written for those keys. Example: DIAMOND with Tuning(0.5, 0.1) gets 6.5 damage, -2.8 speed
     * and diamond's own durability.
     */
    private static Item.Properties applySpearDefaultsAndMaybeTune(ToolMaterial material, Item.Properties settings, Tuning tuning) {
        ToolMaterial spearBaseMaterial = getSpearBaseMaterial(material);
        settings.spear(
                spearBaseMaterial,
                SPEAR_SWING_DURATION,
                SPEAR_DAMAGE_MULTIPLIER,
                SPEAR_DELAY,
                SPEAR_DISMOUNT_MAX_DURATION,
                SPEAR_DISMOUNT_MIN_SPEED,
                SPEAR_KNOCKBACK_MAX_DURATION,
                SPEAR_KNOCKBACK_MIN_SPEED,
                SPEAR_DAMAGE_MAX_DURATION,
                SPEAR_DAMAGE_MIN_SPEED
        );

        // Durability comes from the given material even when spear() was handed the IRON fallback.
        int durability = material.durability() + tuning.durabilityBonus();
        double attackDamage = getBaseAttackDamage(material) + tuning.damageBonus();
        double attackSpeed = getBaseAttackSpeed(material) + tuning.attackSpeedBonus();

        // Main-hand ADD_VALUE modifiers under the identifiers vanilla weapons use for their base
        // damage and speed.
        ItemAttributeModifiers attributes = ItemAttributeModifiers.builder()
                .add(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                                Identifier.fromNamespaceAndPath("minecraft", "base_attack_damage"),
                                attackDamage,
                                AttributeModifier.Operation.ADD_VALUE
                        ),
                        EquipmentSlotGroup.MAINHAND
                )
                .add(
                        Attributes.ATTACK_SPEED,
                        new AttributeModifier(
                                Identifier.fromNamespaceAndPath("minecraft", "base_attack_speed"),
                                attackSpeed,
                                AttributeModifier.Operation.ADD_VALUE
                        ),
                        EquipmentSlotGroup.MAINHAND
                )
                .build();

        settings.component(DataComponents.MAX_DAMAGE, durability);
        settings.component(DataComponents.ATTRIBUTE_MODIFIERS, attributes);

        return settings;
    }

    /**
     * Maps each vanilla tool material to itself; any other material falls back to IRON for the
     * spear timing stats.
     */
    private static ToolMaterial getSpearBaseMaterial(ToolMaterial material) {
        if (material == ToolMaterial.WOOD) return ToolMaterial.WOOD;
        if (material == ToolMaterial.STONE) return ToolMaterial.STONE;
        if (material == ToolMaterial.COPPER) return ToolMaterial.COPPER;
        if (material == ToolMaterial.IRON) return ToolMaterial.IRON;
        if (material == ToolMaterial.GOLD) return ToolMaterial.GOLD;
        if (material == ToolMaterial.DIAMOND) return ToolMaterial.DIAMOND;
        if (material == ToolMaterial.NETHERITE) return ToolMaterial.NETHERITE;
        return ToolMaterial.IRON;
    }

    /**
     * Per-material amount added to the player's base damage, for example NETHERITE 7.0 and GOLD
     * 3.0; unmatched materials get 5.0.
     */
    private static double getBaseAttackDamage(ToolMaterial material) {
        if (material == ToolMaterial.WOOD) return 3.0;
        if (material == ToolMaterial.STONE) return 4.0;
        if (material == ToolMaterial.COPPER) return 4.0;
        if (material == ToolMaterial.IRON) return 5.0;
        if (material == ToolMaterial.GOLD) return 3.0;
        if (material == ToolMaterial.DIAMOND) return 6.0;
        if (material == ToolMaterial.NETHERITE) return 7.0;
        return 5.0;
    }

    /**
     * Constant -2.9 whatever the material.
     */
    private static double getBaseAttackSpeed(ToolMaterial material) {
        return -2.9;
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Vanilla hit logic runs first, and the particles follow it.
        super.hurtEnemy(stack, target, attacker);

        Level world = target.level();
        if (!world.isClientSide() && world instanceof ServerLevel serverWorld) {
            Vec3 pos = target.position();
            double x = pos.x;
            double y = pos.y + 1.0;
            double z = pos.z;

            // Iterations where i is a multiple of 3 send one CHROMATIC_HIT particle, 5 per hit.
            // Each lands within 0.3 blocks of a point one block above the target's position and
            // moves at speed 0.05.
            int particleCount = 15;
            for(int i = 0; i < particleCount; ++i) {
                double ox = RANDOM.nextDouble() * 0.6 - 0.3;
                double oy = RANDOM.nextDouble() * 0.6 - 0.3;
                double oz = RANDOM.nextDouble() * 0.6 - 0.3;

                if (i % 3 == 0) {
                    serverWorld.sendParticles(
                            Chroma.CHROMATIC_HIT,
                            x + ox, y + oy, z + oz,
                            1, 0, 0, 0, 0.05D
                    );
                }
            }
        }
    }
}
