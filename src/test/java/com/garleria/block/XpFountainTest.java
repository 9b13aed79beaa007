/*
 * Tests the XP fountain block in the test game by calling its useWithoutItem directly. Each use
 * moves one of the player's experience levels into the block entity. The block's PROGRESS
 * property, the progress payload sent to the player and the client HUD text all follow the stored
 * count. Once the fountain holds 50, one more use starts a ritual. The test drives the ritual by
 * calling the block's ticker by hand until the block entity leaves POS, then checks the single
 * item that drops.
 */
package com.garleria.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.garleria.TestGame;
import com.garleria.block.entity.ModBlockEntities;
import com.garleria.block.entity.XpFountainBlockEntity;
import com.garleria.item.ModItems;
import com.garleria.network.XpFountainProgressPayload;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class XpFountainTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void depositedLevelsFillTheFountainAndItsRitualPaysTheTemplateOnce() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        player.setPos(3.5, 64.0, 0.5);
        // Flag 3 both notifies neighbours and sends the change to clients, so the block entity
        // exists at POS when it is fetched on the next line.
        level.setBlock(POS, ModBlocks.XP_FOUNTAIN.defaultBlockState(), 3);
        XpFountainBlockEntity fountain = (XpFountainBlockEntity) level.getBlockEntity(POS);

        player.experienceLevel = 11;
        for (int i = 0; i < 11; i++) {
            use(level, player);
        }
        // Eleven uses at level 11 drain the player to 0 and store 11 levels. At 11 of 50 the block
        // state's PROGRESS is expected to read 2; further down, a full 50 reads 5.
        assertEquals(11, fountain.getStoredLevels());
        assertEquals(0, player.experienceLevel);
        assertEquals(2, level.getBlockState(POS).getValue(XpFountainBlock.PROGRESS));
        // The client's HUD is shown the progress the payload carried.
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor(320, 240);
        // The HUD element is looked up under the id chroma:xp_fountain and drawn into a 320 by 240
        // buffer. The assertion message prints every text it drew.
        HudElementRegistry.elements().get(Identifier.fromNamespaceAndPath("chroma", "xp_fountain")).extract(hud, DeltaTracker.ZERO);
        assertTrue(hud.texts().contains("11 / 50"), hud.texts().toString());
        // A twelfth use, with the player now at level 0, stores nothing. The payload sent for it
        // carries STATE_NO_LEVELS.
        use(level, player);
        assertEquals(11, fountain.getStoredLevels());
        assertEquals(new XpFountainProgressPayload(11, 50, XpFountainProgressPayload.STATE_NO_LEVELS), lastPayload(player));

        // Creative players deposit without paying; the 50th level fills it but starts nothing yet.
        player.getAbilities().instabuild = true;
        // Thirty-nine creative uses take the store from 11 to exactly 50 without player levels.
        for (int i = 0; i < 39; i++) {
            use(level, player);
        }
        assertEquals(5, level.getBlockState(POS).getValue(XpFountainBlock.PROGRESS));
        assertEquals(new XpFountainProgressPayload(50, 50, XpFountainProgressPayload.STATE_COMPLETE), lastPayload(player));
        assertFalse(fountain.isRitualActive());

        use(level, player);
        assertTrue(fountain.isRitualActive());
        // The loop ends after RITUAL_DURATION ticks or as soon as a different block entity, or
        // none, is at POS, which happens once the ritual removes the fountain. The state is reread
        // each tick because the ticker is obtained for the current state.
        for (int t = 0; t < XpFountainBlockEntity.RITUAL_DURATION && level.getBlockEntity(POS) == fountain; t++) {
            BlockState state = level.getBlockState(POS);
            ((XpFountainBlock) ModBlocks.XP_FOUNTAIN).getTicker(level, state, ModBlockEntities.XP_FOUNTAIN).tick(level, POS, state, fountain);
            // A use in the middle of the ritual must not pay out again. The single drop asserted
            // below is what shows that.
            if (t == 50) {
                use(level, player);
            }
        }

        assertTrue(level.getBlockState(POS).isAir());
        // Every item entity within 4 blocks of POS is counted, so exactly one template may exist.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(4.0), item -> true);
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().getItem().is(ModItems.CHROMATIC_UPGRADE_SMITHING_TEMPLATE));
    }

    /**
     * Reads the current state each call because PROGRESS changes between uses. The hit is on the
     * top face at the block's center.
     */
    private static void use(ServerLevel level, ServerPlayer player) {
        ((XpFountainBlock) ModBlocks.XP_FOUNTAIN).useWithoutItem(level.getBlockState(POS), level, POS, player,
                new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
    }

    /**
     * The most recent payload sent over the player's test connection, which is the progress update
     * from the last use.
     */
    private static Object lastPayload(ServerPlayer player) {
        return player.connection.getSentPayloads().getLast();
    }
}
