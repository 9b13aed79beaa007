/*
 * Two tests of the origin altar ritual, both driven by a tick helper that advances game time, runs
 * the altar's block ticker and ticks one rune. In the first, a rune waits while the altar sleeps,
 * then carries the player to slot 0's socket once the altar is awakened. It leaves the player at a
 * fixed point, turns the socket into a barrier, holds no chunk tickets and sends its payloads in
 * order. The client music then fades, and after the evolution time the altar stands at stage 1
 * holding rune 0. The second awakens the altar once, activates all five slots and checks stage 5,
 * the finale, the two drops and the final music payload.
 */
package com.garleria.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.garleria.ModSounds;
import com.garleria.TestGame;
import com.garleria.block.entity.ModBlockEntities;
import com.garleria.block.entity.OriginAltarBlockEntity;
import com.garleria.entities.OriginRuneEntity;
import com.garleria.item.ModItems;
import com.garleria.item.ModTools;
import com.garleria.network.OriginRitualMusicPayload;
import com.garleria.network.OriginTravelPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class OriginRitualTest {
    // Where the ritual island puts the altar over the origin; slot 0's socket lies 29 blocks north.
    private static final BlockPos ALTAR = new BlockPos(0, 445, 0);
    /**
     * slot 0's socket position.
     */
    private static final BlockPos SOCKET = new BlockPos(0, 442, -29);

    @Test
    void aRuneCarriesItsRiderToTheAwakenedAltarAndRaisesItsStage() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        level.setBlock(ALTAR, ModBlocks.ORIGIN_ALTAR.defaultBlockState(), 3);
        level.setBlock(SOCKET, ModBlocks.ORIGIN_RUNE_PEDESTAL.defaultBlockState(), 3);
        OriginAltarBlockEntity altar = (OriginAltarBlockEntity) level.getBlockEntity(ALTAR);
        // The rune starts about 111 blocks further north than the socket and lower, with the
        // player placed 1.5 blocks above it.
        OriginRuneEntity rune = new OriginRuneEntity(level, 0, 0.5, 420.4, -140.5);
        rune.setOrigin(0, 0);
        level.addFreshEntity(rune);
        player.setPos(0.5, 421.9, -140.5);
        Minecraft client = Minecraft.getInstance();
        // A client level is set so the ritual music can play on the client; it is cleared again
        // before the evolution ticks.
        client.level = new ClientLevel(Level.OVERWORLD);

        // A sleeping altar takes no rune.
        tick(level, rune);
        assertEquals(0, rune.getTravelState());

        ((OriginAltarBlock) ModBlocks.ORIGIN_ALTAR).useWithoutItem(level.getBlockState(ALTAR), level, ALTAR, player,
                new BlockHitResult(Vec3.atCenterOf(ALTAR), Direction.UP, ALTAR, false));
        assertTrue(altar.isAwakened());
        // The 2000-tick cap ends the loop if the rune never arrives, and the assertion that
        // follows then fails; at tick 150 the player must be riding the rune.
        for (int t = 0; t < 2000 && !rune.isInserted(); t++) {
            tick(level, rune);
            if (t == 150) {
                assertEquals(rune, player.getVehicle());
            }
        }

        assertTrue(rune.isInserted());
        assertNull(player.getVehicle());
        // The rider must be left within 1.0E-6 of (0.5, 443.2, -23.5).
        assertTrue(player.position().distanceTo(new Vec3(0.5, 443.2, -23.5)) < 1.0E-6);
        assertTrue(level.getBlockState(SOCKET).is(Blocks.BARRIER));
        assertTrue(level.getChunkSource().getTickets().isEmpty());
        // Only music and travel payloads are kept, and they must arrive in exactly this order:
        // rune start, travel 3605, end of flight, travel 0.
        assertEquals(List.of(new OriginRitualMusicPayload(OriginRitualMusicPayload.START_RUNE), new OriginTravelPayload(3605),
                new OriginRitualMusicPayload(OriginRitualMusicPayload.END_RUNE_FLIGHT), new OriginTravelPayload(0)),
                player.connection.getSentPayloads().stream()
                        .filter(p -> p instanceof OriginRitualMusicPayload || p instanceof OriginTravelPayload).toList());
        // On the client the ritual music started with the flight and fades out now that it ended.
        TickableSoundInstance music = (TickableSoundInstance) client.getSoundManager().played().getLast();
        assertEquals(ModSounds.MUSIC_ORIGIN_RITUAL, music.getSound());
        // Sixty ticks of fading must be enough to stop the music.
        for (int t = 0; t < 60; t++) {
            music.tick();
        }
        assertTrue(music.isStopped());
        client.level = null;
        // The evolution runs with no rune ticking and no client level.
        for (int t = 0; t < OriginAltarBlockEntity.EVOLUTION_DURATION; t++) {
            tick(level, null);
        }
        assertEquals(1, level.getBlockState(ALTAR).getValue(OriginAltarBlock.STAGE));
        assertTrue(altar.hasRune(0));
    }

    @Test
    void theFifthRuneBringsTheFinaleThatDropsTemplateAndDiscOnceAndEndsTheMusic() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        // The player stands 10 blocks from the altar on both x and z.
        player.setPos(10.0, 445.0, 10.0);
        level.setBlock(ALTAR, ModBlocks.ORIGIN_ALTAR.defaultBlockState(), 3);
        OriginAltarBlockEntity altar = (OriginAltarBlockEntity) level.getBlockEntity(ALTAR);
        // A second awaken returns false.
        assertTrue(altar.awaken(player));
        assertFalse(altar.awaken(player));

        // Each socketed rune activates its slot; the fifth comes 600 ticks into the soundtrack.
        for (int slot = 0; slot < 5; slot++) {
            // Each activation must succeed, and slots before the fifth get a full evolution time
            // of ticks before the next one.
            assertTrue(altar.activateRune(slot, null, slot == 4 ? 600 : 0));
            for (int t = 0; t < (slot == 4 ? 2000 : OriginAltarBlockEntity.EVOLUTION_DURATION); t++) {
                tick(level, null);
            }
        }

        assertEquals(5, level.getBlockState(ALTAR).getValue(OriginAltarBlock.STAGE));
        assertEquals(OriginAltarBlockEntity.FINALE_DURATION, altar.getFinaleTicks());
        // Only items within 8 blocks of the altar are counted; exactly two must drop, the template
        // first and then the disc.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(ALTAR).inflate(8.0), item -> true);
        assertEquals(2, drops.size());
        assertTrue(drops.get(0).getItem().is(ModItems.CELESTIAL_UPGRADE_SMITHING_TEMPLATE));
        assertTrue(drops.get(1).getItem().is(ModTools.MUSIC_DISC_ORIGIN));
        assertEquals(new OriginRitualMusicPayload(OriginRitualMusicPayload.END_RITUAL), player.connection.getSentPayloads().getLast());
    }

    // One server tick of the altar (as its block ticker) and of the rune, if any.
    private static void tick(ServerLevel level, OriginRuneEntity rune) {
        // Game time goes up before the ticker runs, so each call sees a new time.
        level.setGameTime(level.getGameTime() + 1);
        BlockState state = level.getBlockState(ALTAR);
        ((OriginAltarBlock) ModBlocks.ORIGIN_ALTAR).getTicker(level, state, ModBlockEntities.ORIGIN_ALTAR)
                .tick(level, ALTAR, state, (OriginAltarBlockEntity) level.getBlockEntity(ALTAR));
        if (rune != null) {
            rune.tick();
        }
    }
}
