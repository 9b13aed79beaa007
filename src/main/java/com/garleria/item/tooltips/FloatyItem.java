/*
 * Adds a spawn egg item whose tooltip, after the base spawn-egg lines, reports health and owner
 * read from the entity-data component stored on the stack. The constructor hands the mob type to
 * the item properties and also keeps it so getSpawnType can return it. appendHoverText fetches the
 * component and converts it to a compound tag through extractEntityDataTag. If either step yields
 * nothing or an empty tag, it adds one gray nodata line; otherwise it adds exactly one Health line
 * and one Owner line.
 */
package com.garleria.item.tooltips;

import java.util.Locale;
import java.util.UUID;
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

public class FloatyItem extends SpawnEggItem {
    /**
     * Holds the same type passed to settings.spawnEgg, so callers can read it back without going
     * through the item properties.
     */
    private final EntityType<? extends Mob> spawnType;

    public FloatyItem(EntityType<? extends Mob> type, Item.Properties settings) {
        super(settings.spawnEgg(type));
        this.spawnType = type;
    }

    public EntityType<? extends Mob> getSpawnType() {
        return spawnType;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);

        // The component is read as Object so that extractEntityDataTag decides by type check; a
        // value of any other type becomes null there and gets the nodata line.
        Object entityDataComp = stack.get(DataComponents.ENTITY_DATA);
        if (entityDataComp == null) {
            tooltip.accept(Component.translatable("item.chroma.floaty.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag nbt = extractEntityDataTag(entityDataComp);
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.floaty.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // The -1 default marks a missing Health key. Any negative value prints "unknown" below,
        // while a stored 0 still prints 0.0.
        float hp = nbt.getFloatOr("Health", -1f);
        String ownerLabel = nbt.getStringOr("Owner", "");
        if (ownerLabel.isEmpty()) {
            // Owner can be a string or a compound of two longs. When Owner is a string or missing,
            // the compound read returns an empty tag, so both longs default to 0 and an all-zero
            // pair counts as no owner.
            CompoundTag ownerTag = nbt.getCompoundOrEmpty("Owner");
            long most = ownerTag.getLongOr("Most", 0L);
            long least = ownerTag.getLongOr("Least", 0L);
            // For example, Most=1 and Least=2 give 00000000-0000-0001-0000-000000000002.
            if (most != 0L || least != 0L) ownerLabel = new UUID(most, least).toString();
        }
        boolean sitting = nbt.getBooleanOr("Sitting", false);

        if (hp >= 0.0f) {
            // Locale.ROOT keeps a dot as the decimal separator, and %.1f rounds to one place, so
            // 19.96 shows as 20.0.
            tooltip.accept(Component.literal("Health: ")
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", hp)).withStyle(ChatFormatting.GREEN))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }

        if (!ownerLabel.isEmpty()) {
            tooltip.accept(Component.literal("Owner: ")
                    .append(Component.literal(ownerLabel).withStyle(ChatFormatting.AQUA))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.literal("Owner: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Returns null for anything that is not TypedEntityData, so the caller treats an unrecognised
     * component the same as a missing one.
     */
    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }
        return null;
    }
}
