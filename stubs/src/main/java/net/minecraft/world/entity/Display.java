// Stand-in for the host: display entities that show an item or a block; they keep their settings.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    private Transformation transformation;
    private int transformationInterpolationDuration;
    private int posRotInterpolationDuration;
    private BillboardConstraints billboardConstraints = BillboardConstraints.FIXED;
    private int glowColorOverride = -1;
    private float viewRange = 1.0F;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * These setters only store the value; Minecraft writes display settings to synched entity data
     * sent to clients.
     */
    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void setTransformationInterpolationDuration(int ticks) {
        this.transformationInterpolationDuration = ticks;
    }

    public void setPosRotInterpolationDuration(int ticks) {
        this.posRotInterpolationDuration = ticks;
    }

    public void setBillboardConstraints(BillboardConstraints constraints) {
        this.billboardConstraints = constraints;
    }

    public void setGlowColorOverride(int color) {
        this.glowColorOverride = color;
    }

    public void setViewRange(float range) {
        this.viewRange = range;
    }

    public enum BillboardConstraints {
        FIXED,
        VERTICAL,
        HORIZONTAL,
        CENTER
    }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;
        /**
         * Null until set, where Minecraft starts an item display at NONE.
         */
        private ItemDisplayContext itemTransform;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void setItemStack(ItemStack itemStack) {
            this.itemStack = itemStack;
        }

        public void setItemTransform(ItemDisplayContext itemTransform) {
            this.itemTransform = itemTransform;
        }
    }

    public static class BlockDisplay extends Display {
        /**
         * Null until set; Minecraft starts a block display as air.
         */
        private BlockState blockState;

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void setBlockState(BlockState blockState) {
            this.blockState = blockState;
        }
    }
}
