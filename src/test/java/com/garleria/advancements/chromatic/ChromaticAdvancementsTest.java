package com.garleria.advancements.chromatic;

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

class ChromaticAdvancementsTest {

    private static final List<String> REQUIRED = List.of(
            "chromatic/crafted_chromatic_ingot",
            "chromatic/inventory_chromatic_upgrade_template",
            "chromatic/crafted_chromatic_tools",
            "chromatic/crafted_chromatic_tools_all",
            "chromatic/crafted_chromatic_armor",
            "chromatic/crafted_chromatic_armor_all",
            "chromatic/entity_chromatic_sword",
            "chromatic/mined_chromatic_tools",
            "chromatic/oneshot_iron_golem_mace",
            "chromatic/survive_half_heart_fall");

    @Test
    void completingAWatchedAdvancementPlaysTheSoundOnce() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        AdvancementData.load(level.getServer());

        AdvancementData.tick(level.getServer(), 1);
        AdvancementData.complete(player, List.of("chromatic/crafted_chromatic_ingot"));
        AdvancementData.tick(level.getServer(), 3);

        assertEquals(1, Collections.frequency(level.getPlayedSounds(), ModSounds.ADVANCEMENT));
    }

    @Test
    void theMasterIsGrantedOnceAllRequiredAreDoneAndPlaysTheLegendarySoundOnce() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        AdvancementData.load(level.getServer());

        AdvancementData.complete(player, REQUIRED.subList(0, REQUIRED.size() - 1));
        AdvancementData.tick(level.getServer(), 1);
        assertFalse(AdvancementData.isDone(player, "chromatic/chromatic_master"));
        AdvancementData.complete(player, REQUIRED.subList(REQUIRED.size() - 1, REQUIRED.size()));
        AdvancementData.tick(level.getServer(), 3);

        assertTrue(AdvancementData.isDone(player, "chromatic/chromatic_master"));
        assertEquals(1, Collections.frequency(level.getPlayedSounds(), ModSounds.LEGENDARY_ADVANCEMENT));
    }
}
