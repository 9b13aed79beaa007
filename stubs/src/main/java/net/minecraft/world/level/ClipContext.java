// Stand-in for the host: the description of a ray cast through blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    // Walks the ray in steps of 0.05 and hits the first non-air block (whole blocks, no shapes) where
    // it crosses the face it entered through (a ray starting inside a block hits it where it
    // starts); a ray that hits nothing ends at the target.
    BlockHitResult walk(BlockGetter level) {
        double length = from.distanceTo(to);
        BlockPos last = null;
        for (double d = 0.0; d < length + 0.05; d += 0.05) {
            BlockPos pos = BlockPos.containing(length == 0.0 ? from : from.lerp(to, Math.min(1.0, d / length)));
            if (!pos.equals(last) && !level.getBlockState(pos).isAir()) {
                if (last == null) {
                    return new BlockHitResult(from, Direction.UP, pos, true);
                }
                Direction face = last.getX() != pos.getX() ? (last.getX() > pos.getX() ? Direction.EAST : Direction.WEST)
                        : last.getY() != pos.getY() ? (last.getY() > pos.getY() ? Direction.UP : Direction.DOWN)
                        : last.getZ() > pos.getZ() ? Direction.SOUTH : Direction.NORTH;
                double t = switch (face.getAxis()) {
                    case X -> (pos.getX() + Math.max(0, face.getStepX()) - from.x) / (to.x - from.x);
                    case Y -> (pos.getY() + Math.max(0, face.getStepY()) - from.y) / (to.y - from.y);
                    case Z -> (pos.getZ() + Math.max(0, face.getStepZ()) - from.z) / (to.z - from.z);
                };
                return new BlockHitResult(from.lerp(to, t), face, pos, false);
            }
            last = pos;
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    public enum Block {
        COLLIDER
    }

    public enum Fluid {
        NONE
    }
}
