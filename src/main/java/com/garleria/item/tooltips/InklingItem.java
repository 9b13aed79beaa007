/*
 * Spawn egg item whose tooltip shows the stored entity's health and owner string, read straight
 * from the typed ENTITY_DATA. It shows a translated no-data line when that data is absent, of
 * another kind, or empty.
 */
package com.garleria.item.tooltips;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;

public final class InklingItem extends SpawnEggItem {
    public InklingItem(EntityType<? extends Mob> type, Properties properties) {
        super(properties.spawnEgg(type));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltip, TooltipFlag flag) {
        // Base spawn egg lines come first, so the health and owner lines always follow them.
        super.appendHoverText(stack, context, tooltipDisplay, tooltip, flag);
        Object component = stack.get(DataComponents.ENTITY_DATA);
        // The pattern match also fails on null, so stacks without entity data go to the no-data
        // branch. The tag is fetched again on the next line for reading.
        if (component instanceof TypedEntityData<?> typed && !typed.copyTagWithoutId().isEmpty()) {
            net.minecraft.nbt.CompoundTag data = typed.copyTagWithoutId();
            // -1 marks a missing Health, so any negative value prints as unknown. Locale.ROOT
            // gives a dot separator: 7.25 prints as 7.3.
            float health = data.getFloatOr("Health", -1.0f);
            // Only a string Owner is read. An owner stored as a Most/Least compound falls back to
            // "" here and prints as unknown.
            String owner = data.getStringOr("Owner", "");
            tooltip.accept(health >= 0.0f
                    ? Component.literal("Health: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", health)).withStyle(ChatFormatting.GREEN))
                    : Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
            // The label keeps GRAY while the appended owner text carries its own AQUA style.
            tooltip.accept(owner.isEmpty()
                    ? Component.literal("Owner: unknown").withStyle(ChatFormatting.DARK_GRAY)
                    : Component.literal("Owner: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(owner).withStyle(ChatFormatting.AQUA)));
        } else {
            // This key is used both for missing data and for an empty tag.
            tooltip.accept(Component.translatable("item.chroma.inkling.nodata").withStyle(ChatFormatting.GRAY));
        }
    }
}
