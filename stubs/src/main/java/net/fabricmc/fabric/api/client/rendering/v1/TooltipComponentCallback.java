// Stand-in for Fabric API: turns a tooltip's data into the component the client draws.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

@FunctionalInterface
public interface TooltipComponentCallback {
    // The first listener that returns a component wins.
    Event<TooltipComponentCallback> EVENT = EventFactory.createArrayBacked(TooltipComponentCallback.class, listeners -> data -> {
        for (TooltipComponentCallback listener : listeners) {
            ClientTooltipComponent component = listener.getComponent(data);
            if (component != null) {
                return component;
            }
        }
        return null;
    });

    ClientTooltipComponent getComponent(TooltipComponent data);
}
