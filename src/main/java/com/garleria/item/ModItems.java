/*
 * Registers the mod's items in the game's item registry under the "chroma" namespace, each as a
 * static final field whose initializer calls a registerItem helper. Java runs those initializers
 * in source order the first time the class is used, so calling any static member, such as
 * registerModItems, performs every registration in this class at once. Each helper turns a name
 * into an item ResourceKey; the factory form passes that key to a lambda that sets it on the
 * item's properties, so the item and its registry entry share one key. Several items are anonymous
 * subclasses that add gray translated tooltip lines or force the enchantment glint.
 */
package com.garleria.item;

import com.garleria.enchantedmob.EnchantedMobRarity;
import com.garleria.item.tooltips.ShadowShardItem;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.trim.TrimMaterial;
import net.minecraft.world.level.block.Block;

/**
 * Static fields initialize top to bottom, so a field may only rely on static values declared above
 * it, as CHROMATIC_INGOT does with the trim material key.
 */
public class ModItems {

//  ADDITIONAL ===========================================================================================================
    public static final Item CREATIVE_TAB_LAYOUT_MARKER = registerItem("creative_tab_layout_marker", key ->
            new CreativeTabLayoutMarkerItem(new Item.Properties()
                    .setId(key)));
    /**
     * stacksTo(1) limits the handbook to one item per slot, the same cap the orbs and the compass
     * use.
     */
    public static final Item CHROMA_HANDBOOK = registerItem("chroma_handbook", key ->
            new ChromaHandbookItem(new Item.Properties()
                    .setId(key)
                    .stacksTo(1)));
    /**
     * The five orbs differ only in the EnchantedMobRarity passed to EnchantedMobOrbItem, so each
     * rarity gets its own registry name and its own unstackable item.
     */
    public static final Item COMMON_MOB_ORB = registerItem("common_mob_orb", key ->
            new EnchantedMobOrbItem(EnchantedMobRarity.COMMON, new Item.Properties()
                    .setId(key)
                    .stacksTo(1)));
    public static final Item RARE_MOB_ORB = registerItem("rare_mob_orb", key ->
            new EnchantedMobOrbItem(EnchantedMobRarity.RARE, new Item.Properties()
                    .setId(key)
                    .stacksTo(1)));
    public static final Item EPIC_MOB_ORB = registerItem("epic_mob_orb", key ->
            new EnchantedMobOrbItem(EnchantedMobRarity.EPIC, new Item.Properties()
                    .setId(key)
                    .stacksTo(1)));
    public static final Item MYTHIC_MOB_ORB = registerItem("mythic_mob_orb", key ->
            new EnchantedMobOrbItem(EnchantedMobRarity.MYTHIC, new Item.Properties()
                    .setId(key)
                    .stacksTo(1)));
    public static final Item LEGENDARY_MOB_ORB = registerItem("legendary_mob_orb", key ->
            new EnchantedMobOrbItem(EnchantedMobRarity.LEGENDARY, new Item.Properties()
                    .setId(key)
                    .stacksTo(1)));

//  SMITHING =============================================================================================================

        //============ TRIM MATERIALS ============//

        // CHROMATIC TRIM MATERIAL
        private static final ResourceKey<TrimMaterial> CHROMATIC_TRIM_MATERIAL = ResourceKey.create(
                Registries.TRIM_MATERIAL, Identifier.fromNamespaceAndPath("chroma", "chromatic"));

        //============ SMITHING TEMPLATES ============//

        // CHROMATIC UPGRADE TEMPLATE
        public static final Item CHROMATIC_UPGRADE_SMITHING_TEMPLATE = registerItem(
                "chromatic_upgrade_smithing_template",
                registryKey -> new Item(new Item.Properties().setId(registryKey)) {
                    // Overrides the tooltip so this template shows six gray translated lines after
                    // the default ones.
                    @Override
                    public void appendHoverText(ItemStack stack, TooltipContext context, @SuppressWarnings("removal") TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
                        // Calling super first keeps any lines the base item adds above the custom
                        // lines, because the consumer receives them in call order.
                        super.appendHoverText(stack, context, display, tooltip, type);
                        // Each translatable key is resolved against the client's language at
                        // display time; a key with no translation is shown as the raw key text.
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip1").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip2").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip3").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip4").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip5").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip6").withStyle(ChatFormatting.GRAY));
                    }
                });

        // CELESTIAL UPGRADE TEMPLATE
        public static final Item CELESTIAL_UPGRADE_SMITHING_TEMPLATE = registerItem(
                "celestial_upgrade_smithing_template",
                registryKey -> new Item(new Item.Properties().setId(registryKey)) {
                    // Same six-line layout as the chromatic template, reusing its translation
                    // keys.
                    @Override
                    public void appendHoverText(ItemStack stack, TooltipContext context, @SuppressWarnings("removal") TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
                        super.appendHoverText(stack, context, display, tooltip, type);
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip1").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip2").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip3").withStyle(ChatFormatting.GRAY));
                        // Only the fourth and sixth keys change, to their .1 variants; the first,
                        // second, third and fifth keys are shared with the chromatic template.
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip4.1").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip5").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip6.1").withStyle(ChatFormatting.GRAY));
                    }
                });

        // CORRUPTED UPGRADE SMITHING TEMPLATE
        public static final Item CORRUPTED_UPGRADE_SMITHING_TEMPLATE = registerItem(
                "corrupted_upgrade_smithing_template",
                registryKey -> new Item(new Item.Properties().setId(registryKey)) {
                    // Same layout again, this time using the .2 variants.
                    @Override
                    public void appendHoverText(ItemStack stack, TooltipContext context, @SuppressWarnings("removal") TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
                        super.appendHoverText(stack, context, display, tooltip, type);
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip1").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip2").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip3").withStyle(ChatFormatting.GRAY));
                        // The .2 keys here and on the sixth line are the only text that sets this
                        // tooltip apart from the other two templates.
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip4.2").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip5").withStyle(ChatFormatting.GRAY));
                        tooltip.accept(Component.translatable("item.chroma.chromatic_upgrade_smithing_template_ToolTip6.2").withStyle(ChatFormatting.GRAY));
                    }
                });

//  METALS ===============================================================================================================

        //============ DEFAULT METALS ============//

        // CHROMATIC
        public static final Item CHROMATIC_NUGGET = registerItem("chromatic_nugget");
        /**
         * trimMaterial needs CHROMATIC_TRIM_MATERIAL to be initialized already; because it is
         * declared above, the key is set when this line runs, and moving it below would pass null.
         */
        public static final Item CHROMATIC_INGOT = registerItem("chromatic_ingot", key -> new Item(new Item.Properties()
                .setId(key)
                .trimMaterial(CHROMATIC_TRIM_MATERIAL)));

        // CELESTIAL
        public static final Item CELESTIAL_SCRAP = registerItem("celestial_scrap");
        /**
         * Items from the one-argument registerItem get only an id on their properties, so they
         * keep the default stack size of 64 and common rarity, with no extra behavior.
         */
        public static final Item CELESTIAL_LUMP = registerItem("celestial_lump");
        public static final Item CELESTIAL_INGOT = registerItem("celestial_ingot");
        public static final Item CELESTIAL_NUGGET = registerItem("celestial_nugget");
        /**
         * The compass is its own item class and is capped at one per slot.
         */
        public static final Item CELESTIAL_COMPASS = registerItem("celestial_compass", key -> new CelestialCompassItem(new Item.Properties()
                .setId(key)
                .stacksTo(1)));

        // CORRUPTED
        public static final Item CORRUPTED_SPLINTERS = registerItem("corrupted_splinters");
        /**
         * Plain registration like the other base materials, with no tooltip or custom behavior.
         */
        public static final Item CORRUPTED_INGOT = registerItem("corrupted_ingot");

        //============ ADDITIONAL METALS ============//
        public static final Item NEPTUNE = registerItem("neptune");
        /**
         * The additional metals are also plain items with default properties.
         */
        public static final Item VENUS = registerItem("venus");
        public static final Item SATURN = registerItem("saturn");

//  ELEMENTS =============================================================================================================

        // VERDANT SHARD
        public static final Item VERDANT_SHARD = registerItem("verdant_shard",
                registryKey -> new Item(new Item.Properties()
                        .setId(registryKey)
                        .rarity(Rarity.COMMON)
                        .stacksTo(9)) {
                    // Capped at nine per slot, so 20 shards take three slots (9 + 9 + 2).
                    @Override
                    public void appendHoverText(ItemStack stack, TooltipContext context, @SuppressWarnings("removal") TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
                        // super runs first so the base tooltip lines come before the description.
                        super.appendHoverText(stack, context, display, tooltip, type);
                        // A single gray description line follows the default tooltip.
                        tooltip.accept(Component.translatable("item.chroma.verdant_shard_desc").withStyle(ChatFormatting.GRAY));
                    }
                });

        // CRIMSON SHARD
        public static final Item CRIMSON_SHARD = registerItem("crimson_shard",
                registryKey -> new Item(new Item.Properties()
                        .setId(registryKey)
                        .rarity(Rarity.RARE)
                        .stacksTo(6)) {
                    // Rare rarity with a cap of six, so 20 shards take four slots (6 + 6 + 6 + 2).
                    @Override
                    public void appendHoverText(ItemStack stack, TooltipContext context, @SuppressWarnings("removal") TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
                        super.appendHoverText(stack, context, display, tooltip, type);
                        // Same single-line description pattern as the verdant shard, under its own
                        // key.
                        tooltip.accept(Component.translatable("item.chroma.crimson_shard_desc").withStyle(ChatFormatting.GRAY));
                    }
                });

        // SHADOW SHARD
        public static final Item SHADOW_SHARD = registerItem("shadow_shard",
                registryKey -> new ShadowShardItem(new Item.Properties()
                        .setId(registryKey)
                        .rarity(Rarity.EPIC)
                        .stacksTo(3)) {
                    // Anonymous subclass of ShadowShardItem that only changes isFoil; this shard
                    // is epic and capped at three per slot.
                    @Override
                    public boolean isFoil(ItemStack stack) {
                        // Returning true unconditionally draws the enchantment glint on every
                        // stack, whether or not it carries enchantments.
                        return true;
                    }
                });

//  METHODS ==============================================================================================================

    // Standard registration for items (Resource Key is derived from the given name)
    public static Item registerItem(String name) {
        // The name becomes the path under the "chroma" namespace, so each name must differ from
        // every other item name here.
        Identifier id = Identifier.fromNamespaceAndPath("chroma", name);
        // The key pairs the identifier with the item registry, which is the key the item and the
        // registry entry must share.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);

        // The key is put on the properties before the Item is constructed, so the item is built
        // knowing the id it is registered under.
        Item.Properties settings = new Item.Properties().setId(key);
        // Registry.register returns the value it stored, so the caller's field holds the
        // registered instance itself.
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(settings));
    }

    // Registration for items (Resource Key is derived from the given name) with customizable settings
    private static <T extends Item> T registerItem(String name, Function<ResourceKey<Item>, T> itemFactory) {
        // Same namespace rule as the plain overload, so names share one space across both helpers.
        Identifier id = Identifier.fromNamespaceAndPath("chroma", name);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        // The key is created before the factory runs and passed to it, so the lambda can call
        // setId with the exact key used for registration; the generic T keeps the subclass type
        // for the caller.
        return Registry.register(BuiltInRegistries.ITEM, key, itemFactory.apply(key));
    }

    // Registration for block items (Resource Key is derived from the given name)
    public static Item registerBlockItem(String name, Block block, Item.Properties settings) {
        // Block items follow the same naming scheme as other items, in the same "chroma"
        // namespace.
        Identifier id = Identifier.fromNamespaceAndPath("chroma", name);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        // setId is applied to the caller's properties before the BlockItem is built, linking that
        // item to the given block under this key.
        return Registry.register(BuiltInRegistries.ITEM, key, new BlockItem(block, settings.setId(key)));
    }

//  CALLS ================================================================================================================

    public static void registerModItems() {
    }
}
