// Stand-in for the host: takes pictures of what a frame buffer shows.
package net.minecraft.client;

import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    // Nothing is drawn here, so there is no picture to take: the callback is never called.
    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
    }
}
