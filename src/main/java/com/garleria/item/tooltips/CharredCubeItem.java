/*
 * A spawn egg for a given mob type whose tooltip reports stored entity details. When the stack
 * carries entity data as typed entity data, the tooltip shows the stored health and the owner. The
 * owner may be stored as a string or as two UUID halves. A gray translated "no data" line appears
 * when the data is missing, empty or of another kind.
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

public class CharredCubeItem extends SpawnEggItem {
    /**
     * Keeps the mob type passed in, which getSpawnType hands back to callers.
     */
    private final EntityType<? extends Mob> spawnType;

    public CharredCubeItem(EntityType<? extends Mob> type, Properties settings) {
        // spawnEgg(type) ties the egg to the mob type before the Properties reach the SpawnEggItem
        // constructor.
        super(settings.spawnEgg(type));
        this.spawnType = type;
    }
    public EntityType<? extends Mob> getSpawnType() {
        return this.spawnType;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // The base egg text comes first, and the entity details are appended after it.
        super.appendHoverText(stack, context, display, tooltip, flag);

        // With no entity data component on the stack, only the "no data" line is shown.
        Object commonData = stack.get(DataComponents.ENTITY_DATA);
        if (commonData == null) {
            tooltip.accept(Component.translatable("item.chroma.charred_cube.nodata")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        // Pull the inner map (only entries, not including the type string).
        CompoundTag nbt = extractEntityDataTag(commonData);
        // A component that is not typed entity data, or one holding an empty tag, also counts as
        // having no data.
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.charred_cube.nodata")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        // Health
        float hp = nbt.getFloatOr("Health", -1.0f);

        // Tamed owner (UUID)
        String ownerLabel = nbt.getStringOr("Owner", "");
        // When Owner is absent or not a string, a compound with Most and Least longs is tried
        // instead. Both halves being zero counts as no owner.
        if (ownerLabel.isEmpty()) {
            // might be a nested Owner UUID when not serialized as string
            CompoundTag ownerTag = nbt.getCompoundOrEmpty("Owner");
            long most = ownerTag.getLongOr("Most", 0);
            long least = ownerTag.getLongOr("Least", 0);
            if (most != 0L || least != 0L) {
                // Rebuilds the UUID from its two halves and uses its standard hyphenated text form
                // as the label.
                ownerLabel = new UUID(most, least).toString();
            }
        }

        // Build tooltip lines
        if (hp >= 0.0f) {
            // A health of -1, the default, marks it as absent. Otherwise it is formatted with one
            // decimal and Locale.ROOT, so 20 shows as "20.0" with a dot in every locale.
            tooltip.accept(Component.literal("Health: ")
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", hp)).withStyle(ChatFormatting.GREEN))
                    .withStyle(ChatFormatting.GRAY));
        }

        // The owner line is shown only when a string owner or a non-zero UUID was found.
        if (!ownerLabel.isEmpty()) {
            tooltip.accept(Component.literal("Owner: ")
                    .append(Component.literal(ownerLabel).withStyle(ChatFormatting.AQUA))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Reads the inner NBT map from the entity data component,
     * or returns null if it is not a TypedEntityData.
     */
    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        // Only typed entity data is read, and its tag is copied without the "id" entry. Any other
        // object returns null, which the tooltip treats as no data.
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            // Don't include the "id" field in the tag we return
            return typed.copyTagWithoutId();
        }
        return null;
    }

}
