/*
 * Completes two of the three master advancements, ticks once and checks that special/thankyou is
 * still open. It then completes the third master and ticks again. The handler running on the
 * end-of-tick event must grant thankyou only once all three masters are done.
 */
package com.garleria.advancements.special;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.garleria.TestGame;
import com.garleria.advancements.AdvancementData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class HundredTest {

    @Test
    void thankyouIsGrantedOnceTheThreeMastersAreDone() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        AdvancementData.load(level.getServer());

        AdvancementData.complete(player, List.of("chromatic/chromatic_master", "shiny/shiny_master"));
        AdvancementData.tick(level.getServer(), 1);
        assertFalse(AdvancementData.isDone(player, "special/thankyou"));
        AdvancementData.complete(player, List.of("celestial/celestial_master"));
        AdvancementData.tick(level.getServer(), 1);

        assertTrue(AdvancementData.isDone(player, "special/thankyou"));
    }
}
