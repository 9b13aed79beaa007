/*
 * Spawn egg item for a mob type whose tooltip shows stored health and a wax count from the stack's
 * entity-data component. When the component is missing, not TypedEntityData, or empty, only the
 * gray nodata line is added. Otherwise both lines are always written, and absent keys are filled
 * with defaults instead of an "unknown" form.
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

public final class HotCandleItem extends SpawnEggItem {
    public HotCandleItem(EntityType<? extends Mob> type, Item.Properties properties) {
        super(properties.spawnEgg(type));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);

        Object component = stack.get(DataComponents.ENTITY_DATA);
        // The short-circuit || skips the emptiness test when the pattern fails. typed stays in
        // scope below because this branch returns.
        if (!(component instanceof TypedEntityData<?> typed) || typed.copyTagWithoutId().isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.hot_candle.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag data = typed.copyTagWithoutId();
        // A missing Health prints 30.0, the default given here, so this line never reports unknown
        // health.
        tooltip.accept(Component.literal("Health: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.format(Locale.ROOT, "%.1f", data.getFloatOr("Health", 30f))).withStyle(ChatFormatting.GREEN)));
        // WaxCount becomes the argument of the translation key and defaults to 0 when the key is
        // missing.
        tooltip.accept(Component.translatable("item.chroma.hot_candle.wax", data.getIntOr("WaxCount", 0)).withStyle(ChatFormatting.GOLD));
    }
}
