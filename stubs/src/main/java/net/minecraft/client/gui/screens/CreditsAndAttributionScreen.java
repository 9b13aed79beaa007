// Stand-in for the host: the menu page that leads to the credits and the attributions.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class CreditsAndAttributionScreen extends Screen {
    public CreditsAndAttributionScreen() {
        super(Component.empty());
    }

    /**
     * Adds no buttons, unlike the game's page.
     */
    @Override
    protected void init() {
    }
}
