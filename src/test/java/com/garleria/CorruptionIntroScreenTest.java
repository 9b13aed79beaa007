/*
 * Tests the corruption intro screen: the title screen button must open it, its scenes must play
 * their sound cues and end after exactly 1853 ticks, and a resize must neither restart it nor drop
 * the skip button that escape shows. The first test applies TitleScreenMixin to a title screen
 * subclass and drives it by clicks and ticks. The second test drives intro screens directly.
 */
package com.garleria;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.garleria.mixin.ScreenAccess;
import com.garleria.mixin.TitleScreenMixin;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import org.junit.jupiter.api.Test;

class CorruptionIntroScreenTest {

    // The title screen as the host makes it, with ScreenAccess mixed into every screen.
    public static class AccessibleTitleScreen extends TitleScreen implements ScreenAccess {
        @Override
        public int chroma$getWidth() {
            return width;
        }

        @Override
        public int chroma$getHeight() {
            return height;
        }

        @Override
        public <T extends GuiEventListener & Renderable & NarratableEntry> T chroma$addDrawableChild(T widget) {
            return addRenderableWidget(widget);
        }
    }

    @Test
    void theTitleScreenButtonOpensTheIntroWhichPlaysItsScenesAndEndsAfter1853Ticks() throws Exception {
        TestGame.start();
        Minecraft client = Minecraft.getInstance();
        TitleScreen title = Woven.instance(TitleScreenMixin.class, AccessibleTitleScreen.class);
        client.gui.setScreen(title);
        // The handler is called by its name, so renaming it in the mixin breaks this test.
        Woven.handle(title, "chroma$addCorruptionIntroButton");

        // Button 0 is the left mouse button, and the point sits 10 px in from the top right
        // corner.
        title.mouseClicked(new MouseButtonEvent(Gui.WIDTH - 10, 10, 0), false);
        CorruptionIntroScreen intro = assertInstanceOf(CorruptionIntroScreen.class, client.gui.screen());
        List<SoundInstance> played = client.getSoundManager().played();
        // Sounds played before the intro opened are left out by starting the cue list at this
        // index.
        int opened = played.size();
        // Title 338, field 425, mountain 420, cave 445, end card 225.
        for (int tick = 1; tick < 1853; tick++) {
            intro.tick();
        }

        // After 1852 ticks, one short of 338 + 425 + 420 + 445 + 225 = 1853, the intro must still
        // be showing, and the next tick must close it.
        assertSame(intro, client.gui.screen());
        List<String> cues = played.subList(opened, played.size()).stream().map(s -> s.getSound().location().toString()).toList();
        assertTrue(cues.contains(SoundEvents.BEACON_DEACTIVATE.location().toString()), "mountain scene");
        assertTrue(cues.contains(SoundEvents.WARDEN_HEARTBEAT.location().toString()), "cave scene");
        intro.tick();
        assertNull(client.gui.screen());
    }

    @Test
    void aResizeKeepsTheIntroWhereItIsAndTheSkipButtonThatEscapeShowed() {
        TestGame.start();
        Minecraft client = Minecraft.getInstance();
        CorruptionIntroScreen intro = new CorruptionIntroScreen();
        client.gui.setScreen(intro);
        for (int tick = 1; tick < 1000; tick++) {
            intro.tick();
        }
        // Resizing at tick 999 must not reset the scene clock: 999 + 853 ticks keep the intro
        // open, and one more closes it, as in the first run.
        intro.resize(Gui.WIDTH, Gui.HEIGHT);
        for (int tick = 1000; tick < 1853; tick++) {
            intro.tick();
        }
        assertSame(intro, client.gui.screen());
        intro.tick();
        assertNull(client.gui.screen());

        CorruptionIntroScreen skipped = new CorruptionIntroScreen();
        client.gui.setScreen(skipped);
        // Key 256 is GLFW's escape key.
        skipped.keyPressed(new KeyEvent(256));
        skipped.resize(Gui.WIDTH, Gui.HEIGHT);
        // The skip button is 80 by 20, 10 px from the right edge and 28 px from the bottom.
        skipped.mouseClicked(new MouseButtonEvent(Gui.WIDTH - 50, Gui.HEIGHT - 20, 0), false);
        // The click at width - 50, height - 20 lies inside the button's span of width - 90 to
        // width - 10 and height - 28 to height - 8, so it closes the intro with no further ticks.
        assertNull(client.gui.screen());
    }
}
