/*
 * Spawn egg for a given mob type that adds status lines to its tooltip. appendHoverText lets the
 * spawn egg add its own lines first. It then reads the stack's entity-data component and turns it
 * into a compound tag through extractEntityDataTag. From that tag it prints a health line and an
 * owner line, each falling back to a dark gray "unknown" line when its value is missing. Without a
 * usable tag it prints only a single gray translatable hint.
 */
package com.garleria.item.tooltips;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;

/**
 * Custom spawn egg for the Phoenix entity.
 *
 * Provides helpful status information in the item's tooltip:
 *  - Health of the Phoenix (if known from NBT)
 *  - Owner name (if recorded in NBT)
 */
public class PhoenixItem extends SpawnEggItem {
    /**
     * Mob type given to the constructor, stored so getSpawnType can hand it back.
     */
    private final EntityType<? extends Mob> spawnType;

    public PhoenixItem(EntityType<? extends Mob> type, Item.Properties settings) {
        super(settings.spawnEgg(type));
        this.spawnType = type;
    }

        public EntityType<? extends Mob> getSpawnType() { return spawnType; }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);

        Object entityDataComp = stack.get(DataComponents.ENTITY_DATA);
        if (entityDataComp == null) {
            // No entity NBT captured with the spawn egg - just show a neutral hint.
            tooltip.accept(Component.translatable("item.chroma.phoenix.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag nbt = extractEntityDataTag(entityDataComp);
        // An empty tag gets the same hint as a missing component, so only tags with at least one
        // entry reach the health and owner lines.
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.phoenix.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // -1 marks a missing Health entry; any value of 0 or more counts as known, so a stored 0
        // prints as 0.0.
        float hp = nbt.getFloatOr("Health", -1.0F);
        // OwnerName is read first; the plain Owner string is tried only when OwnerName gives an
        // empty string.
        String ownerLabel = nbt.getStringOr("OwnerName", "");
        if (ownerLabel.isEmpty()) {
            ownerLabel = nbt.getStringOr("Owner", "");
        }

        if (hp >= 0.0F) {
            // Locale.ROOT keeps a dot as the decimal sign on every client locale; 20 prints as
            // 20.0 and 7.25 rounds half-up to 7.3.
            tooltip.accept(Component.literal("Health: ").append(Component.literal(String.format(Locale.ROOT, "%.1f", hp)).withStyle(ChatFormatting.GREEN)).withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }

        if (!ownerLabel.isEmpty()) {
            tooltip.accept(Component.literal("Owner: ").append(Component.literal(ownerLabel).withStyle(ChatFormatting.AQUA)).withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.literal("Owner: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Gives the tag from copyTagWithoutId when the component is a TypedEntityData, and null for
     * any other type, which the caller handles like an empty tag.
     */
    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }
        return null;
    }
}
