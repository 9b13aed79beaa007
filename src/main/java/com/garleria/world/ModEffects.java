/*
 * Registers three status effects under the chroma namespace. Each is a bare MobEffect subclass
 * whose only effect comes from an attribute modifier: saturation boost and reduction add +2 and -2
 * to max_saturation, and health reduction takes 1 from max health. These static fields read
 * ModAttributes.MAX_SATURATION while they initialise, which loads that class and registers the
 * attribute first.
 */
package com.garleria.world;

import com.garleria.Chroma;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ModEffects {
    /**
     * With no other modifiers, the default maximum of 20 becomes 22, which getMaxFoodSlots turns
     * into 11 slots.
     */
    public static final Holder<MobEffect> SATURATION_BOOST = register(
            "saturation_boost",
            new SaturationBoostEffect().addAttributeModifier(
                    ModAttributes.MAX_SATURATION,
                    Identifier.fromNamespaceAndPath("chroma", "effect.saturation_boost"),
                    2.0,
                    AttributeModifier.Operation.ADD_VALUE));

    /**
     * Here 20 drops to 18, or 9 slots, which moves the regeneration threshold from 18 down to
     * ceil(16.2) = 17.
     */
    public static final Holder<MobEffect> SATURATION_REDUCTION = register(
            "saturation_reduction",
            new SaturationReductionEffect().addAttributeModifier(
                    ModAttributes.MAX_SATURATION,
                    Identifier.fromNamespaceAndPath("chroma", "effect.saturation_reduction"),
                    -2.0,
                    AttributeModifier.Operation.ADD_VALUE));

    /**
     * Subtracts one point of max health, which is half a heart.
     */
    public static final Holder<MobEffect> HEALTH_REDUCTION = register(
            "health_reduction",
            new HealthReductionEffect().addAttributeModifier(
                    Attributes.MAX_HEALTH,
                    Identifier.fromNamespaceAndPath("chroma", "effect.health_reduction"),
                    -1.0,
                    AttributeModifier.Operation.ADD_VALUE));

    private ModEffects() {
    }

    /**
     * Registers the effect in the effect registry and returns the holder that the effect is
     * referenced through, for example when it is applied.
     */
    private static Holder<MobEffect> register(String path, MobEffect effect) {
        return Registry.registerForHolder(
                BuiltInRegistries.MOB_EFFECT,
                Identifier.fromNamespaceAndPath("chroma", path),
                effect);
    }

    /**
     * The log call is incidental; calling this loads the class and runs the static effect
     * registrations above.
     */
    public static void register() {
        Chroma.LOGGER.info("Registering Chroma effects");
    }

    /**
     * Each subclass only fixes a category and a colour value; all gameplay impact comes from the
     * modifiers attached when it is registered.
     */
    private static final class SaturationBoostEffect extends MobEffect {
        private SaturationBoostEffect() {
            super(MobEffectCategory.BENEFICIAL, 0xF3A43A);
        }
    }

    private static final class SaturationReductionEffect extends MobEffect {
        private SaturationReductionEffect() {
            super(MobEffectCategory.HARMFUL, 0x8E4D1F);
        }
    }

    private static final class HealthReductionEffect extends MobEffect {
        private HealthReductionEffect() {
            super(MobEffectCategory.HARMFUL, 0xE41B23);
        }
    }
}
