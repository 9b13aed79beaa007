/*
 * Runs the corrupted CPU boss through one fight. It is spawned and finalized the way a triggered
 * spawn is, and its first tick must put it in phase 1 and play the phase-1 track. Health is then
 * cut to start an immune downtime, and the boss is ticked until it reaches phase 2. A save and
 * load round trip finally checks that phase 2 resumes and that the reloaded boss takes damage
 * straight away.
 */
package com.garleria.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.ModSounds;
import com.garleria.TestGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.junit.jupiter.api.Test;

class CorruptedCpuTest {

    // Spawned the way HeavyCoreCorruptedCPUMixin does once the heavy core tops the obsidian pillar.
    @Test
    void theBossPlaysItsPhaseTrackAndMovesToPhaseTwoAfterAnImmuneDowntime() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        BlockPos bodyTop = player.blockPosition().offset(6, 1, 0);
        CorruptedCPUEntity cpu = ModEntities.CorruptedCPU.create(level, EntitySpawnReason.TRIGGERED);
        // Centers the boss on the block's x and z and lifts it 0.05 above the block's y before it
        // is finalized and added.
        cpu.snapTo(bodyTop.getX() + 0.5, bodyTop.getY() + 0.05, bodyTop.getZ() + 0.5, 0.0f, 0.0f);
        cpu.finalizeSpawn(level, level.getCurrentDifficultyAt(bodyTop), EntitySpawnReason.TRIGGERED, null);
        level.addFreshEntity(cpu);

        cpu.tick();
        assertEquals(1, cpu.getPhase());
        assertTrue(level.getPlayedSounds().contains(ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_1));

        // This is just under 80% of max health, and the tick that follows is expected to open the
        // downtime that the next three assertions check.
        cpu.setHealth(cpu.getMaxHealth() * 0.79f);
        cpu.tick();
        float before = cpu.getHealth();
        assertFalse(cpu.hurtServer(level, level.damageSources().playerAttack(player), 10f), "immune in downtime");
        assertEquals(before, cpu.getHealth());
        assertEquals(1, cpu.getPhase(), "the phase changes only when the downtime ends");

        // The 800-tick cap means a downtime that never ends fails the phase-2 assertion instead of
        // looping forever.
        for (int i = 0; i < 800 && cpu.getPhase() == 1; i++) cpu.tick();
        assertEquals(2, cpu.getPhase());
        assertTrue(level.getPlayedSounds().contains(ModSounds.ENTITY_CORRUPTED_BOSS_PHASE_2));

        // A reload mid-fight resumes phase 2 without a second downtime.
        ValueOutput saved = new ValueOutput();
        // Only the additional save data goes across, and it is loaded into a newly constructed
        // entity that was never finalized, so phase 2 must come from that data alone.
        cpu.addAdditionalSaveData(saved);
        CorruptedCPUEntity reloaded = new CorruptedCPUEntity(ModEntities.CorruptedCPU, level);
        reloaded.load(new ValueInput(saved.values()));
        level.addFreshEntity(reloaded);
        reloaded.tick();
        assertEquals(2, reloaded.getPhase());
        assertTrue(reloaded.hurtServer(level, level.damageSources().playerAttack(player), 10f), "no downtime after a reload");
    }
}
