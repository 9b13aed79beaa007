// Stand-in for the host: an item that spawns the entity named in its entity data.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.storage.ValueInput;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    // Spawns the entity on the clicked face, reads the egg's entity data into it and uses up the egg.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        TypedEntityData<EntityType<?>> data = stack.get(DataComponents.ENTITY_DATA);
        if (!(context.getLevel() instanceof ServerLevel level) || data == null) {
            return InteractionResult.SUCCESS;
        }
        // This stub always spawns one block out from the clicked face. The game spawns inside a
        // clicked block that has no collision shape, and on a spawner it sets the spawned type
        // rather than spawning.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Entity entity = data.type().spawn(level, null, pos, EntitySpawnReason.SPAWN_ITEM_USE, true, false);
        if (entity == null) {
            return InteractionResult.PASS;
        }
        entity.load(new ValueInput(values(data.copyTagWithoutId())));
        if (stack.get(DataComponents.CUSTOM_NAME) != null) {
            entity.setCustomName(stack.get(DataComponents.CUSTOM_NAME));
        }
        stack.consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }

    // Booleans are saved as bytes, so a byte reads back as a boolean.
    private static Map<String, Object> values(CompoundTag tag) {
        Map<String, Object> values = new LinkedHashMap<>();
        // Compound and list tags are dropped here, so nested entity data never reaches the entity.
        for (String key : tag.keySet()) {
            Tag value = tag.get(key);
            if (value instanceof ByteTag b) {
                values.put(key, b.value() != 0);
            } else if (value instanceof NumericTag n) {
                values.put(key, n.box());
            } else if (value instanceof StringTag s) {
                values.put(key, s.value());
            } else if (value instanceof IntArrayTag a) {
                values.put(key, a.getAsIntArray());
            }
        }
        return values;
    }
}
