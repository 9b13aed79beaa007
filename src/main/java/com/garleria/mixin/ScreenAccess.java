/*
 * Mixin interface that Screen implements at runtime, so code can cast any Screen to ScreenAccess
 * and call these methods.
 */
package com.garleria.mixin;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes Screen's size and widget registration to other code.
 */
@Mixin(Screen.class)
public interface ScreenAccess {

    @Accessor("width")
    int chroma$getWidth();

    @Accessor("height")
    int chroma$getHeight();

    /**
     * The type bound matches what addRenderableWidget accepts, and the call hands back the widget
     * it was given.
     */
    @Invoker("addRenderableWidget")
    <T extends GuiEventListener & Renderable & NarratableEntry> T chroma$addDrawableChild(T widget);
}
