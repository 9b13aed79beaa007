/*
 * Spawn egg whose tooltip shows the saved mob's health and owner from the stack's entity data,
 * printing an explicit unknown line for either one when it is absent. appendHoverText takes the
 * ENTITY_DATA component and converts it through extractEntityDataTag. A missing component, or an
 * empty or null tag, shows a single no-data line and nothing else.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;

public class DylagoItem extends SpawnEggItem {
    private final EntityType<? extends Mob> spawnType;

    public DylagoItem(EntityType<? extends Mob> type, Properties settings) {
        super(settings.spawnEgg(type));
        this.spawnType = type;
    }

    public EntityType<? extends Mob> getSpawnType() {
        return spawnType;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);

        Object entityDataComp = stack.get(DataComponents.ENTITY_DATA);
        if (entityDataComp == null) {
            tooltip.accept(Component.translatable("item.chroma.dylago.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag nbt = extractEntityDataTag(entityDataComp);
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.dylago.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // -1 stands in for a missing Health value, so any negative result takes the unknown
        // branch.
        float hp = nbt.getFloatOr("Health", -1f);

        // A plain string owner wins. Failing that, Most/Least longs in a compound are rebuilt into
        // a UUID string, and an all-zero pair counts as no owner.
        String ownerStr = nbt.getStringOr("Owner", "");
        if (ownerStr.isEmpty()) {
            CompoundTag owner = nbt.getCompoundOrEmpty("Owner");
            long most = owner.getLongOr("Most", 0L);
            long least = owner.getLongOr("Least", 0L);
            if (most != 0L || least != 0L) ownerStr = new UUID(most, least).toString();
        }

        if (hp >= 0) {
            // Locale.ROOT keeps a dot as the decimal separator, so 20.0 never prints with a comma.
            tooltip.accept(Component.literal("Health: ")
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", hp)).withStyle(ChatFormatting.GREEN))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // Printed in dark gray instead of being left out, so the line is always present.
            tooltip.accept(Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }

        if (!ownerStr.isEmpty()) {
            tooltip.accept(Component.literal("Owner: ")
                    .append(Component.literal(ownerStr).withStyle(ChatFormatting.AQUA))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // Shown both when Owner is absent and when its two UUID halves are zero.
            tooltip.accept(Component.literal("Owner: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        // Only a TypedEntityData yields a tag, copied without its id; any other value returns null
        // and leads to the no-data line.
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }
        return null;
    }
}
