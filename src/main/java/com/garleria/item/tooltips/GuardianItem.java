/*
 * Spawn egg item for a mob type, kept for getSpawnType, that appends health and owner to the
 * tooltip from the stack's entity-data component. appendHoverText converts the component to a
 * compound tag through extractEntityDataTag. A null, non-TypedEntityData or empty result yields
 * only the gray nodata line. Otherwise it writes exactly two lines, Health then Owner, and each
 * switches to a dark gray "unknown" form when its value is missing.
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

public class GuardianItem extends SpawnEggItem {
    /**
     * Holds the type also given to settings.spawnEgg, so getSpawnType can return it.
     */
    private final EntityType<? extends Mob> spawnType;

    public GuardianItem(EntityType<? extends Mob> type, Item.Properties settings) {
        super(settings.spawnEgg(type));
        this.spawnType = type;
    }

    public EntityType<? extends Mob> getSpawnType() {
        return spawnType;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);

        // The component is read as Object so the helper below can filter by type; a value of any
        // other type ends in the nodata line.
        Object entityDataComp = stack.get(DataComponents.ENTITY_DATA);
        if (entityDataComp == null) {
            tooltip.accept(Component.translatable("item.chroma.guardian.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag nbt = extractEntityDataTag(entityDataComp);
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.guardian.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // -1 marks a missing Health key; any negative value prints "unknown".
        float hp = nbt.getFloatOr("Health", -1f);
        String ownerLabel = nbt.getStringOr("OwnerName", "");
        // OwnerName wins. Owner is consulted only when OwnerName is missing or empty, and only as
        // a string, so a compound Owner leaves the label empty and shows "unknown".
        if (ownerLabel.isEmpty()) ownerLabel = nbt.getStringOr("Owner", "");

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
     * Returns null for anything that is not TypedEntityData, which the caller treats like a
     * missing component.
     */
    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }
        return null;
    }
}
