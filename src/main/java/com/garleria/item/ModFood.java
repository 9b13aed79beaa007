/*
 * Creates and registers the mod's food items under the "chroma" namespace while the static fields
 * initialise. Each register helper builds a resource key, wraps nutrition and saturation in
 * FoodProperties and registers one Item subclass. The three nested item classes let the base class
 * finish consumption first, then add extra healing or effects on the server side only.
 * registerModItems has an empty body, but calling it triggers class initialisation, which runs
 * every registration above in field order.
 */
package com.garleria.item;

import com.garleria.item.tooltips.IconTextTooltipComponent;
import com.garleria.item.tooltips.SpeedFoodItem;
import com.garleria.world.ModEffects;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.Level;

public final class ModFood {
    /**
     * At 20 ticks per second, 12000 ticks is ten minutes; each stew resets the effect to this full
     * duration.
     */
    private static final int HEARTY_STEW_DURATION_TICKS = 12000;
    /**
     * Caps the Health Boost amplifier at 4 (level 5). Amplifier 0 adds 2 hearts and amplifier 4
     * adds 10, which matches the "+2 (Max +10)" tooltip.
     */
    private static final int HEARTY_STEW_MAX_AMPLIFIER = 4;
    private static final int SATURATED_STEW_DURATION_TICKS = 12000;
    /**
     * The first stew sets amplifier 1 and each later one adds 2, so repeated stews give 1, 3, 5,
     * 7, 9 and then stay at 9.
     */
    private static final int SATURATED_STEW_MAX_AMPLIFIER = 9;
    private static final String HUNGER_ICON = "minecraft:textures/gui/sprites/hud/food_full.png";
    private ModFood() {
    }

    /**
     * The last argument is counted in hearts, not health points, so the radish restores 2 hearts
     * (4 health) on top of its nutrition.
     */
    public static final Item HEARTY_RADISH = registerHeartyFood("hearty_radish", 3, 0.35F, 2.0F);
    public static final Item HEARTY_TRUFFLE = registerHeartyFood("hearty_truffle", 2, 0.25F, 3.0F);
    public static final Item HEARTY_STEW = registerHeartyStew();
    /**
     * The effect lasts 480 ticks, which is the same 24 seconds passed as the seconds argument.
     * Brightcap's 3600 ticks likewise match 180 and nausea's 400 ticks match 20.
     */
    public static final Item RAZORSHROOM = registerEffectFood(
            "razorshroom",
            2,
            0.25F,
            24,
            1,
            "minecraft:textures/mob_effect/strength.png",
            new MobEffectInstance(MobEffects.STRENGTH, 480, 0)
    );
    public static final Item BRIGHTCAP = registerEffectFood(
            "brightcap",
            1,
            0.15F,
            180,
            1,
            "minecraft:textures/mob_effect/night_vision.png",
            new MobEffectInstance(MobEffects.NIGHT_VISION, 3600, 0)
    );
    public static final Item SATURATED_STEW = registerSaturatedStew();
    public static final Item SMOKED_SKYGRASS = registerEffectFood(
            "smoked_skygrass",
            -4,
            -0.2F,
            20,
            1,
            "minecraft:textures/mob_effect/nausea.png",
            new MobEffectInstance(MobEffects.NAUSEA, 400, 0)
    );

    /**
     * The true flag marks the food as always edible, so these can be eaten on a full hunger bar.
     * The healing amount is stored on the item rather than in the food data.
     */
    private static Item registerHeartyFood(String name, int hunger, float saturation, float healingHearts) {
        Identifier id = Identifier.fromNamespaceAndPath("chroma", name);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        FoodProperties food = new FoodProperties(hunger, saturation, true);
        return Registry.register(
                BuiltInRegistries.ITEM,
                key,
                new HeartyFoodItem(new Item.Properties().setId(key).food(food), healingHearts)
        );
    }

    /**
     * The status effect is applied through the consumable's on-consume effect built on the default
     * food behaviour. seconds, amplifier and iconTexture go only to SpeedFoodItem and do not
     * change what baseEffect applies.
     */
    private static Item registerEffectFood(
            String name,
            int hunger,
            float saturation,
            int seconds,
            int amplifier,
            String iconTexture,
            MobEffectInstance baseEffect
    ) {
        Identifier id = Identifier.fromNamespaceAndPath("chroma", name);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        FoodProperties food = new FoodProperties(hunger, saturation, true);
        return Registry.register(
                BuiltInRegistries.ITEM,
                key,
                new SpeedFoodItem(new Item.Properties().setId(key)
                        .food(
                                food,
                                Consumables.defaultFood()
                                        .onConsume(new ApplyStatusEffectsConsumeEffect(baseEffect))
                                        .build()
                        ),
                        seconds,
                        amplifier,
                        iconTexture)
        );
    }

    /**
     * Stews stack to one and leave an empty bowl after use. Both stew helpers share the same 6
     * nutrition and 0.7 saturation and differ only in the item class.
     */
    private static Item registerHeartyStew() {
        Identifier id = Identifier.fromNamespaceAndPath("chroma", "hearty_stew");
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        FoodProperties food = new FoodProperties(6, 0.7F, true);
        return Registry.register(
                BuiltInRegistries.ITEM,
                key,
                new HeartyStewItem(new Item.Properties()
                        .setId(key)
                        .stacksTo(1)
                        .food(food)
                        .usingConvertsTo(Items.BOWL))
        );
    }

    private static Item registerSaturatedStew() {
        Identifier id = Identifier.fromNamespaceAndPath("chroma", "saturated_stew");
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        FoodProperties food = new FoodProperties(6, 0.7F, true);
        return Registry.register(
                BuiltInRegistries.ITEM,
                key,
                new SaturatedStewItem(new Item.Properties()
                        .setId(key)
                        .stacksTo(1)
                        .food(food)
                        .usingConvertsTo(Items.BOWL))
        );
    }

    public static void registerModItems() {
    }

    public static final class HeartyFoodItem extends Item {
        private final float healingHearts;

        private HeartyFoodItem(Item.Properties properties, float healingHearts) {
            super(properties);
            this.healingHearts = healingHearts;
        }

        /**
         * Calling super first lets the normal eating logic run before the extra healing. Skipping
         * the client side keeps the heal authoritative on the server.
         */
        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
            ItemStack result = super.finishUsingItem(stack, level, livingEntity);
            if (!level.isClientSide() && healingHearts > 0.0F) {
                // heal takes health points and one heart is two points, so 2.0 hearts becomes
                // heal(4.0).
                livingEntity.heal(healingHearts * 2.0F);
            }
            return result;
        }

        @Override
        public void appendHoverText(
                ItemStack stack,
                Item.TooltipContext context,
                TooltipDisplay display,
                Consumer<Component> tooltip,
                TooltipFlag type
        ) {
            super.appendHoverText(stack, context, display, tooltip, type);
            // Adds a red line after the base tooltip, for example "+3 ❤" for the truffle.
            tooltip.accept(Component.literal("+" + formatHearts(healingHearts) + " \u2764").withStyle(ChatFormatting.RED));
        }

        private static String formatHearts(float hearts) {
            // Whole values drop the decimal, so 2.0 prints "2" while 2.5 prints "2.5".
            return hearts == (int) hearts ? Integer.toString((int) hearts) : Float.toString(hearts);
        }
    }

    public static final class HeartyStewItem extends Item {
        private HeartyStewItem(Item.Properties properties) {
            super(properties);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
            ItemStack result = super.finishUsingItem(stack, level, livingEntity);
            if (!level.isClientSide()) {
                MobEffectInstance current = livingEntity.getEffect(MobEffects.HEALTH_BOOST);
                // With no Health Boost active, the amplifier starts at 0. An active amplifier 2
                // becomes 3, and an active 4 stays at min(5, 4) = 4.
                int amplifier = current == null ? 0 : Math.min(current.getAmplifier() + 1, HEARTY_STEW_MAX_AMPLIFIER);
                livingEntity.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, HEARTY_STEW_DURATION_TICKS, amplifier));
                // Heals 4 health (2 hearts) after the boost is applied, so the new maximum can
                // start to fill.
                livingEntity.heal(4.0F);
            }
            return result;
        }

        @Override
        public void appendHoverText(
                ItemStack stack,
                Item.TooltipContext context,
                TooltipDisplay display,
                Consumer<Component> tooltip,
                TooltipFlag type
        ) {
            super.appendHoverText(stack, context, display, tooltip, type);
            tooltip.accept(Component.literal("+2 \u2764 (Max +10)").withStyle(ChatFormatting.GOLD));
        }
    }

    public static final class SaturatedStewItem extends Item {
        private SaturatedStewItem(Item.Properties properties) {
            super(properties);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
            ItemStack result = super.finishUsingItem(stack, level, livingEntity);
            if (!level.isClientSide()) {
                MobEffectInstance current = livingEntity.getEffect(ModEffects.SATURATION_BOOST);
                // With no effect active the amplifier is 1, an active 1 becomes 3, and an active 8
                // is capped at min(10, 9) = 9.
                int amplifier = current == null ? 1 : Math.min(current.getAmplifier() + 2, SATURATED_STEW_MAX_AMPLIFIER);
                livingEntity.addEffect(new MobEffectInstance(ModEffects.SATURATION_BOOST, SATURATED_STEW_DURATION_TICKS, amplifier));
                // Only players have food data, so other living entities get the effect but no
                // extra food.
                if (livingEntity instanceof Player player) {
                    // Adds 4 food points with zero saturation on top of the stew's own nutrition.
                    player.getFoodData().eat(4, 0.0F);
                }
            }
            return result;
        }

        /**
         * Instead of a text line, this returns a tooltip image that draws the hunger icon between
         * "+2" and " (Max +10)" in an opaque ARGB colour.
         */
        public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
            return Optional.of(new IconTextTooltipComponent(
                    "+2",
                    HUNGER_ICON,
                    " (Max +10)",
                    0xFFFFAA00
            ));
        }
    }
}
