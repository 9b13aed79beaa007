/*
 * Holds the tool materials for this mod's tools; all four mine at the netherite tier and repair
 * with items from one shared tag.
 */
package com.garleria.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;

//Base stats for chromatic series tools
public class ModToolMaterials {

    /**
     * Item tag chroma:chromatic_ingot; any item in it repairs tools of every material below.
     */
    public static final TagKey<Item> REPAIR_CHROMATIC_TOOLS =
        TagKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("chroma", "chromatic_ingot")
        );

    /**
     * Arguments: block tag, durability 2262, mining speed 19, attack bonus 1, enchantability 29.
     */
    public static final ToolMaterial CHROMATIC = new ToolMaterial(
        BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
        2262,
        19.0f,
        1f,
        29,
        REPAIR_CHROMATIC_TOOLS
    );

    /**
     * Like CHROMATIC, but durability 2489 and speed 65.
     */
    public static final ToolMaterial CELESTIAL = new ToolMaterial(
        BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
        2489,
        65.0f,
        1f,
        29,
        REPAIR_CHROMATIC_TOOLS
    );

    /**
     * Durability 0, speed 1, enchantability 1.
     */
    public static final ToolMaterial ONETIME = new ToolMaterial(
        BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
        0,
        1f,
        1f,
        1,
        REPAIR_CHROMATIC_TOOLS
    );

    /**
     * Like CHROMATIC except durability 2643.
     */
    public static final ToolMaterial CORRUPTED = new ToolMaterial(
        BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
        2643,
        19.0f,
        1f,
        29,
        REPAIR_CHROMATIC_TOOLS
    );
}
