/*
 * Skips vanilla's backup prompt when opening a world that is not customized, running the proceed
 * callback directly; customized worlds still get the prompt.
 */
package com.garleria.mixin;

import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WorldOpenFlows.class)
public abstract class WorldOpenFlowsExperimentalWarningMixin {
    @Inject(method = "askForBackup", at = @At("HEAD"), cancellable = true)
    private void chroma$skipExperimentalBackupWarning(
            LevelStorageSource.LevelStorageAccess levelSource,
            boolean customizedWorld,
            Runnable onProceed,
            Runnable onCancel,
            CallbackInfo ci
    ) {
        if (!customizedWorld) {
            // onProceed runs before the cancel, so opening continues as if the user had chosen to
            // proceed.
            onProceed.run();
            ci.cancel();
        }
    }
}
