/*
 * Shows each world's stored Chroma version in the world selection list and guards joining it. The
 * constructor appends a short version label to the entry's info text and hands it to
 * ChromaWorldVersionScroll with the row's remaining width. Joining an incompatible world opens a
 * confirmation instead; accepting makes a backup, then calls joinWorld again, which passes because
 * the world id is now in the shared confirmed set.
 */
package com.garleria.mixin;

import com.garleria.Chroma;
import com.garleria.client.ChromaWorldVersionScroll;
import com.garleria.world.ChromaWorldVersion;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.LevelSummary;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WorldSelectionList.WorldListEntry.class)
public abstract class WorldListEntryChromaVersionMixin {
    /**
     * Static and in memory, so a confirmation lasts for the client session and covers every entry
     * with that world id; nothing here clears it.
     */
    @Unique
    private static final Set<String> chroma$confirmedWorlds = new HashSet<>();

    @Shadow
    @Final
    private Minecraft minecraft;

    @Shadow
    @Final
    private WorldSelectionList list;

    @Shadow
    @Final
    private Screen screen;

    @Shadow
    @Final
    private LevelSummary summary;

    @Shadow
    @Final
    private StringWidget infoText;

    /**
     * The body is a placeholder; Mixin links calls to the target class's own getTextX.
     */
    @Shadow
    private int getTextX() {
        throw new AssertionError();
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void chroma$showWorldVersion(
            WorldSelectionList outer,
            WorldSelectionList list,
            LevelSummary levelSummary,
            CallbackInfo ci
    ) {
        Optional<ChromaWorldVersion.WorldVersion> version = this.chroma$readVersion();
        // A missing version and a value that does not normalize both show as '?'.
        String shortVersion = version.flatMap(value -> ChromaWorldVersion.normalized(value.lastOpenedWith()))
                .orElse("?");
        Component message = Component.empty()
                .append(infoText.getMessage())
                .append(Component.translatable(
                        "selectWorld.chroma.version_compact",
                        shortVersion
                ).withStyle(Style.EMPTY.withColor(0xFF808080)));
        // This is the room left for the label: row width minus the text start, less a 2-pixel
        // margin.
        int width = this.list.getRowWidth() - this.getTextX() - 2;
        ChromaWorldVersionScroll.register(this.infoText, message, width, this.minecraft.font);
    }

    @Inject(method = "joinWorld", at = @At("HEAD"), cancellable = true)
    private void chroma$warnBeforeIncompatibleWorldgen(CallbackInfo ci) {
        String worldId = this.summary.getLevelId();
        Optional<ChromaWorldVersion.WorldVersion> version = this.chroma$readVersion();
        // Vanilla joining continues when the world was already confirmed this session or its
        // version is compatible.
        if (chroma$confirmedWorlds.contains(worldId) || ChromaWorldVersion.isCompatible(version)) {
            return;
        }
        String openedWith = version
                .flatMap(value -> ChromaWorldVersion.normalized(value.lastOpenedWith()))
                .orElse(Component.translatable("selectWorld.chroma.version_unknown_short").getString());
        this.minecraft.setScreenAndShow(new ConfirmScreen(
                confirmed -> {
                    if (!confirmed) {
                        this.list.returnToScreen();
                        return;
                    }
                    this.chroma$backupAndJoin(worldId);
                },
                Component.translatable("selectWorld.chroma.warning.title"),
                Component.translatable(
                        "selectWorld.chroma.warning.message",
                        openedWith,
                        ChromaWorldVersion.MINIMUM_COMPATIBLE
                ),
                Component.translatable("selectWorld.chroma.warning.backup_and_join"),
                Component.translatable("gui.cancel")
        ));
        // Cancelling stops vanilla from opening the world while the confirmation is shown.
        ci.cancel();
    }

    @Unique
    private void chroma$backupAndJoin(String worldId) {
        LevelStorageSource.LevelStorageAccess access;
        try {
            // If the world cannot be opened, no backup is possible, so the join is dropped and the
            // list is shown again.
            access = this.minecraft.getLevelSource().createAccess(worldId);
        } catch (Exception exception) {
            Chroma.LOGGER.error("Could not open world '{}' for the required backup", worldId, exception);
            this.list.returnToScreen();
            return;
        }
        // Passing true forces a backup. The access is closed before acting on the result, and the
        // callback runs on the client thread because Minecraft is the executor.
        EditWorldScreen.conditionallyMakeBackupAndShowToast(true, access).thenAcceptAsync(created -> {
            access.safeClose();
            if (created) {
                // Recording the id first makes the re-entered joinWorld skip the warning instead
                // of looping.
                chroma$confirmedWorlds.add(worldId);
                ((WorldSelectionList.WorldListEntry) (Object) this).joinWorld();
            } else {
                this.list.returnToScreen();
            }
        }, this.minecraft);
    }

    @Unique
    private Optional<ChromaWorldVersion.WorldVersion> chroma$readVersion() {
        // Reads the world folder on every call, so joining sees the current file rather than the
        // one read when the entry was built.
        Path worldFolder = this.minecraft.getLevelSource().getLevelPath(this.summary.getLevelId());
        return ChromaWorldVersion.read(worldFolder);
    }
}
