// Stand-in for the host: the list of saved worlds on the world selection screen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

public class WorldSelectionList {
    private final Screen screen;
    private final Minecraft minecraft;

    public WorldSelectionList(Screen screen, Minecraft minecraft) {
        this.screen = screen;
        this.minecraft = minecraft;
    }

    // Rows have one fixed width here.
    public int getRowWidth() {
        return 220;
    }

    // Shows the world selection screen again.
    public void returnToScreen() {
        minecraft.setScreenAndShow(screen);
    }

    // One saved world's row: its name line and the join action.
    public final class WorldListEntry {
        private final Minecraft minecraft;
        private final WorldSelectionList list;
        private final Screen screen;
        private final LevelSummary summary;
        private final StringWidget infoText;

        public WorldListEntry(WorldSelectionList list, LevelSummary summary) {
            this.list = list;
            this.minecraft = list.minecraft;
            this.screen = list.screen;
            this.summary = summary;
            this.infoText = new StringWidget(Component.literal(summary.getLevelId()), minecraft.font);
        }

        // The row has no icon here, so its text starts at the left edge.
        private int getTextX() {
            return 0;
        }

        // No world is loaded here.
        public void joinWorld() {
        }
    }
}
