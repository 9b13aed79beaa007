/*
 * Runs two scenarios for each family that families() supplies. The first completes the family's
 * watched advancement and counts how often the family's sound appears among the level's played
 * sounds. The second completes all but the last required advancement and checks that the master is
 * still open. It then completes the last one and checks that the master is done and the legendary
 * sound played exactly once. Advancements are completed by awarding their criteria through
 * AdvancementData, and the handlers notice each change when the end-of-tick event is fired.
 */
package com.garleria.advancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.garleria.ModSounds;
import com.garleria.TestGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The chromatic, celestial and shiny handlers, each its own sound tracker and master: a watched
 * advancement turning complete plays the family's sound once, and the master is granted once all
 * it requires is done, with the legendary sound once.
 */
class AdvancementSoundsTest {

    /**
     * watched is the advancement whose completion should play sound, and required lists what
     * master needs before legendary plays.
     */
    record Family(String watched, SoundEvent sound, String master, SoundEvent legendary, List<String> required) {
    }

    /**
     * The celestial family watches "celestial/tick", which is not in its required list; the
     * chromatic and shiny families watch one of their own required entries.
     */
    static Stream<Family> families() {
        return Stream.of(
                new Family("chromatic/crafted_chromatic_ingot", ModSounds.ADVANCEMENT, "chromatic/chromatic_master",
                        ModSounds.LEGENDARY_ADVANCEMENT, List.of(
                                "chromatic/crafted_chromatic_ingot",
                                "chromatic/inventory_chromatic_upgrade_template",
                                "chromatic/crafted_chromatic_tools",
                                "chromatic/crafted_chromatic_tools_all",
                                "chromatic/crafted_chromatic_armor",
                                "chromatic/crafted_chromatic_armor_all",
                                "chromatic/entity_chromatic_sword",
                                "chromatic/mined_chromatic_tools",
                                "chromatic/oneshot_iron_golem_mace",
                                "chromatic/survive_half_heart_fall")),
                new Family("celestial/tick", ModSounds.ADVANCEMENT_CELESTIAL, "celestial/celestial_master",
                        ModSounds.LEGENDARY_ADVANCEMENT_CELESTIAL, List.of(
                                "celestial/crafted_celestial_ingot",
                                "celestial/inventory_celestial_upgrade_template",
                                "celestial/crafted_celestial_tools",
                                "celestial/crafted_celestial_tools_all")),
                new Family("shiny/crafted_wind_chime", ModSounds.ADVANCEMENT_SHINY, "shiny/shiny_master",
                        ModSounds.LEGENDARY_ADVANCEMENT_SHINY, List.of(
                                "shiny/crafted_explosion_core",
                                "shiny/crafted_flight_speed_upgrade",
                                "shiny/crafted_wind_chime",
                                "shiny/crafted_woodland_carver",
                                "shiny/inventory_shiny_star")));
    }

    @ParameterizedTest
    @MethodSource("families")
    void completingAWatchedAdvancementPlaysTheSoundOnce(Family family) {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        AdvancementData.load(level.getServer());

        // One tick before completing lets the handler see the advancement still open, so the later
        // ticks see it turn complete; three ticks afterwards check that the sound is not played
        // again on the ticks that follow.
        AdvancementData.tick(level.getServer(), 1);
        AdvancementData.complete(player, List.of(family.watched()));
        AdvancementData.tick(level.getServer(), 3);

        assertEquals(1, Collections.frequency(level.getPlayedSounds(), family.sound()));
    }

    @ParameterizedTest
    @MethodSource("families")
    void theMasterIsGrantedOnceAllRequiredAreDoneAndPlaysTheLegendarySoundOnce(Family family) {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        AdvancementData.load(level.getServer());
        List<String> required = family.required();

        // For the chromatic family this completes nine of the ten, and one tick later the master
        // must still be open.
        AdvancementData.complete(player, required.subList(0, required.size() - 1));
        AdvancementData.tick(level.getServer(), 1);
        assertFalse(AdvancementData.isDone(player, family.master()));
        // subList(size - 1, size) holds only the last required entry.
        AdvancementData.complete(player, required.subList(required.size() - 1, required.size()));
        AdvancementData.tick(level.getServer(), 3);

        assertTrue(AdvancementData.isDone(player, family.master()));
        // Counts the played sounds equal to the legendary one, so a second play on a later tick
        // fails the test.
        assertEquals(1, Collections.frequency(level.getPlayedSounds(), family.legendary()));
    }
}
