/*
 * Holds tag keys that name one item tag and two block tags. Creating a key only names the tag; the
 * tag's entries come from data pack tag files.
 */
package com.garleria.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ModTags {

    /**
     * Both block tags use the default minecraft namespace, while the item tag sits under chroma,
     * so their tag files live under different namespace folders.
     */
    public static final TagKey<Block> NEEDS_NETHERITE_TOOL = TagKey.create(Registries.BLOCK,
            Identifier.withDefaultNamespace("needs_netherite_tool"));
    public static final TagKey<Block> NEEDS_CHROMATIC_TOOL = TagKey.create(Registries.BLOCK,
            Identifier.withDefaultNamespace("needs_chromatic_tool"));
    public static final TagKey<Item> SKYLANDS_ELYTRAS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("chroma", "skylands_elytras"));

    private ModTags() {
    }
}
