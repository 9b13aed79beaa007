// Stand-in for the host: the in-game overlay (health, food, hotbar); here it draws nothing.
package net.minecraft.client.gui;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * The food sprites, random source and tick count are set up, but nothing here reads them, since no
 * part of the HUD is drawn.
 */
public class Hud {
    private static final Identifier FOOD_EMPTY_HUNGER_SPRITE = Identifier.withDefaultNamespace("hud/food_empty_hunger");
    private static final Identifier FOOD_HALF_HUNGER_SPRITE = Identifier.withDefaultNamespace("hud/food_half_hunger");
    private static final Identifier FOOD_FULL_HUNGER_SPRITE = Identifier.withDefaultNamespace("hud/food_full_hunger");
    private static final Identifier FOOD_EMPTY_SPRITE = Identifier.withDefaultNamespace("hud/food_empty");
    private static final Identifier FOOD_HALF_SPRITE = Identifier.withDefaultNamespace("hud/food_half");
    private static final Identifier FOOD_FULL_SPRITE = Identifier.withDefaultNamespace("hud/food_full");

    private final RandomSource random = RandomSource.create();
    private int tickCount;

    // The food bar is not drawn here.
    private void extractFood(GuiGraphicsExtractor graphics, Player player, int y, int right) {
    }
}
