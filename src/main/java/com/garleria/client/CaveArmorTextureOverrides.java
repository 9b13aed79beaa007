/*
 * Picks a replacement armor appearance for a worn item, but only while the local client player
 * exists, stands in the Overworld and is at a depth ChromaDepthProtection reports as dangerous;
 * otherwise the normal asset stays. getOverride runs those checks first and then looks the stack's
 * item up in a fixed two-entry map.
 */
package com.garleria.client;

import com.garleria.item.ChromaDepthProtection;
import com.garleria.item.ModArmor;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.Level;

public final class CaveArmorTextureOverrides {
    private static final ResourceKey<EquipmentAsset> NETHERITE_CAVE = equipmentAsset("netherite_cave");
    private static final ResourceKey<EquipmentAsset> CHROMATIC_CAVE = equipmentAsset("chromatic_cave");
    /**
     * Items absent from this immutable map yield null, which getOverride turns into an empty
     * Optional.
     */
    private static final Map<Item, ResourceKey<EquipmentAsset>> ARMOR_TEXTURE_OVERRIDES = Map.of(
        Items.NETHERITE_HELMET, NETHERITE_CAVE,
        ModArmor.CHROMATIC_HELMET, CHROMATIC_CAVE
    );

    private CaveArmorTextureOverrides() {
    }

    public static Optional<ResourceKey<EquipmentAsset>> getOverride(ItemStack stack) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.player.level().dimension() != Level.OVERWORLD || !ChromaDepthProtection.isInDangerDepth(minecraft.player)) {
            return Optional.empty();
        }

        return Optional.ofNullable(ARMOR_TEXTURE_OVERRIDES.get(stack.getItem()));
    }

    private static ResourceKey<EquipmentAsset> equipmentAsset(String path) {
        // Both keys live in the chroma namespace under the equipment-asset registry root.
        return ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("chroma", path));
    }
}
