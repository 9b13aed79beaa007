/*
 * Adds a float time and integer travel state and travel time to the base entity render state.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class OriginRuneRenderState extends EntityRenderState {
	public float time;
	public int travelState;
	public int travelTime;
}
