// Stand-in for the host: the screen that edits a saved world (rename, back up).
package net.minecraft.client.gui.screens.worldselection;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.storage.LevelStorageSource;

public class EditWorldScreen {
    // No files are copied here, so no backup is ever made.
    public static CompletableFuture<Boolean> conditionallyMakeBackupAndShowToast(boolean makeBackup,
            LevelStorageSource.LevelStorageAccess access) {
        return CompletableFuture.completedFuture(false);
    }
}
