// Stand-in for the host: the items a player must wait to use again, by item id, in ticks left.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ItemCooldowns {
    private final Map<Identifier, Integer> cooldowns = new HashMap<>();

    public ItemCooldowns() {
    }

    /**
     * Grouped by item id only; Minecraft honours a use_cooldown component's group.
     */
    private static Identifier group(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    public boolean isOnCooldown(ItemStack stack) {
        return cooldowns.getOrDefault(group(stack), 0) > 0;
    }

    public void addCooldown(ItemStack stack, int ticks) {
        addCooldown(group(stack), ticks);
    }

    public void addCooldown(Identifier group, int ticks) {
        if (ticks > 0) {
            cooldowns.put(group, ticks);
        }
    }

    public void removeCooldown(Identifier group) {
        cooldowns.remove(group);
    }

    // One tick passes for every cooldown; the owner calls this each tick.
    public void tick() {
        cooldowns.replaceAll((group, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }
}
