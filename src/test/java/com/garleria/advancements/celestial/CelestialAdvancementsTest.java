package com.garleria.advancements.celestial;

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

class CelestialAdvancementsTest {

    private static final List<String> REQUIRED = List.of(
            "celestial/crafted_celestial_ingot",
            "celestial/inventory_celestial_upgrade_template",
            "celestial/crafted_celestial_tools",
            "celestial/crafted_celestial_tools_all");

    @Test
    void completingAWatchedAdvancementPlaysTheSoundOnce() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        AdvancementData.load(level.getServer());

        AdvancementData.tick(level.getServer(), 1);
        AdvancementData.complete(player, List.of("celestial/tick"));
        AdvancementData.tick(level.getServer(), 3);

        assertEquals(1, Collections.frequency(level.getPlayedSounds(), ModSounds.ADVANCEMENT_CELESTIAL));
    }

    @Test
    void theMasterIsGrantedOnceAllRequiredAreDoneAndPlaysTheLegendarySoundOnce() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        AdvancementData.load(level.getServer());

        AdvancementData.complete(player, REQUIRED.subList(0, REQUIRED.size() - 1));
        AdvancementData.tick(level.getServer(), 1);
        assertFalse(AdvancementData.isDone(player, "celestial/celestial_master"));
        AdvancementData.complete(player, REQUIRED.subList(REQUIRED.size() - 1, REQUIRED.size()));
        AdvancementData.tick(level.getServer(), 3);

        assertTrue(AdvancementData.isDone(player, "celestial/celestial_master"));
        assertEquals(1, Collections.frequency(level.getPlayedSounds(), ModSounds.LEGENDARY_ADVANCEMENT_CELESTIAL));
    }
}
