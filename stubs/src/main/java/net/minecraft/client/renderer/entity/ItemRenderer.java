// Stand-in for the host: draws item stacks; nothing is drawn here.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
