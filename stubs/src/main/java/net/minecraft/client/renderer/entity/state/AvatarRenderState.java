// Stand-in for the host: the render state of a player-shaped entity.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends LivingEntityRenderState {
}
