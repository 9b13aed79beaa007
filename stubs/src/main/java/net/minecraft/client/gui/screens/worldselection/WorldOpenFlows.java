// Stand-in for the host: the steps that open a saved world from the world list.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.world.level.storage.LevelStorageSource;

public class WorldOpenFlows {
    // No prompt is shown here, so neither answer comes.
    private void askForBackup(LevelStorageSource.LevelStorageAccess levelSource, boolean customizedWorld, Runnable onProceed,
            Runnable onCancel) {
    }
}
