/*
 * Spawn egg whose tooltip shows only the saved mob's health, read from the stack's ENTITY_DATA
 * component through extractEntityDataTag. A missing component or an empty tag gives one no-data
 * line, and a missing health value gives an explicit unknown line.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;

public class EagleArtilleryItem extends SpawnEggItem {
    /**
     * Kept so getSpawnType can return the type given to the constructor.
     */
    private final EntityType<? extends Mob> spawnType;

    public EagleArtilleryItem(EntityType<? extends Mob> type, Properties settings) {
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
            tooltip.accept(Component.translatable("item.chroma.eagle_artillery.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag nbt = extractEntityDataTag(entityDataComp);
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.eagle_artillery.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // -1 marks a missing Health value, so any negative number is reported as unknown.
        float hp = nbt.getFloatOr("Health", -1f);

        if (hp >= 0) {
            // Formatted with Locale.ROOT to one decimal, so 7.25 shows as 7.3 on every system
            // locale.
            tooltip.accept(Component.literal("Health: ")
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", hp)).withStyle(ChatFormatting.GREEN))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // Shown instead of omitting the line, so a health line always appears when data
            // exists.
            tooltip.accept(Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        // Only a TypedEntityData yields a tag, copied without its id. Any other value returns null
        // and leads to the no-data line.
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }
        return null;
    }
}
