/*
 * Registers the mod's armor and elytra items under the chroma namespace as static fields, so
 * registration happens when the class is first initialized. Each field passes a name and a factory
 * to registerItem. registerItem builds the registry key first and hands it to the factory, so the
 * properties carry the same id the item is registered under. Chromatic, celestial and corrupted
 * pieces take their stats from ModArmorMaterials. The two elytras build their own materials and
 * add glider and equippable components.
 */
package com.garleria.item;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;

public class ModArmor{
    public static final Item CHROMATIC_HELMET = registerItem("chromatic_helmet",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CHROMATIC, ArmorType.HELMET)));

    public static final Item CHROMATIC_CHESTPLATE = registerItem("chromatic_chestplate",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CHROMATIC, ArmorType.CHESTPLATE)));

    /**
     * Chromatic elytra settings: speed multiplier 1.5, chest defense 4, enchantability 17,
     * toughness 1.5, knockback resistance 0.05, and repair from the chromatic ingot tag. The
     * material's base durability of 1 does not decide max damage, because the later
     * durability(612) call overwrites what humanoidArmor set. The explicit EQUIPPABLE component
     * replaces the armor one: setDamageOnHurt(false) stops the elytra losing durability when its
     * wearer is hurt. GLIDER lets the wearer fall-fly.
     */
    public static final Item CHROMATIC_ELYTRA = registerItem("chromatic_elytra", registryKey -> new FlightSpeedElytraItem(1.5f,
            new Item.Properties().setId(registryKey).humanoidArmor(new ArmorMaterial(
                        1,
                        Map.of(ArmorType.HELMET, 0, ArmorType.CHESTPLATE, 4, ArmorType.LEGGINGS, 0, ArmorType.BOOTS, 0),
                        17,
                        SoundEvents.ARMOR_EQUIP_ELYTRA,
                        1.5f,
                        0.05f,
                        ModArmorMaterials.REPAIR_CHROMATIC_ARMOR,
                        ModArmorMaterials.CHROMATIC_ELYTRA_ASSET_KEY
                ), ArmorType.CHESTPLATE)
                    .durability(612)
                    .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST).setEquipSound(SoundEvents.ARMOR_EQUIP_ELYTRA)
                            .setAsset(ModArmorMaterials.CHROMATIC_ELYTRA_ASSET_KEY).setDamageOnHurt(false).build())
                    .component(DataComponents.GLIDER, Unit.INSTANCE)));

    public static final Item CHROMATIC_LEGGINGS = registerItem("chromatic_leggings",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CHROMATIC, ArmorType.LEGGINGS)));

    public static final Item CHROMATIC_BOOTS = registerItem("chromatic_boots",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CHROMATIC, ArmorType.BOOTS)));

    public static final Item CELESTIAL_HELMET = registerItem("celestial_helmet",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CELESTIAL, ArmorType.HELMET)));

    /**
     * Celestial elytra uses the same layout with higher numbers: multiplier 2.0, chest defense 5,
     * enchantability 19, toughness 2.0, knockback resistance 0.07 and 612 replaced by 721. Repair
     * comes from the celestial ingot tag.
     */
    public static final Item CELESTIAL_ELYTRA = registerItem("celestial_elytra", registryKey -> new FlightSpeedElytraItem(2.0f,
            new Item.Properties().setId(registryKey).humanoidArmor(new ArmorMaterial(
                        1,
                        Map.of(ArmorType.HELMET, 0, ArmorType.CHESTPLATE, 5, ArmorType.LEGGINGS, 0, ArmorType.BOOTS, 0),
                        19,
                        SoundEvents.ARMOR_EQUIP_ELYTRA,
                        2.0f,
                        0.07f,
                        ModArmorMaterials.REPAIR_CELESTIAL_ARMOR,
                        ModArmorMaterials.CELESTIAL_ELYTRA_ASSET_KEY
                ), ArmorType.CHESTPLATE)
                    .durability(721)
                    .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST).setEquipSound(SoundEvents.ARMOR_EQUIP_ELYTRA)
                            .setAsset(ModArmorMaterials.CELESTIAL_ELYTRA_ASSET_KEY).setDamageOnHurt(false).build())
                    .component(DataComponents.GLIDER, Unit.INSTANCE)));

    public static final Item CELESTIAL_CHESTPLATE = registerItem("celestial_chestplate",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CELESTIAL, ArmorType.CHESTPLATE)));

    public static final Item CELESTIAL_LEGGINGS = registerItem("celestial_leggings",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CELESTIAL, ArmorType.LEGGINGS)));

    public static final Item CELESTIAL_BOOTS = registerItem("celestial_boots",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CELESTIAL, ArmorType.BOOTS)));

    public static final Item CORRUPTED_HELMET = registerItem("corrupted_helmet",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CORRUPTED, ArmorType.HELMET)));

    public static final Item CORRUPTED_BOOTS = registerItem("corrupted_boots",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CORRUPTED, ArmorType.BOOTS)));

    public static final Item CORRUPTED_LEGGINGS = registerItem("corrupted_leggings",
            registryKey -> new Item(new Item.Properties().setId(registryKey).humanoidArmor(ModArmorMaterials.CORRUPTED, ArmorType.LEGGINGS)));

    /**
     * Creates the key before the item, because Item.Properties needs setId with that key before
     * the item is built. It returns the registered instance typed as T.
     */
    private static <T extends Item> T registerItem(String name, Function<ResourceKey<Item>, T> itemFactory) {
        Identifier id = Identifier.fromNamespaceAndPath("chroma", name);
        ResourceKey<Item> registryKey = ResourceKey.create(Registries.ITEM, id);
        return Registry.register(BuiltInRegistries.ITEM, registryKey, itemFactory.apply(registryKey));
    }

    /**
     * Registers a plain item whose only property is its id, using the same chroma namespace.
     */
    public static Item registerItem(String name){
        Identifier id = Identifier.fromNamespaceAndPath("chroma", name);
        ResourceKey<Item> registryKey  = ResourceKey.create(Registries.ITEM, id);
        Item.Properties settings = new Item.Properties().setId(registryKey);
        return Registry.register(BuiltInRegistries.ITEM, registryKey, new Item(settings));

    }

    /**
     * The body is empty; calling any static method of the class makes the JVM initialize it, which
     * runs every registration above.
     */
    public static void registerModItems(){
    }
}
