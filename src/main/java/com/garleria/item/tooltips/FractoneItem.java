/*
 * Spawn egg item for a mob type whose tooltip adds health and owner name from the stack's
 * entity-data component after the base lines. A missing component, one that is not
 * TypedEntityData, or an empty tag produces one gray nodata line and nothing else. Otherwise each
 * line is added only when its value is present, so a tag with neither key adds no extra lines.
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

public final class FractoneItem extends SpawnEggItem {
    public FractoneItem(EntityType<? extends Mob> type, Item.Properties properties) {
        super(properties.spawnEgg(type));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);

        Object component = stack.get(DataComponents.ENTITY_DATA);
        // A failed pattern match covers both null and a component of another type, because
        // instanceof is false for null.
        if (!(component instanceof TypedEntityData<?> typed)) {
            tooltip.accept(Component.translatable("item.chroma.fractone.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag data = typed.copyTagWithoutId();
        if (data.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.fractone.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // Only the OwnerName string key is read for the owner. The -1 default stands for missing
        // health, so a stored 0 still prints as 0.0.
        float health = data.getFloatOr("Health", -1f);
        String owner = data.getStringOr("OwnerName", "");

        if (health >= 0.0f) {
            // For example, a Health of 18.5 renders as "Health: 18.5", with the label in gray and
            // the value in green.
            tooltip.accept(Component.literal("Health: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", health)).withStyle(ChatFormatting.GREEN)));
        }
        if (!owner.isEmpty()) {
            tooltip.accept(Component.literal("Owner: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(owner).withStyle(ChatFormatting.AQUA)));
        }
    }
}
