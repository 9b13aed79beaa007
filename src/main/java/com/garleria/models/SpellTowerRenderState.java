package com.garleria.models;

import com.garleria.entities.SpellTower;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

/**
 * Plain per-frame snapshot of a SpellTower; defaults describe an idle, uncharged tower in SUPPORT
 * mode.
 */
public class SpellTowerRenderState extends LivingEntityRenderState {
    public SpellTower.Anim anim        = SpellTower.Anim.NONE;
    public int             animTime    = 0;
    // seconds since the throw started — 0 when no throw is playing
    public float           animElapsedSeconds = 0f;
    public boolean         charged     = false;
    public SpellTower.SpellMode spellMode = SpellTower.SpellMode.SUPPORT;
    // the potion the layer renders while charged
    public final ItemStackRenderState spellPotion = new ItemStackRenderState();
    public int             age         = 0;
    public float           tickDelta   = 0f;
}
