/*
 * Checks the mod animals' natural spawn rules and the breeding of its wolves. spawns looks up the
 * placement check registered for a type at one position, with CHUNK_GENERATION as the reason and a
 * RandomSource seeded with 1, so any random part of a rule gives the same answer on every run.
 */
package com.garleria.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class WildlifeTest {

    static boolean spawns(ServerLevel level, EntityType<?> type, BlockPos pos) {
        return SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.CHUNK_GENERATION, pos, RandomSource.create(1));
    }

    @Test
    void landAnimalsRefuseWaterTroutNeedItAndTheToadKeepsToTheSkyHeights() {
        ServerLevel level = TestGame.overworld();
        BlockPos dry = new BlockPos(0, 64, 0);
        BlockPos wet = new BlockPos(10, 64, 0);
        // Flag 3 is the usual setBlock flags: it notifies neighbours and sends the change to
        // clients.
        level.setBlock(wet, Blocks.WATER.defaultBlockState(), 3);

        // Each of these land and air animals must accept the dry position at y 64 and refuse the
        // water block ten blocks along X.
        for (EntityType<?> type : List.of(ModEntities.FOREST_OSTRICH, ModEntities.LIZARD, ModEntities.MARAUDO_WOLF,
                ModEntities.ISLANDER_HAWK, ModEntities.GOLDEN_SPARROW, ModEntities.RAINBOW_PIGEON, ModEntities.SKY_BISON)) {
            assertTrue(spawns(level, type, dry), type + " on dry ground");
            assertFalse(spawns(level, type, wet), type + " in water");
        }
        // Trout are accepted two blocks above the water block and refused on dry ground at y 64.
        // The toad is refused at y 64 as well.
        assertTrue(spawns(level, ModEntities.TROUT, wet.above(2)));
        assertFalse(spawns(level, ModEntities.TROUT, dry));
        assertFalse(spawns(level, ModEntities.HOT_FOOTED_TOAD, dry), "too low for the toad");
    }

    @Test
    void fedWolvesBreedAYoungWolf() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        // Two wolves are created in the level, and the player then feeds each one a stack of two
        // mutton.
        MaraudoWolf a = ModEntities.MARAUDO_WOLF.create(level);
        MaraudoWolf b = ModEntities.MARAUDO_WOLF.create(level);
        level.addFreshEntity(a);
        level.addFreshEntity(b);
        for (MaraudoWolf wolf : List.of(a, b)) {
            ItemStack mutton = new ItemStack(Items.MUTTON, 2);
            CapsulePetTest.interact(player, wolf, mutton);
            // Feeding takes exactly one mutton from the stack, and after both wolves are fed, a
            // can mate with b.
            assertEquals(1, mutton.getCount());
        }
        assertTrue(a.canMate(b));

        // spawnChildFromBreeding is called directly rather than waiting on breeding AI. Babies are
        // then searched for in a's bounding box grown by 4 blocks, and exactly one must be found.
        a.spawnChildFromBreeding(level, b);
        List<MaraudoWolf> young = level.getEntitiesOfClass(MaraudoWolf.class, a.getBoundingBox().inflate(4), MaraudoWolf::isBaby);
        assertEquals(1, young.size());
    }
}
