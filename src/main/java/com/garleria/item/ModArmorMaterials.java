/*
 * Defines the three armor materials, their repair item tags and the equipment asset keys that link
 * worn items to their equipment assets. The three materials share defense values per slot: helmet
 * 3, chestplate 8, leggings 6, boots 3. Base durability, enchantability, toughness and knockback
 * resistance all rise from chromatic through celestial to corrupted. ModArmor reads these fields,
 * including the two elytra asset keys used for its glider items.
 */
package com.garleria.item;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

public class ModArmorMaterials {
   /**
    * Base durability is scaled per armor type by the game; with the helmet factor of 11, a
    * chromatic helmet gets 462 and a corrupted one 528.
    */
   private static final int CHROMATIC_BASE_DURABILITY = 42;
   private static final int CELESTIAL_BASE_DURABILITY = 46;
   private static final int CORRUPTED_BASE_DURABILITY = 48;

   /**
    * Repair matches any item in these tags rather than one fixed item, so adding items to a tag
    * widens what repairs the armor.
    */
   public static final TagKey<Item> REPAIR_CHROMATIC_ARMOR = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("chroma", "chromatic_ingot"));
   public static final TagKey<Item> REPAIR_CELESTIAL_ARMOR = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("chroma", "celestial_ingot"));
   public static final TagKey<Item> REPAIR_CORRUPTED_ARMOR = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("chroma", "corrupted_ingot"));

   /**
    * Asset keys sit under the equipment asset root, so each id names an equipment asset definition
    * such as chroma:chromatic.
    */
   public static final ResourceKey<EquipmentAsset> CHROMATIC_ARMOR_MATERIAL_KEY = ResourceKey.create(
      EquipmentAssets.ROOT_ID,
      Identifier.fromNamespaceAndPath("chroma", "chromatic")
   );
   public static final ResourceKey<EquipmentAsset> CHROMATIC_ELYTRA_ASSET_KEY = ResourceKey.create(
      EquipmentAssets.ROOT_ID,
      Identifier.fromNamespaceAndPath("chroma", "chromatic_elytra")
   );
   public static final ResourceKey<EquipmentAsset> CELESTIAL_ELYTRA_ASSET_KEY = ResourceKey.create(
      EquipmentAssets.ROOT_ID,
      Identifier.fromNamespaceAndPath("chroma", "celestial_elytra")
   );
   public static final ResourceKey<EquipmentAsset> CELESTIAL_ARMOR_MATERIAL_KEY = ResourceKey.create(
      EquipmentAssets.ROOT_ID,
      Identifier.fromNamespaceAndPath("chroma", "celestial")
   );

   public static final ResourceKey<EquipmentAsset> CORRUPTED_ARMOR_MATERIAL_KEY = ResourceKey.create(
      EquipmentAssets.ROOT_ID,
      Identifier.fromNamespaceAndPath("chroma", "corrupted")
   );


   /**
    * Arguments in order: base durability, defense per slot, enchantability, equip sound,
    * toughness, knockback resistance, repair tag, asset key. Knockback resistance is a fraction
    * where 1 means full resistance, so 0.11 per piece gives 0.44 for a full set.
    */
   public static final ArmorMaterial CHROMATIC = new ArmorMaterial(
           CHROMATIC_BASE_DURABILITY, Map.of(ArmorType.HELMET,3, ArmorType.CHESTPLATE, 8, ArmorType.LEGGINGS, 6, ArmorType.BOOTS, 3), 17, SoundEvents.ARMOR_EQUIP_NETHERITE,
           3.5f,  0.11f,REPAIR_CHROMATIC_ARMOR, CHROMATIC_ARMOR_MATERIAL_KEY);

   /**
    * Celestial adds 4 base durability, 2 enchantability, 0.5 toughness and 0.01 knockback
    * resistance over chromatic.
    */
   public static final ArmorMaterial CELESTIAL = new ArmorMaterial(
           CELESTIAL_BASE_DURABILITY, Map.of(ArmorType.HELMET,3, ArmorType.CHESTPLATE, 8, ArmorType.LEGGINGS, 6, ArmorType.BOOTS, 3), 19, SoundEvents.ARMOR_EQUIP_NETHERITE,
           4.0f,  0.12f,REPAIR_CELESTIAL_ARMOR, CELESTIAL_ARMOR_MATERIAL_KEY);

   /**
    * Corrupted is the strongest of the three, with base durability 48, enchantability 21,
    * toughness 4.5 and knockback resistance 0.13.
    */
   public static final ArmorMaterial CORRUPTED = new ArmorMaterial(
           CORRUPTED_BASE_DURABILITY, Map.of(ArmorType.HELMET,3, ArmorType.CHESTPLATE, 8, ArmorType.LEGGINGS, 6, ArmorType.BOOTS, 3), 21, SoundEvents.ARMOR_EQUIP_NETHERITE,
           4.5f,  0.13f,REPAIR_CORRUPTED_ARMOR, CORRUPTED_ARMOR_MATERIAL_KEY);
}
