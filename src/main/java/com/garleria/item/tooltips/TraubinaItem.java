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

/**
 * "Traubina": a spawn egg-like item where you can preserve the entity's persistent data
 * across spawns.
 *
 * Behavior:
 * - Lets the player preview the captured entity's data (ENTITY_DATA) in a tooltip.
 * - When used on a block/entity, performs the default vanilla spawn-egg placement
 *   using the item's captured ENTITY_DATA.
 *
 * This item extends {@link SpawnEggItem} so that MC's normal spawn logic applies.
 */
public class TraubinaItem extends SpawnEggItem {
    private final EntityType<? extends Mob> spawnType;
    public TraubinaItem(EntityType<? extends Mob> type, Properties settings) {
        super(settings.spawnEgg(type));
        this.spawnType = type;
    }

    public EntityType<? extends Mob> getSpawnType() {
        return spawnType;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        // Only show a small preview of the captured data; avoid throwing or heavy parsing.
        Object entityDataComp = stack.get(DataComponents.ENTITY_DATA);
        if (entityDataComp == null) {
            tooltip.accept(Component.translatable("item.chroma.traubina.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag nbt = extractEntityDataTag(entityDataComp);
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.traubina.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // Read "Health" and "Owner" (as a string or as Most/Least UUID parts).
        float hp = nbt.getFloatOr("Health", -1.0f);
        // Owner may be stored as a plain string. Otherwise it is read as a compound with
        // Most/Least longs.
        String ownerLabel = nbt.getStringOr("Owner", "");
        if (ownerLabel.isEmpty()) {
            // try nested UUID parts
            CompoundTag ownerTag = nbt.getCompoundOrEmpty("Owner");
            long most = 0L;
            long least = 0L;
            most = ownerTag.getLongOr("Most", most);
            least = ownerTag.getLongOr("Least", least);
            // All-zero halves are treated as no owner, so a zero UUID is never shown.
            if (most != 0L || least != 0L) {
                ownerLabel = new UUID(most, least).toString();
            }
        }

        if (hp >= 0.0f) {
            // Locale.ROOT keeps the decimal point a dot whatever the client locale, e.g. 12.5.
            tooltip.accept(Component.literal("Health: ").append(Component.literal(String.format(Locale.ROOT, "%.1f", hp)).withStyle(ChatFormatting.GREEN)).withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }

        if (!ownerLabel.isEmpty()) {
            tooltip.accept(Component.literal("Owner: ").append(Component.literal(ownerLabel).withStyle(ChatFormatting.AQUA)).withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.literal("Owner: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Extracts a CompoundTag from the ENTITY_DATA value returned by the data component.
     * Returns null when the value is not a {@link TypedEntityData}.
     */
    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            // Copy of the entity NBT without the id.
            return typed.copyTagWithoutId();
        }
        return null;
    }
}
