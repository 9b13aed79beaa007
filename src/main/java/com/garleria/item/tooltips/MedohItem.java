/*
 * A spawn egg for a fixed mob type whose tooltip reads saved entity data on the stack and shows
 * that mob's health and owner. With no entity data, or an empty tag, it adds a single "no data"
 * line instead.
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

public class MedohItem extends SpawnEggItem {

    /**
     * The same type is passed to settings.spawnEgg, and getSpawnType returns it.
     */
    private final EntityType<? extends Mob> spawnType;

    public MedohItem(EntityType<? extends Mob> type, Properties settings) {
        super(settings.spawnEgg(type));
        this.spawnType = type;
    }

    public EntityType<? extends Mob> getSpawnType() {
        return this.spawnType;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);

        Object entityDataComp = stack.get(DataComponents.ENTITY_DATA);
        if (entityDataComp == null) {
            tooltip.accept(Component.translatable("item.chroma.medoh.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // A missing or non-typed component yields null, which is handled the same as an empty tag.
        CompoundTag nbt = extractEntityDataTag(entityDataComp);
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.medoh.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // A value of -1 marks missing health and is shown as "unknown".
        float hp = nbt.getFloatOr("Health", -1.0F);

        // The owner is read first as a string. Otherwise it is read as a compound of Most and
        // Least longs joined into a UUID. Both being zero, or absent, means no owner.
        String ownerLabel = nbt.getStringOr("Owner", "");
        if (ownerLabel.isEmpty()) {
            CompoundTag ownerTag = nbt.getCompoundOrEmpty("Owner");
            long most = ownerTag.getLongOr("Most", 0L);
            long least = ownerTag.getLongOr("Least", 0L);
            if (most != 0L || least != 0L) {
                ownerLabel = new UUID(most, least).toString();
            }
        }

        boolean sitting = nbt.getBooleanOr("Sitting", false);

        // Locale.ROOT keeps the decimal point fixed. Example: 19.46 is shown as "19.5".
        if (hp >= 0.0F) {
            tooltip.accept(
                    Component.literal("Health: ")
                            .append(Component.literal(String.format(Locale.ROOT, "%.1f", hp)).withStyle(ChatFormatting.GREEN))
                            .withStyle(ChatFormatting.GRAY)
            );
        } else {
            tooltip.accept(Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }

        if (!ownerLabel.isEmpty()) {
            tooltip.accept(
                    Component.literal("Owner: ")
                            .append(Component.literal(ownerLabel).withStyle(ChatFormatting.AQUA))
                            .withStyle(ChatFormatting.GRAY)
            );
        } else {
            tooltip.accept(Component.literal("Owner: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }

    }

    /**
     * Only TypedEntityData is understood. Its tag is copied without the id entry, and any other
     * type returns null.
     */
    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }
        
        return null;
    }
}
