/*
 * Spawn egg for a given mob type that adds health and owner lines to its tooltip. appendHoverText
 * lets the spawn egg add its own lines first, then reads the stack's entity-data component and
 * turns it into a compound tag through extractEntityDataTag. The owner comes from an Owner string,
 * or else from Most and Least longs in an Owner compound rendered as a UUID. Each line falls back
 * to a dark gray "unknown" text when its value is missing. A missing component or empty tag gives
 * only a single gray translatable hint.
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

/**
 * Custom spawn egg for the Reaper entity.
 *
 * Provides helpful status information in the item's tooltip:
 *  - Health of the Reaper (if known from NBT)
 *  - Owner name / UUID (if recorded in NBT)
 */
public class ReaperItem extends SpawnEggItem {
    /**
     * Mob type given to the constructor, stored so getSpawnType can hand it back.
     */
    private final EntityType<? extends Mob> spawnType;

    public ReaperItem(EntityType<? extends Mob> type, Item.Properties settings) {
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
            tooltip.accept(Component.translatable("item.chroma.reaper.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag nbt = extractEntityDataTag(entityDataComp);
        // An empty tag gets the same hint as a missing component, so only tags with at least one
        // entry reach the health and owner lines.
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.reaper.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // Health, or -1 if absent
        float hp = nbt.getFloatOr("Health", -1.0f);

        // Owner: use the string field if present, otherwise a {Most,Least} compound.
        String ownerLabel = nbt.getStringOr("Owner", "");
        if (ownerLabel.isEmpty()) {
            // Fallback to long-based representation (most->least)
            CompoundTag ownerCompound = nbt.getCompoundOrEmpty("Owner");
            long most = ownerCompound.getLongOr("Most", 0L);
            long least = ownerCompound.getLongOr("Least", 0L);
            // Both halves at 0 counts as no owner; otherwise Most = 1 and Least = 2 print as
            // 00000000-0000-0001-0000-000000000002.
            if (most != 0L || least != 0L) {
                UUID ownerUuid = new UUID(most, least);
                ownerLabel = ownerUuid.toString();
            }
        }

        // Any value of 0 or more is shown, so a stored 0 prints as 0.0 while the -1 default prints
        // as unknown.
        if (hp >= 0.0f) {
            // Locale.ROOT keeps a dot as the decimal sign on every client locale; 7.25 rounds
            // half-up to 7.3.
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
