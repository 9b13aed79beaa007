/*
 * Adds an entity-data readout to the tooltip of a spawn-egg item. After the default lines it shows
 * either a grey no-data line or a Health line read from the stored entity tag.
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

public class XBowItem extends SpawnEggItem {

    /**
     * Sets up the properties as a spawn egg for the given type before the superclass sees them, so
     * the item spawns that type.
     */
    public XBowItem(EntityType<? extends Mob> type, Item.Properties settings) {
        super(settings.spawnEgg(type));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        // The ENTITY_DATA component is absent on a plain egg. A missing or non-typed value and an
        // empty tag both end with the same translated no-data line.
        Object component = stack.get(DataComponents.ENTITY_DATA);
        if (!(component instanceof TypedEntityData<?> typed)) {
            tooltip.accept(Component.translatable("item.chroma.x_bow.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }
        CompoundTag nbt = typed.copyTagWithoutId();
        if (nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.x_bow.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The default of -1 marks a missing Health key, so any negative value prints as unknown.
        // Locale.ROOT keeps a dot as the separator, so 12.345 shows as "12.3" in green after a
        // grey label.
        float hp = nbt.getFloatOr("Health", -1.0f);
        if (hp >= 0.0f) {
            tooltip.accept(Component.literal("Health: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", hp))
                            .withStyle(ChatFormatting.GREEN)));
        } else {
            tooltip.accept(Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
