// Stand-in for the host: a block in one of its states.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        super(block, values, definition);
    }

    public Block getBlock() {
        return owner;
    }

    public Holder<Block> typeHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner);
    }

    public boolean is(Block other) {
        return owner == other;
    }

    // In a tag only when a run bound the block to it (no tag data is loaded).
    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, owner);
    }

    public boolean isAir() {
        return owner == Blocks.AIR;
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean isSolid() {
        // Any non-air block with collision counts as solid here, while Minecraft judges solidity
        // from the size of the collision shape.
        return !isAir() && owner.properties().hasCollision;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public FluidState getFluidState() {
        if (owner == Blocks.WATER) {
            return Fluids.WATER.defaultFluidState();
        }
        if (owner == Blocks.LAVA) {
            return Fluids.LAVA.defaultFluidState();
        }
        return Fluids.EMPTY.defaultFluidState();
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        List<AABB> boxes = getCollisionShape(level, pos).toAabbs();
        return boxes.size() == 1 && boxes.get(0).equals(new AABB(0, 0, 0, 1, 1, 1));
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // A face is sturdy only when the collision shape is one full-cube box, whereas Minecraft
        // compares just the asked face with a full face.
        return isCollisionShapeFullBlock(level, pos);
    }
}
