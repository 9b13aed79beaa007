/*
 * Spawn egg item whose tooltip summarizes the entity data stored on the stack. appendHoverText
 * reads the ENTITY_DATA component and copies its tag through extractEntityDataTag. It then adds a
 * Health line and an Owner line, or a single translated no-data line when the component is missing
 * or its tag is empty. The owner comes from a string Owner tag first, and from Most/Least longs
 * inside an Owner compound second.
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

public class SparkyItem extends SpawnEggItem {

    /**
     * Kept next to the egg registration so callers can read the type through getSpawnType.
     */
    private final EntityType<? extends Mob> spawnType;

    public SparkyItem(EntityType<? extends Mob> type, Item.Properties settings) {
        // spawnEgg(type) binds the type into the properties before the superclass is built from
        // them.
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
        // Vanilla lines come first; every line below is appended after them.
        super.appendHoverText(stack, context, display, tooltip, type);

        var entityDataComp = stack.get(DataComponents.ENTITY_DATA);
        if (entityDataComp == null) {
            tooltip.accept(Component.translatable("item.chroma.sparky.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        var nbt = extractEntityDataTag(entityDataComp);
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.sparky.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // -1 marks a missing Health tag; the hp >= 0 check below turns it into "unknown".
        float hp = nbt.getFloatOr("Health", -1.0f);

        // An empty result means no string Owner tag, so the compound form is tried next.
        String ownerLabel = nbt.getStringOr("Owner", "");
        if (ownerLabel.isEmpty()) {
            CompoundTag ownerTag = nbt.getCompoundOrEmpty("Owner");
            long most = ownerTag.getLongOr("Most", 0L);
            long least = ownerTag.getLongOr("Least", 0L);
            // Both halves zero counts as no owner and leaves the label empty; Most 1 and Least 2
            // give "00000000-0000-0001-0000-000000000002".
            if (most != 0L || least != 0L) ownerLabel = new UUID(most, least).toString();
        }

        nbt.getBooleanOr("Sitting", false);

        if (hp >= 0) {
            // One decimal with Locale.ROOT keeps a dot separator in every locale, so a health of
            // 20 shows as "20.0".
            tooltip.accept(
                    Component.literal("Health: ")
                            .append(Component.literal(String.format(Locale.ROOT, "%.1f", hp))
                                    .withStyle(ChatFormatting.GREEN))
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
     * Only a TypedEntityData component yields a tag, which is its stored data without the id
     * entry; any other type returns null, and the caller shows that as no data.
     */
    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }
        return null;
    }
}
