/*
 * Makes primed TNT render as the mod's chromatic ore block instead of the block the base renderer
 * picks. Each frame the base class fills a TntRenderState, and then a reflective write replaces
 * its blockState field. The Field handle is looked up once, when the class loads, and reused for
 * every write.
 */
package com.garleria;

import com.garleria.block.ModBlocks;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.entity.state.TntRenderState;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.state.BlockState;

public class BoomEntityRenderer extends TntRenderer {
    /**
     * Resolved during class initialization, so a missing field makes the first use of this
     * renderer fail instead of failing on every frame.
     */
    private static final Field BLOCK_STATE_FIELD = findBlockStateField();

    public BoomEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5f;
    }

    @Override
    public void extractRenderState(PrimedTnt entity, TntRenderState renderState, float tickDelta) {
        super.extractRenderState(entity, renderState, tickDelta);
        // Has to come after super, because super fills blockState and would overwrite the value
        // set here.
        setBlockState(renderState, ModBlocks.CHROMATIC_ORE.defaultBlockState());
    }

    private static Field findBlockStateField() {
        try {
            Field field = TntRenderState.class.getDeclaredField("blockState");
            // Lifts access checks so that the set call below works whatever visibility the field
            // is declared with.
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException exception) {
            throw new RuntimeException("Could not find TntRenderState.blockState", exception);
        }
    }

    private static void setBlockState(TntRenderState renderState, BlockState state) {
        try {
            BLOCK_STATE_FIELD.set(renderState, state);
        } catch (IllegalAccessException exception) {
            throw new RuntimeException("Could not set TntRenderState.blockState", exception);
        }
    }
}
