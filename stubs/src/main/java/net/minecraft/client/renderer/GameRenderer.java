// Stand-in for the host: draws each frame of the world; here it draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    private final Minecraft minecraft;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // The item pop-up (as when a totem is used) is not shown here.
    public void displayItemActivation(ItemStack stack) {
    }
}
