/*
 * Plays one custom music track over a ritual on the client, silencing the game's own music and
 * fading the track in and out tick by tick. Static fields hold the single live sound, the level it
 * began in and whether it belongs to the final rune. start replaces any earlier sound, and the end
 * hooks or a level change ask for a fade. tick must run every client tick to handle pause menus
 * and to clear the state once the sound has stopped; clear drops everything at once.
 */
package com.garleria.client;

import com.garleria.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public final class OriginRitualMusic {
    /**
     * The playing ritual sound, or null. There is at most one, because start stops the previous
     * one before creating another.
     */
    private static RitualSound active;
    private static Level startedLevel;
    /**
     * When true, the end of a rune flight leaves the music playing, so only onRitualEnded fades
     * it.
     */
    private static boolean finalRune;
    /**
     * Records that this class paused the sound manager, so resume is called once and only for a
     * pause this class made.
     */
    private static boolean pausedForMenu;

    private OriginRitualMusic() {
    }

    public static void start(Minecraft minecraft, boolean finalRuneInstance) {
        if (minecraft.level == null) {
            return;
        }
        // The old track is cut with stopImmediately rather than faded, so two tracks never
        // overlap.
        if (active != null) {
            active.stopImmediately();
        }
        minecraft.getMusicManager().stopPlaying();
        active = new RitualSound();
        startedLevel = minecraft.level;
        finalRune = finalRuneInstance;
        minecraft.getSoundManager().play(active);
    }

    public static void onRuneFlightEnded() {
        if (active != null && !finalRune) {
            active.fadeOut();
        }
    }

    public static void onRitualEnded() {
        if (active != null) {
            active.fadeOut();
        }
    }

    public static void tick(Minecraft minecraft) {
        boolean pausedByMenu = minecraft.gui.screen() != null && minecraft.gui.screen().isPauseScreen();
        // Pauses only on the change into a pause screen. The else branch does not check active, so
        // an earlier pause is still undone when the menu closes, even if the ritual ended
        // meanwhile.
        if (active != null && pausedByMenu && !pausedForMenu) {
            minecraft.getSoundManager().pauseAllExcept();
            pausedForMenu = true;
        } else if (pausedForMenu && !pausedByMenu) {
            minecraft.getSoundManager().resume();
            pausedForMenu = false;
        }
        if (active == null) {
            return;
        }
        // Runs on every tick while the sound exists, not only in start, so the music manager
        // cannot begin a new track during the ritual.
        minecraft.getMusicManager().stopPlaying();
        // Calling fadeOut again each tick only sets the same flag, so staying in another level
        // does not restart the fade.
        if (minecraft.level == null || minecraft.level != startedLevel) {
            active.fadeOut();
        }
        // State is kept until the sound itself reports stopped, so a fade runs to its end before
        // active becomes null.
        if (active.isStopped()) {
            resetState();
        }
    }

    public static void clear(Minecraft minecraft) {
        if (active != null) {
            active.stopImmediately();
        }
        // Resumes only when no pause screen is open; with one open, the sounds stay paused but the
        // flag is still cleared.
        if (pausedForMenu && (minecraft.gui.screen() == null || !minecraft.gui.screen().isPauseScreen())) {
            minecraft.getSoundManager().resume();
        }
        pausedForMenu = false;
        resetState();
    }

    private static void resetState() {
        active = null;
        startedLevel = null;
        finalRune = false;
    }

    private static final class RitualSound extends AbstractTickableSoundInstance {
        /**
         * Fade-in gives 0.72 * (age/30)^2, so age 15 gives 0.18. Fade-out gives 0.72 * (1 -
         * t/60)^2, which is 0.18 at t = 30 and 0 at t = 60, where the sound stops.
         */
        private static final float TARGET_VOLUME = 0.72F;
        private static final int FADE_IN_TICKS = 30;
        private static final int FADE_OUT_TICKS = 60;

        private int age;
        private int fadeTicks;
        private boolean fadingOut;

        private RitualSound() {
            super(ModSounds.MUSIC_ORIGIN_RITUAL, SoundSource.MUSIC, RandomSource.create());
            this.looping = false;
            this.delay = 0;
            // Starts near silence and rises in tick. canStartSilent returning true lets the sound
            // manager start it at this level.
            this.volume = 0.001F;
            this.pitch = 1.0F;
            // No attenuation plus a relative position keep the level the same wherever the
            // listener stands.
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.relative = true;
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        private void fadeOut() {
            this.fadingOut = true;
        }

        private void stopImmediately() {
            this.stop();
        }

        @Override
        public void tick() {
            // Once fading out, age stops advancing and the fade-in branch is never reached again.
            if (fadingOut) {
                fadeTicks++;
                float progress = Mth.clamp(fadeTicks / (float) FADE_OUT_TICKS, 0.0F, 1.0F);
                float inverse = 1.0F - progress;
                volume = TARGET_VOLUME * inverse * inverse;
                if (fadeTicks >= FADE_OUT_TICKS) {
                    stop();
                }
                return;
            }
            age++;
            float progress = Mth.clamp(age / (float) FADE_IN_TICKS, 0.0F, 1.0F);
            volume = TARGET_VOLUME * progress * progress;
        }
    }
}
