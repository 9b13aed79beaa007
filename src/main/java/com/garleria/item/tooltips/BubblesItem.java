/*
 * Spawn egg for one mob type whose tooltip reports data saved in the stack's entity data
 * component. The constructor adds the spawn egg setting for that type to the properties before
 * passing them up. appendHoverText keeps the default lines, then shows a no-data line when no
 * saved entity tag exists, or else the saved health and owner name where present.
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

public final class BubblesItem extends SpawnEggItem {

    public BubblesItem(
            EntityType<? extends Mob> entityType,
            Item.Properties properties
    ) {
        super(
                properties.spawnEgg(
                        entityType
                )
        );
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> tooltip,
            TooltipFlag type
    ) {
        super.appendHoverText(
                stack,
                context,
                display,
                tooltip,
                type
        );

        var entityData = stack.get(
                DataComponents.ENTITY_DATA
        );

        // The pattern test also handles a missing component, since null is never an instance, and
        // a tag holding nothing but the id counts as empty too.
        if (!(entityData instanceof TypedEntityData<?> typedEntityData)
                || typedEntityData.copyTagWithoutId().isEmpty()) {

            tooltip.accept(
                    Component.translatable(
                            "item.chroma.bubbles.nodata"
                    ).withStyle(ChatFormatting.GRAY)
            );

            return;
        }

        // Copied again here because the first copy served only the emptiness test.
        CompoundTag savedTag = typedEntityData.copyTagWithoutId();

        // -1 is the default when Health is absent or not a float, and any negative value
        // suppresses the health line.
        float health = savedTag.getFloatOr(
                "Health",
                -1.0F
        );

        String ownerName = savedTag.getStringOr(
                "OwnerName",
                ""
        );

        // Locale.ROOT keeps a dot as the decimal separator in every locale, giving 20.0 rather
        // than 20,0, and %.1f rounds half up, so 7.25 shows as 7.3.
        if (health >= 0.0F) {
            tooltip.accept(
                    Component.literal("Health: ")
                            .withStyle(ChatFormatting.GRAY)
                            .append(
                                    Component.literal(
                                            String.format(
                                                    Locale.ROOT,
                                                    "%.1f",
                                                    health
                                            )
                                    ).withStyle(ChatFormatting.GREEN)
                            )
            );
        }

        // An absent OwnerName yields the empty default and no owner line; the labels here are
        // fixed English text, unlike the translated no-data line.
        if (!ownerName.isEmpty()) {
            tooltip.accept(
                    Component.literal("Owner: ")
                            .withStyle(ChatFormatting.GRAY)
                            .append(
                                    Component.literal(ownerName)
                                            .withStyle(ChatFormatting.AQUA)
                            )
            );
        }
    }
}
