/*
 * Places a monolith block at a fixed high position and configures its encounter. It spawns two
 * guardians tagged for this site and one tagged for the block east of it, then drives the block
 * entity through the block's own ticker. While a tagged guardian lives, the site must stay
 * uncompleted at stage 0. Once both are dead it must complete with stage 1.
 */
package com.garleria.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import com.garleria.block.entity.ModBlockEntities;
import com.garleria.block.entity.MonolithBlockEntity;
import com.garleria.entities.ModEntities;
import com.garleria.entities.OddRock;
import com.garleria.entities.Stinger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class MonolithTest {
    private static final BlockPos CORE = new BlockPos(40, 420, 40);

    @Test
    void theMonolithCompletesOnceItsTaggedGuardiansAreDead() {
        ServerLevel level = TestGame.overworld();
        level.setBlock(CORE, ModBlocks.MONOLITH.defaultBlockState(), 3);
        MonolithBlockEntity monolith = (MonolithBlockEntity) level.getBlockEntity(CORE);
        monolith.configureEncounter(1, 2);
        OddRock rock = guardian(level, new OddRock(ModEntities.ODD_ROCK, level), true);
        Stinger stinger = guardian(level, new Stinger(ModEntities.STINGER, level), true);
        // A guardian of another site does not hold this one open.
        guardian(level, new Stinger(ModEntities.STINGER, level), false);

        // 120 ticks pass before the first kill, then 20 ticks; the site must still be open with
        // one tagged guardian alive.
        tick(level, 120);
        rock.kill(level);
        tick(level, 20);
        assertFalse(monolith.isCompleted());
        assertEquals(0, level.getBlockState(CORE).getValue(MonolithBlock.STAGE));

        // After the second tagged guardian dies, 10 ticks are enough for the site to complete,
        // though the other site's guardian lives on.
        stinger.kill(level);
        tick(level, 10);
        assertTrue(monolith.isCompleted());
        assertEquals(1, level.getBlockState(CORE).getValue(MonolithBlock.STAGE));
    }

    private static <T extends Entity> T guardian(ServerLevel level, T entity, boolean ofThisSite) {
        // Every guardian stands at the same spot, 6.5 blocks along x from the core, so only its
        // tag tells the sites apart.
        entity.setPos(CORE.getX() + 6.5, CORE.getY(), CORE.getZ() + 0.5);
        // The off-site guardian carries the tag of CORE.east(), the block one step along x.
        entity.addTag(MonolithBlockEntity.encounterTag(ofThisSite ? CORE : CORE.east()));
        level.addFreshEntity(entity);
        return entity;
    }

    private static void tick(ServerLevel level, int ticks) {
        for (int t = 0; t < ticks; t++) {
            // The state and block entity are read again on each tick because the ticker can change
            // STAGE.
            BlockState state = level.getBlockState(CORE);
            ((MonolithBlock) ModBlocks.MONOLITH).getTicker(level, state, ModBlockEntities.MONOLITH)
                    .tick(level, CORE, state, (MonolithBlockEntity) level.getBlockEntity(CORE));
        }
    }
}
