/*
 * Renders the spell tower mob with its baked model and fixed texture, enlarged by 1.2, and adds a
 * layer that shows a potion while the tower is charged. Each frame extractRenderState copies the
 * entity's animation, charge and spell mode into a SpellTowerRenderState and resolves the potion
 * item for the current mode. ChargedPotionLayer then reads that state and submits the item above
 * the model origin. The layer relies on extraction having filled or cleared spellPotion first.
 */
package com.garleria.models;

import com.garleria.client.ChromaItemRenderSubmitter;
import com.garleria.entities.SpellTower;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

public class SpellTowerRenderer
        extends MobRenderer<SpellTower, SpellTowerRenderState, SpellTowerModel> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "chroma", "textures/entity/spell_tower.png");

    public SpellTowerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SpellTowerModel(ctx.bakeLayer(SpellTowerModel.LAYER)), 0.4f);
        // The layer reads only the render state this renderer fills in extractRenderState.
        this.addLayer(new ChargedPotionLayer(this));
    }

    @Override
    public Identifier getTextureLocation(SpellTowerRenderState state) {
        return TEXTURE;
    }

    @Override
    public SpellTowerRenderState createRenderState() {
        return new SpellTowerRenderState();
    }

    @Override
    public void extractRenderState(SpellTower entity, SpellTowerRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.anim          = entity.getAnimState();
        // animTime also feeds the elapsed-seconds value below. At animTime 9 with tickDelta 0.5 it
        // gives (0 + 0.5) / 20 = 0.025 s, and at animTime 0 it gives 9.5 / 20 = 0.475 s.
        state.animTime      = entity.getAnimTime();
        // animTime counts down during the throw — turn it into elapsed seconds, smoothed by tickDelta
        state.animElapsedSeconds = state.anim == SpellTower.Anim.THROW
                ? (9 - entity.getAnimTime() + tickDelta) / 20.0f
                : 0f;
        state.charged       = entity.isCharged();
        state.spellMode     = entity.getSpellMode();
        // build the potion render state only while charged
        state.spellPotion.clear();
        // spellPotion is cleared just above, so once charging ends the reused state holds no stale
        // item. The layer also checks isEmpty before drawing.
        if (state.charged) {
            this.itemModelResolver.updateForNonLiving(
                    state.spellPotion,
                    SpellTower.createSpellPotion(state.spellMode),
                    ItemDisplayContext.GROUND,
                    entity);
        }
        state.age           = entity.tickCount;
        state.tickDelta     = tickDelta;
    }

    @Override
    protected void scale(SpellTowerRenderState state, PoseStack matrices) {
        // Multiplies the pose by 1.2 before the base scale step, which enlarges the whole model
        // and its layers.
        float s = 1.2f;
        matrices.scale(s, s, s);
        super.scale(state, matrices);
    }

    private static final class ChargedPotionLayer extends RenderLayer<SpellTowerRenderState, SpellTowerModel> {
        ChargedPotionLayer(RenderLayerParent<SpellTowerRenderState, SpellTowerModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, SpellTowerRenderState state, float yRot, float xRot) {
            if (!state.charged || state.spellPotion.isEmpty()) return;

            matrices.pushPose();
            // move the item into place, then flip it upright against model space
            matrices.translate(0.0f, 0.58f, 0.0f);
            matrices.mulPose(Axis.XP.rotationDegrees(180.0f));
            // The potion is shrunk to 72% after the move, so the 0.58 offset itself is not scaled.
            matrices.scale(0.72f, 0.72f, 0.72f);
            ChromaItemRenderSubmitter.submitUntinted(state.spellPotion, matrices, submitNodeCollector, light);
            // Popping restores the pose so that later layers are not shifted or flipped.
            matrices.popPose();
        }
    }
}
