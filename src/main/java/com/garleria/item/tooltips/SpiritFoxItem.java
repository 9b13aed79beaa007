/*
 * Spawn egg item whose tooltip lists the carried entity's health and owner. The ENTITY_DATA
 * component is copied to a tag inline. A missing component, one that is not TypedEntityData, or an
 * empty tag yields one translated no-data line. The owner prefers an OwnerName string tag and
 * falls back to an Owner string tag.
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

public class SpiritFoxItem extends SpawnEggItem {

    /**
     * Exposed to callers through getSpawnType.
     */
    private final EntityType<? extends Mob> spawnType;

    public SpiritFoxItem(EntityType<? extends Mob> type, Item.Properties settings) {
        super(settings.spawnEgg(type));
        this.spawnType = type;
    }

    public EntityType<? extends Mob> getSpawnType() {
        return spawnType;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> tooltip,
            TooltipFlag type
    ) {
        super.appendHoverText(stack, context, display, tooltip, type);

        var component = stack.get(DataComponents.ENTITY_DATA);
        // instanceof is false for null, so this one check covers both a missing component and one
        // of another type.
        CompoundTag data = component instanceof TypedEntityData<?> typed ? typed.copyTagWithoutId() : null;

        if (data == null || data.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.spirit_fox.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // -1 stands for a missing Health tag and leads to "Health: unknown".
        float health = data.getFloatOr("Health", -1.0f);
        String owner = data.getStringOr("OwnerName", "");
        // If both tags are absent or not strings, owner stays empty and the tooltip shows "Owner:
        // unknown".
        if (owner.isEmpty()) owner = data.getStringOr("Owner", "");

        // One decimal with Locale.ROOT, so 20 shows as "20.0".
        if (health >= 0) {
            tooltip.accept(Component.literal("Health: ")
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", health)).withStyle(ChatFormatting.GREEN))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }

        if (!owner.isEmpty()) {
            tooltip.accept(Component.literal("Owner: ")
                    .append(Component.literal(owner).withStyle(ChatFormatting.AQUA))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.literal("Owner: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
