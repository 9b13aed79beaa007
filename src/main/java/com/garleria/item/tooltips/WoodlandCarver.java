package com.garleria.item.tooltips;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Relic woodland carver: breaking one log fells the whole tree. The tree's logs are queued and the
 * server tick handler breaks a few of them each tick, so a large tree comes down as a visible
 * cascade instead of one lag spike.
 */
public class WoodlandCarver extends Item {
    /**
     * Caps one felling, so a log cabin or a giant jungle tree cannot queue thousands of blocks.
     */
    private static final int MAX_LOGS = 256;
    /**
     * At 4 logs per tick, a full 256-log felling takes 64 ticks, a little over three seconds.
     */
    private static final int LOGS_PER_TICK = 4;

    /**
     * Running fellings of every level; only the server thread touches it (mining and ticks).
     */
    private static final List<Felling> FELLINGS = new ArrayList<>();

    public WoodlandCarver(Properties settings) {
        super(settings);
    }

    /**
     * Must be called once at startup, or queued trees never come down.
     */
    public static void registerTickHandler() {
        // Finished fellings are removed through the iterator during the walk. This runs on the
        // server thread, the same thread where mineBlock adds entries.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Iterator<Felling> iterator = FELLINGS.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().tick()) {
                    iterator.remove();
                }
            }
        });
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level world, BlockState state, BlockPos pos, LivingEntity miner) {
        if (world instanceof ServerLevel serverLevel && state.is(BlockTags.LOGS)) {
            Deque<BlockPos> logs = collectTree(serverLevel, pos);
            if (!logs.isEmpty()) {
                // The broken log itself is never queued, only the logs around it. A lone log
                // therefore queues nothing.
                FELLINGS.add(new Felling(serverLevel, miner, stack, logs));
            }
        }
        // The cut log still gets the normal mining handling.
        return super.mineBlock(stack, world, state, pos, miner);
    }

    /**
     * Walks the logs touching the broken one, corners included, but never below it, so the tree
     * is felled from the cut upward and trees standing lower nearby are left alone. The queue is
     * in walk order, so the trunk falls before the crown.
     */
    private static Deque<BlockPos> collectTree(ServerLevel level, BlockPos origin) {
        Deque<BlockPos> logs = new ArrayDeque<>();
        Deque<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        open.add(origin);
        seen.add(origin);

        // The cap is checked once per polled block, and one step can add up to 17 logs. A queue at
        // 255 may therefore end at 272.
        while (!open.isEmpty() && logs.size() < MAX_LOGS) {
            BlockPos current = open.poll();
            // This covers 18 cells: the same layer and the one above. The current block is among
            // them but skipped, as it is already seen.
            for (int dy = 0; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos next = current.offset(dx, dy, dz);
                        // Non-log positions are marked as seen too, so no block state is read
                        // twice.
                        if (!seen.add(next) || !level.getBlockState(next).is(BlockTags.LOGS)) {
                            continue;
                        }
                        logs.add(next);
                        open.add(next);
                    }
                }
            }
        }
        return logs;
    }

    /**
     * One tree being felled: the level it stands in, who cut it, the carver that pays for it and
     * the logs still standing.
     */
    private static final class Felling {
        private final ServerLevel level;
        private final LivingEntity miner;
        private final ItemStack stack;
        private final Deque<BlockPos> logs;

        private Felling(ServerLevel level, LivingEntity miner, ItemStack stack, Deque<BlockPos> logs) {
            this.level = level;
            this.miner = miner;
            this.stack = stack;
            this.logs = logs;
        }

        /**
         * Returns true once the felling is over: every log is down, the carver broke or the miner
         * is gone.
         */
        private boolean tick() {
            for (int i = 0; i < LOGS_PER_TICK; i++) {
                // Checked before every log, so a carver that breaks mid-tick stops the rest of
                // that tick at once.
                if (this.logs.isEmpty() || this.stack.isEmpty() || !this.miner.isAlive()) {
                    return true;
                }

                BlockPos pos = this.logs.poll();
                // A log removed by someone else in the meantime costs nothing.
                if (!this.level.getBlockState(pos).is(BlockTags.LOGS)) {
                    continue;
                }

                // true drops the log as items, with the miner as the breaker.
                this.level.destroyBlock(pos, true, this.miner);
                // One durability per felled log; mineBlock runs for the main-hand item.
                this.stack.hurtAndBreak(1, this.miner, EquipmentSlot.MAINHAND);
            }
            // This also returns true when the last logs fell this tick, so the entry is dropped
            // now rather than next tick.
            return this.logs.isEmpty();
        }
    }
}
