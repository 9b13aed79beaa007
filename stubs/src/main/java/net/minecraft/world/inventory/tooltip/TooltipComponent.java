// Stand-in for the host: extra tooltip content an item shows beside its text.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
