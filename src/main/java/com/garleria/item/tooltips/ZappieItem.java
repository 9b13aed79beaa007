/*
 * Extends a spawn-egg item's tooltip with the health and owner of the mob stored in its entity
 * data. appendHoverText reads the ENTITY_DATA component and turns it into a tag through
 * extractEntityDataTag. It then prints one Health line and one Owner line, or a single grey
 * no-data line when the component or tag is missing or empty.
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

public class ZappieItem extends SpawnEggItem {

    /**
     * Kept so callers can ask which mob this egg spawns through getSpawnType.
     */
    private final EntityType<? extends Mob> spawnType;

    public ZappieItem(EntityType<? extends Mob> type, Item.Properties settings) {
        super(settings.spawnEgg(type));
        this.spawnType = type;
    }

    public EntityType<? extends Mob> getSpawnType() {
        return spawnType;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);

        Object entityDataComp = stack.get(DataComponents.ENTITY_DATA);
        if (entityDataComp == null) {
            tooltip.accept(Component.translatable("item.chroma.zappie.nodata")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag nbt = extractEntityDataTag(entityDataComp);
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.zappie.nodata")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        // Health defaults to -1, so a missing key takes the unknown branch below; a stored 20
        // prints as "20.0".
        float hp = nbt.getFloatOr("Health", -1.0f);
        // Owner is read as a string first. When that yields empty, it is read as a compound of
        // Most and Least longs, and an all-zero pair is taken as no owner. For example Most 1 and
        // Least 2 give "00000000-0000-0001-0000-000000000002".
        String ownerLabel = nbt.getStringOr("Owner", "");
        if (ownerLabel.isEmpty()) {
            CompoundTag ownerCompound = nbt.getCompoundOrEmpty("Owner");
            long most = ownerCompound.getLongOr("Most", 0L);
            long least = ownerCompound.getLongOr("Least", 0L);
            if (most != 0L || least != 0L) {
                ownerLabel = new UUID(most, least).toString();
            }
        }
        nbt.getBooleanOr("Sitting", false);

        if (hp >= 0.0f) {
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
     * Returns null for any component that is not typed entity data; the caller treats that the
     * same as an empty tag.
     */
    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }
        return null;
    }
}
