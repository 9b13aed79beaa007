// Stand-in for the host: the game client, one per process.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.LevelStorageSource;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();

    // The local player and its level: null until a test or the start puts the client in a world.
    public LocalPlayer player;
    public ClientLevel level;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options = new Options();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    /**
     * The partial tick is always zero here, while Minecraft's tracker moves between ticks each
     * frame.
     */
    private final DeltaTracker deltaTracker = DeltaTracker.ZERO;
    private final TextureManager textureManager = new TextureManager();
    /**
     * Window and render target keep a fixed size here, unlike Minecraft's, which follow the real
     * window.
     */
    private final Window window = new Window(Gui.WIDTH, Gui.HEIGHT);
    private final RenderTarget mainRenderTarget = new RenderTarget(Gui.WIDTH, Gui.HEIGHT);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    // The saved worlds, in the folder "saves" under the working directory.
    private final LevelStorageSource levelSource = new LevelStorageSource(Path.of("saves"));

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    // There is no separate render thread: the task runs at once.
    @Override
    public void execute(Runnable task) {
        task.run();
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public ResourceManager getResourceManager() {
        // A fixed empty resource manager, unlike Minecraft's, which holds the loaded resource
        // packs.
        return ResourceManager.EMPTY;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public LevelStorageSource getLevelSource() {
        return levelSource;
    }

    public void setScreenAndShow(Screen screen) {
        gui.setScreen(screen);
    }
}
