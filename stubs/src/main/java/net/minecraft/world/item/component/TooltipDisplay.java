// Stand-in for the host: which tooltip parts of a stack are shown.
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);

    private final boolean hideTooltip;

    public TooltipDisplay(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }
}
