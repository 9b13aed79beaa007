/*
 * Each server tick, compares every online player's health and fall distance with the values stored
 * on the previous tick. When a fall ends while health went from 20 to 1 and the four chromatic
 * armor items are worn, it awards each criterion the advancement's progress lists. Two UUID-keyed
 * maps carry these values between ticks.
 */
package com.garleria.advancements.chromatic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1304;
import net.minecraft.class_167;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

public class SurviveHalfHeartFall implements ModInitializer {
    private static final class_2960 ADVANCEMENT_ID =
            class_2960.method_60655("chroma", "chromatic/survive_half_heart_fall");

    /**
     * Entries are written for every online player each tick and never removed here.
     */
    private final Map<UUID, Float> lastHealth = new HashMap<>();
    private final Map<UUID, Float> lastFallDistance = new HashMap<>();

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID uuid = player.method_5667();
            // On a player's first tick nothing is stored, so previous health defaults to current
            // health and previous fall to 0, which keeps the fall check false.
            float prevHealth = lastHealth.getOrDefault(uuid, player.method_6032());
            float prevFall = lastFallDistance.getOrDefault(uuid, 0f);
            float currHealth = player.method_6032();
            // Example: prevFall 3.5 and currFall 0 counts as a finished fall; prevFall 0 and
            // currFall 0 does not.
            float currFall = (float)player.field_6017;

            // Only trigger if previous fallDistance > 0 and now fallDistance == 0
            if (prevFall > 0f && currFall == 0f) {
                // Was full health before this tick
                if (Math.abs(prevHealth - 20f) < 0.001f && Math.abs(currHealth - 1.0f) < 0.001f) {
                    // Full chromatic armor check
                    boolean fullArmor =
                            player.method_6118(class_1304.field_6169).method_7909() == class_7923.field_41178.method_63535(class_2960.method_60655("chroma", "chromatic_helmet")) &&
                                    player.method_6118(class_1304.field_6174).method_7909() == class_7923.field_41178.method_63535(class_2960.method_60655("chroma", "chromatic_chestplate")) &&
                                    player.method_6118(class_1304.field_6172).method_7909() == class_7923.field_41178.method_63535(class_2960.method_60655("chroma", "chromatic_leggings")) &&
                                    player.method_6118(class_1304.field_6166).method_7909() == class_7923.field_41178.method_63535(class_2960.method_60655("chroma", "chromatic_boots"));

                    if (fullArmor) {

                        player.method_51469();
                        class_8779 entry = server.method_3851().method_12896(ADVANCEMENT_ID);
                        if (entry != null) {
                            class_167 progress = player.method_14236().method_12882(entry);
                            // Finished progress is skipped so its criteria are not awarded again.
                            if (!progress.method_740()) {
                                for (String crit : progress.method_731()) {
                                    player.method_14236().method_12878(entry, crit);
                                }
                            }
                        }
                    }
                }
            }

            // Update tracking
            lastHealth.put(uuid, currHealth);
            // Stored only after the check so the next tick compares against this tick's values;
            // storing first would make previous and current equal.
            lastFallDistance.put(uuid, currFall);
        }
    }
}
