package com.garleria.advancements.shiny;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import com.garleria.ModSounds;
import com.garleria.TestGame;
import com.garleria.advancements.AdvancementData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class ShinyAdvancementsTest {

    private static final List<String> REQUIRED = List.of(
            "shiny/crafted_explosion_core",
            "shiny/crafted_flight_speed_upgrade",
            "shiny/crafted_wind_chime",
            "shiny/crafted_woodland_carver",
            "shiny/inventory_shiny_star");

    @Test
    void completingAWatchedAdvancementPlaysTheSoundOnce() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        AdvancementData.load(level.getServer());

        AdvancementData.tick(level.getServer(), 1);
        AdvancementData.complete(player, List.of("shiny/crafted_wind_chime"));
        AdvancementData.tick(level.getServer(), 3);

        assertEquals(1, Collections.frequency(level.getPlayedSounds(), ModSounds.ADVANCEMENT_SHINY));
    }

    @Test
    void theMasterIsGrantedOnceAllRequiredAreDoneAndPlaysTheLegendarySoundOnce() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        AdvancementData.load(level.getServer());

        AdvancementData.complete(player, REQUIRED.subList(0, REQUIRED.size() - 1));
        AdvancementData.tick(level.getServer(), 1);
        assertFalse(AdvancementData.isDone(player, "shiny/shiny_master"));
        AdvancementData.complete(player, REQUIRED.subList(REQUIRED.size() - 1, REQUIRED.size()));
        AdvancementData.tick(level.getServer(), 3);

        assertTrue(AdvancementData.isDone(player, "shiny/shiny_master"));
        assertEquals(1, Collections.frequency(level.getPlayedSounds(), ModSounds.LEGENDARY_ADVANCEMENT_SHINY));
    }
}
