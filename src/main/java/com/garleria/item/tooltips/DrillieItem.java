/*
 * Spawn egg whose tooltip reads the entity data saved on the stack and shows the stored mob's
 * health and owner when present. appendHoverText takes the ENTITY_DATA component, turns it into a
 * tag through extractEntityDataTag, and shows a single no-data line when either step yields
 * nothing.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;

public class DrillieItem extends SpawnEggItem {
    /**
     * Kept so getSpawnType can return the type given to the constructor.
     */
    private final EntityType<? extends Mob> spawnType;

    public DrillieItem(EntityType<? extends Mob> type, Properties settings) {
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
            tooltip.accept(Component.translatable("item.chroma.drillie.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        CompoundTag nbt = extractEntityDataTag(entityDataComp);
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.drillie.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // -1 marks a missing Health value, and only values of 0 or more print a health line.
        float hp = nbt.getFloatOr("Health", -1f);
        // Owner is read as a plain string first. Otherwise a compound holding two longs is rebuilt
        // into a UUID string, and if both halves are zero no owner line is printed.
        String ownerStr = nbt.getStringOr("Owner", "");
        if (ownerStr.isEmpty()) {
            CompoundTag owner = nbt.getCompoundOrEmpty("Owner");
            long most = owner.getLongOr("Most", 0L);
            long least = owner.getLongOr("Least", 0L);
            if (most != 0L || least != 0L) ownerStr = new UUID(most, least).toString();
        }

        if (hp >= 0) {
            // Locale.ROOT keeps a dot as the decimal separator whatever the system locale, so
            // 12.34 shows as 12.3.
            tooltip.accept(Component.literal("Health: ")
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", hp)).withStyle(ChatFormatting.GREEN))
                    .withStyle(ChatFormatting.GRAY));
        }

        if (!ownerStr.isEmpty()) {
            tooltip.accept(Component.literal("Owner: ")
                    .append(Component.literal(ownerStr).withStyle(ChatFormatting.AQUA))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        // Only a TypedEntityData yields a tag, copied without its id. Any other value returns
        // null, which the caller shows as no data.
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }
        return null;
    }
}
