/*
 * Spawn egg item for a mob type whose tooltip adds health and owner from the stack's entity-data
 * component. Anything other than a non-empty TypedEntityData ends in a single gray nodata line.
 * Otherwise exactly two lines follow, and each uses a conditional expression to choose between the
 * colored value and a dark gray "unknown" form.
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

public final class HollowItem extends SpawnEggItem {
    public HollowItem(EntityType<? extends Mob> type, Item.Properties properties) {
        super(properties.spawnEgg(type));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);

        Object component = stack.get(DataComponents.ENTITY_DATA);
        TypedEntityData<?> typed;
        CompoundTag data;

        // typed and data are assigned only in this branch, and the else returns, so Java sees both
        // as definitely assigned below. The tag is fetched twice: once for the emptiness test and
        // once for reading.
        if (component instanceof TypedEntityData<?> entityData && !entityData.copyTagWithoutId().isEmpty()) {
            typed = entityData;
            data = typed.copyTagWithoutId();
        } else {
            tooltip.accept(Component.translatable("item.chroma.hollow.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

            // The -1 default marks missing health; a stored 0 counts as known because the test
            // below is >= 0.
            float health = data.getFloatOr("Health", -1f);
            // OwnerName takes precedence. The Owner read runs every time, because it is the
            // default argument. For example, if OwnerName is absent and Owner is "abc", the line
            // shows abc.
            String owner = data.getStringOr("OwnerName", data.getStringOr("Owner", ""));

            tooltip.accept(
                    health >= 0 ?
                            Component.literal("Health: ").withStyle(ChatFormatting.GRAY)
                                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", health)).withStyle(ChatFormatting.GREEN))
                            :
                            Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY)
            );

            tooltip.accept(
                    owner.isEmpty() ?
                            Component.literal("Owner: unknown").withStyle(ChatFormatting.DARK_GRAY)
                            :
                            Component.literal("Owner: ").withStyle(ChatFormatting.GRAY)
                                    .append(Component.literal(owner).withStyle(ChatFormatting.AQUA))
            );
    }
}
