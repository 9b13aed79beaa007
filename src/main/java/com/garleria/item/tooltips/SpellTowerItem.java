/*
 * Spawn egg item whose tooltip reports the stored health of the entity it carries. appendHoverText
 * reads the ENTITY_DATA component and turns it into a tag with extractEntityDataTag. After the
 * vanilla lines it adds either a translated no-data line or a Health line.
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

public class SpellTowerItem extends SpawnEggItem {

    /**
     * Exposed to callers through getSpawnType.
     */
    private final EntityType<? extends Mob> spawnType;

    public SpellTowerItem(EntityType<? extends Mob> type, Item.Properties settings) {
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
        super.appendHoverText(stack, context, display, tooltip, type);

        var entityDataComp = stack.get(DataComponents.ENTITY_DATA);
        // A stack with no entity data at all gets only the no-data line.
        if (entityDataComp == null) {
            tooltip.accept(Component.translatable("item.chroma.spell_tower.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        var nbt = extractEntityDataTag(entityDataComp);
        // A component that is not TypedEntityData, or one whose tag is empty, gets the same
        // no-data line as a missing component.
        if (nbt == null || nbt.isEmpty()) {
            tooltip.accept(Component.translatable("item.chroma.spell_tower.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // A missing Health tag reads as -1, which routes to the "unknown" line.
        float hp = nbt.getFloatOr("Health", -1.0f);

        if (hp >= 0) {
            // One decimal with Locale.ROOT, so a health of 20 shows as "20.0" in every locale.
            tooltip.accept(
                    Component.literal("Health: ")
                            .append(Component.literal(String.format(Locale.ROOT, "%.1f", hp))
                                    .withStyle(ChatFormatting.GREEN))
                            .withStyle(ChatFormatting.GRAY)
            );
        } else {
            tooltip.accept(Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Returns the stored tag without its id entry, or null for any other component type.
     */
    private static CompoundTag extractEntityDataTag(Object entityDataComp) {
        if (entityDataComp instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }
        return null;
    }
}
