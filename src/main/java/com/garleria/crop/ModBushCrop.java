/*
 * Defines a berry-bush crop block that keeps the vanilla sweet berry bush's shape and growth steps
 * but ticks far less often, and drops a mod item instead of berries when used by hand. Picking
 * needs age 2 or higher, gives one item at age 2 and two or three at age 3, and resets the bush to
 * age 1 on the server.
 */
package com.garleria.crop;

import com.garleria.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ModBushCrop extends SweetBerryBushBlock {

    public ModBushCrop(BlockBehaviour.Properties settings){
        super(settings);
    }

    /**
     * MODEL makes the block draw through its block model rather than being invisible or drawn by a
     * block entity renderer.
     */
    public RenderShape getRenderShape(BlockState state){

        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context){

        return super.getShape(state, world, pos, context);
    }

    /**
     * Returning false means no face of this block is culled because of the neighbouring block
     * state.
     */
    public boolean skipRendering(BlockState state, BlockState stateFrom, Direction direction){

        return false;
    }

    /**
     * A brightness of 1.0 keeps the block from being darkened by ambient-occlusion shading from
     * its neighbours.
     */
    public float getShadeBrightness(BlockState state, BlockGetter world, BlockPos pos){

        return 1.0F;
    }

    public boolean isCollisionShapeFullBlock(BlockState state, BlockGetter world, BlockPos pos){

        return false;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random){

        // Grows at a tenth of the normal berry bush rate
        if(random.nextInt(10) == 0){
            super.randomTick(state, world, pos, random);
        }
    }

    /**
     * Runs when the block is used with an empty hand; ages 0 and 1 return PASS, so the interaction
     * goes on to other handlers.
     */
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit){

        int age = state.getValue(AGE);

        if(age < 2){
            return InteractionResult.PASS;
        }

        RandomSource random = world.getRandom();

        // Age 3 gives 2 + nextInt(2), so 2 or 3 items; age 2 gives exactly 1.
        int dropCount = (age == 3) ? (2 + random.nextInt(2)) : 1;

        ItemStack drop = new ItemStack(ModItems.CHROMATIC_UPGRADE_SMITHING_TEMPLATE, dropCount);

        // Drops, sound and the state change happen only on the server, while both sides return
        // SUCCESS so the client treats the use as handled.
        if(!world.isClientSide()){
            NonNullList<ItemStack> drops = NonNullList.create();

            drops.add(drop);

            Containers.dropContents(world, pos, drops);

            // The pitch is spread between 0.8 and 1.2.
            world.playSound(
                null,
                pos,
                SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES,
                SoundSource.BLOCKS,
                1.0F,
                0.8F + random.nextFloat() * 0.4F
            );

            // Flag 2 sends the new state to clients; going back to age 1 makes the bush regrow
            // before it can be picked again.
            world.setBlock(
                pos,
                state.setValue(AGE, 1),
                2
            );
        }

        return InteractionResult.SUCCESS;
    }
}
