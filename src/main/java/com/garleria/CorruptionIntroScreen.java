/*
 * Plays a timed, full-screen client intro in five phases: a takeover drawn over a screenshot of
 * the main render target, two grid scenes where a purple front rises from the bottom row and then
 * eats cells to black, a cave scene where ore grows on deepslate cells, and an end card. tick()
 * advances the shared ticks and phaseTicks counters and hands off to one per-phase tick method.
 * That method turns phaseTicks into progress fractions, fires one-shot sound cues, spawns
 * particles, updates the grid arrays and calls startPhase once its phase total is reached.
 * extractRenderState reads the same state to draw the phase and then darkens the frame with
 * transitionAlpha. startPhase is the only place that resets per-phase state. Escape only reveals a
 * Skip button, and clicking it closes the screen.
 */
package com.garleria;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All animation state lives in instance fields. init can run more than once, so one-time setup is
 * guarded by introStarted.
 */
@Environment(EnvType.CLIENT)
public class CorruptionIntroScreen extends Screen {
    private static final Logger LOG = LogManager.getLogger("Chroma-CorruptionIntro");

    // ====== END CARD TWEAK (make the end card smaller) ======
    private static final int END_CARD_OVERRIDE_W = 720;
    /**
     * Together with the width above, this caps the card box. renderEndcard also caps the box at
     * 90% of screen width and 78% of screen height, and the smaller value wins.
     */
    private static final int END_CARD_OVERRIDE_H = 240;

    // ====== TITLE TAKEOVER ======
    private static final int T0_PRE  = 30;
    /**
     * Title segments in ticks are pre (line above), rise, eat, hold and fade, for a total of
     * 30+170+85+25+28 = 338. Eat begins at tick 200, and the fade-out covers ticks 310..338.
     */
    private static final int T0_RISE = 170;
    private static final int T0_EAT  = 85;
    private static final int T0_HOLD = 25;
    private static final int T0_FADE = 28;

    // ====== GRID SIZE ======
    private static final int W = 44, H = 24;

    // Blocks
    private static final int AIR=0, GRASS=1, DIRT=2, STONE=3, BEDROCK=4, WOOD=5, LEAF=6, PLANK=7, GLASS=8, SNOW=9, DEEPSLATE=10;
    /**
     * An id outside the 0..10 block range. synthesizeOre writes it when a cell's ore progress
     * reaches 0.98, and colorNormal draws it like deepslate.
     */
    private static final int ORE_MARK=50; // corrupted ore

    // Timing
    private static final int FADE_IN = 18;

    // Scene 1 (Field)
    private static final int S1_PRE   = 50;
    /**
     * Scene 1 lasts 50+220+90+35+30 = 425 ticks. Eat begins at tick 270.
     */
    private static final int S1_RISE  = 220;
    private static final int S1_EAT   = 90;
    private static final int S1_HOLD  = 35;
    private static final int S1_FADE  = 30;

    // Scene 2 (Mountain)
    private static final int S2_PRE   = 45;
    /**
     * Same segment lengths as scene 1 except the pre segment, giving 45+220+90+35+30 = 420 ticks.
     */
    private static final int S2_RISE  = 220;
    private static final int S2_EAT   = 90;
    private static final int S2_HOLD  = 35;
    private static final int S2_FADE  = 30;

    // Scene 3 (Cave / Mining)
    private static final int S3_PRE   = 70;
    /**
     * Scene 3 has no eat segment. Its synth span drives both ore growth and the corruption wave,
     * for a total of 70+260+80+35 = 445 ticks.
     */
    private static final int S3_SYNTH = 260;
    private static final int S3_HOLD  = 80;
    private static final int S3_FADE  = 35;

    // End card
    private static final int END_HOLD = 180;
    /**
     * The end card runs for 225 ticks, after which tickEndcard closes the screen. transitionAlpha
     * uses no fade-out here because renderEndcard draws its own.
     */
    private static final int END_FADE_OUT = 45;

    // Colors
    private static final int COL_BG       = 0xFF05010A;
    private static final int COL_GRASS    = 0xFF2E8B57;
    private static final int COL_DIRT     = 0xFF6B4F2A;
    private static final int COL_STONE    = 0xFF6B6B6B;
    private static final int COL_BED_1    = 0xFF202020;
    private static final int COL_BED_2    = 0xFF161616;
    private static final int COL_WOOD     = 0xFF8B5A2B;
    private static final int COL_LEAF     = 0xFF2F7D32;
    private static final int COL_PLANK    = 0xFFB88A5A;
    /**
     * The alpha byte is 0x66, so glass cells stay see-through over the background fill.
     */
    private static final int COL_GLASS    = 0x66BFEFFF;
    private static final int COL_SNOW     = 0xFFF1F6FF;
    private static final int COL_DEEP     = 0xFF2A2A2D;

    /**
     * The corruption palette runs from darkest (A) to brightest (C). colorCorrupted picks a base
     * from these three and shimmers it toward C.
     */
    private static final int COL_COR_A    = 0xFF2A0038;
    private static final int COL_COR_B    = 0xFF5A00A3;
    private static final int COL_COR_C    = 0xFFD28CFF;

    /**
     * Opaque black, used for cells that voidMask marks as eaten and as the fallback behind the
     * title and end card.
     */
    private static final int COL_VOID     = 0xFF000000;

    // Optional textures
    private static final Identifier END_CARD_TEX =
            Identifier.fromNamespaceAndPath("chroma", "textures/gui/corruption_update_card.png");
    /**
     * Optional texture. checkResources records whether it exists, and renderWorld skips the
     * texture draw when it does not.
     */
    private static final Identifier ORE_TEX =
            Identifier.fromNamespaceAndPath("chroma", "textures/block/corrupted_ore.png");
    private static final Identifier DEEP_ORE_TEX =
            Identifier.fromNamespaceAndPath("chroma", "textures/block/deepslate_corrupted_ore.png");

    // ====== GLOBAL PHASE (one-screen transitions) ======
    @Environment(EnvType.CLIENT)
    private enum Phase { TITLE, SCENE_1, SCENE_2, SCENE_3, ENDCARD }

    /**
     * Every run starts at TITLE. Only startPhase changes this field.
     */
    private Phase phase = Phase.TITLE;
    /**
     * Ticks since the last startPhase. All progress fractions and fade alphas are derived from it.
     */
    private int phaseTicks;
    
    // ====== TITLE CAPTURE (freeze the real title screen once) ======
    private static final Identifier TITLE_CAPTURE_TEX =
        Identifier.fromNamespaceAndPath("chroma", "dynamic/corruption_title_capture");

    /**
     * Set true only inside the main-thread task after the texture is registered. Until then
     * renderTitleTakeover draws plain black.
     */
    private boolean titleCapturePresent;
    /**
     * Starts at 1 so the full-texture blit never receives a zero source size.
     */
    private int titleCapW = 1, titleCapH = 1;
    /**
     * Owned by this screen. destroyTitleCapture closes it.
     */
    private DynamicTexture titleCaptureTexObj;

    /**
     * Pixel boundaries of the grid: cell x spans gx[x]..gx[x+1]. Hence W+1 entries, filled by
     * computeLayout.
     */
    private final int[] gx = new int[W + 1];
    private final int[] gy = new int[H + 1];
    /**
     * The smaller of the first cell's width and height, but at least 6. It sets the tile size of
     * the title dissolve pass.
     */
    private int avgCell;
    /**
     * Block id per cell. y = 0 is the top row, and y = H-1 is the bottom row, which holds bedrock
     * in every scene.
     */
    private final int[][] world = new int[W][H];
    /**
     * Eased toward 0 or 1 each tick by updateCorruptionWave. renderWorld smooths it and uses it to
     * blend from the normal colour to the corrupted colour.
     */
    private final float[][] corrupt = new float[W][H]; // CORRUPT progress per cell
    /**
     * Once true, a cell stays black until clearCorruption runs at the next phase start.
     */
    private final boolean[][] voidMask = new boolean[W][H]; // eaten areas per scene
    /**
     * Drawn only in SCENE_3.
     */
    private final float[][] oreProg = new float[W][H]; // corrupted ore growth [0..1]
    /**
     * A per-column offset of 0..0.22 subtracted from rise progress, so columns start climbing at
     * different times.
     */
    private final float[] columnDelay = new float[W];
        /**
         * Pixel-space particles shared by every phase. tickParticles removes each one when its
         * life reaches 0.
         */
        private final List<Particle> particles = new ArrayList<>(900);
        /**
         * Paths in grid cells, drawn through cell centres. titleVeins below holds pixel
         * coordinates instead.
         */
        private final List<Vein> veins = new ArrayList<>(18);
    private final List<VeinPx> titleVeins = new ArrayList<>(14);

    // Resource presence flags (checked on init)
    private boolean endCardPresent;
    /**
     * Filled once by checkResources. renderWorld and renderEndcard fall back to plain fills when
     * these are false.
     */
    private boolean orePresent;
    private boolean deepOrePresent;
    
    // Actual end card texture size (read from the PNG)
    private int endTexW = 512, endTexH = 256;

    // Sound cues fired once per scene change / event
    private boolean cueCalm, cueWake, cuePulse1, cuePulse2, cueCollapse, cueFade, cueSwap, cueSynth;
    /**
     * Each flag guards one cue so it plays once per phase. clearSoundCues resets all of them in
     * startPhase.
     */
    private boolean cueTitleStart, cueTitlePulseA, cueTitlePulseB, cueTitleDevour, cueTitleEnd;

    // ====== SKIP BUTTON + ESC ARMING ======
    private Button skipButton;
    /**
     * Not reset by init, so the button stays visible after a re-init once Escape has been pressed.
     */
    private boolean skipArmed = false; // Escape reveals the skip button. Click the button to exit.
    private boolean introStarted = false; // init also runs on resize; one-time setup happens only once.

    public CorruptionIntroScreen() {
        super(Component.literal("Corruption"));
        // mc is final and assigned here from the client singleton. Every sound, resource and
        // texture call goes through it.
        this.mc = Minecraft.getInstance();
    }

    @Override
    protected void init() {
        super.init();
        // Recomputed on every init because width and height may have changed since the last call.
        computeLayout();
        // Resource checks and the screenshot happen once per start. removed() clears introStarted,
        // which allows them to run again.
        if (!introStarted) {
            checkResources();
                // The screenshot arrives through a callback, so the first title frames may use the
                // black fallback.
                captureTitleScreenFrame();
        }

        // Skip button: hidden until ESC is pressed. Click it to leave.
        this.skipButton = Button.builder(Component.literal("Skip"), b -> closeNow())
                .bounds(this.width - 10 - 80, this.height - 28, 80, 20)
                .build();
        // The button is rebuilt on each init and registered as a widget, so the superclass render
        // call draws it.
        this.addRenderableWidget(this.skipButton);
        // Reapplies the armed state to the fresh button.
        this.skipButton.visible = skipArmed;

        // Starting the phase only once keeps a re-init from restarting the intro.
        if (!introStarted) {
            introStarted = true;
            startPhase(Phase.TITLE);
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Grid boundaries and avgCell follow the new size.
        computeLayout();

        // Keep button anchored bottom-right on resize
        if (this.skipButton != null) {
            // The same offsets used in init keep the button 10 px from the right and 28 px from
            // the bottom.
            this.skipButton.setPosition(this.width - 10 - 80, this.height - 28);
        }

        // Title veins depend on screen size, so refresh paths on resize.
        if (phase == Phase.TITLE) {
            // Regenerates random paths, so the vein shapes change whenever the window is resized
            // during the title phase.
            generateTitleVeins(12);
        }
    }

    @Override
    public void removed() {
        // stop any looping ambience on our sound manager
        try { mc.getSoundManager().stop(); } catch (Throwable ignored) {}
        // Dispose title capture texture (avoids lingering GL resources).
                destroyTitleCapture();
        // Clearing this lets a later init on the same instance run setup and start TITLE again.
        introStarted = false;
        super.removed();
    }

    /**
     * Escape is handled in keyPressed instead, where it only arms the skip button.
     */
    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // 256 is the GLFW key code for Escape.
        if (input.key() == 256) { // ESC reveals the button
            if (!skipArmed) {
                skipArmed = true;
                if (skipButton != null) skipButton.visible = true;
            }
            // Every Escape press is consumed. Presses after the first change nothing.
            return true; // swallow
        }
        return super.keyPressed(input);
    }

    @Override
    public void tick() {
        // ticks is never reset. Waves, shimmer and glitch hashes therefore continue smoothly
        // across phase changes.
        ticks++;
        phaseTicks++;

        // Each tick method checks its own total and calls startPhase. tickEndcard closes the
        // screen instead.
        switch (phase) {
            case TITLE -> tickTitleTakeover();
            case SCENE_1 -> tickDevourScene(true);
            case SCENE_2 -> tickDevourScene(false);
            case SCENE_3 -> tickCaveScene();
            case ENDCARD -> tickEndcard();
        }
    }

    @Override
        public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Full background fill first, so anything a phase leaves transparent, such as AIR cells,
        // shows this colour.
        ctx.fill(0, 0, this.width, this.height, COL_BG);

        // Phase renders draw their own content. After that, we do a global fade.
        if (phase == Phase.ENDCARD) {
            // The end card draws its own fade-in and fade-out, so it returns before the
            // transitionAlpha overlay.
            renderEndcard(ctx);
            // The superclass call comes after the scene, so the widgets are drawn over it.
            super.extractRenderState(ctx, mouseX, mouseY, delta);
            return;
        }

        // The title phase draws over the screenshot rather than the block grid.
        if (phase == Phase.TITLE) {
            renderTitleTakeover(ctx);
            renderParticles(ctx);

            // One-shot fade between phases (handled here, uniformly).
            float fade = transitionAlpha();
            if (fade > 0f) {
                // Converts the 0..1 fade to an alpha byte, for example 0.5 becomes 127, and
                // darkens the whole frame with black at that alpha.
                int a = (int)(fade * 255f) & 0xFF;
                ctx.fill(0, 0, this.width, this.height, a << 24);
            }

            super.extractRenderState(ctx, mouseX, mouseY, delta);
            return;
        }

        // Drawing order: grid cells, veins, particles, then glitch overlay. The fade below covers
        // all of them.
        renderWorld(ctx);
        renderVeins(ctx);
        renderParticles(ctx);
        renderStrangerOverlay(ctx);

        // One-shot fade between phases (handled here, uniformly).
        float fade = transitionAlpha();
        if (fade > 0f) {
            int a = (int)(fade * 255f) & 0xFF;
            ctx.fill(0, 0, this.width, this.height, a << 24);
        }

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    /**
     * Switches to a new phase and resets all per-phase state.
     */
    private void startPhase(Phase p) {
        phase = p;
        phaseTicks = 0;

        // Everything from the previous phase is dropped before the new content is generated.
        particles.clear();
        veins.clear();
        titleVeins.clear();
        clearCorruption();
        clearSoundCues();

        // Random delays so it doesn't "eat" in a straight line.
        for (int x=0; x<W; x++) columnDelay[x] = rng.nextFloat() * 0.22f;

        // Only the TITLE branch stops every playing sound before adding its own cues.
        if (phase == Phase.TITLE) {
            generateTitleVeins(12);
            mc.getSoundManager().stop();
            playCue(soundOf(SoundEvents.PORTAL_AMBIENT), 0.35f, 0.78f);
            playCue(soundOf(SoundEvents.AMBIENT_CAVE), 0.55f, 0.72f);
        } else if (phase == Phase.SCENE_1) {
            // The grid generators overwrite every cell of world, so no separate clear is needed.
            generateFieldWorld();
            generateVeins(12);
            startAmbientLayer(); // base ambience
        } else if (phase == Phase.SCENE_2) {
            generateMountainWorld();
            generateVeins(12);
            // cueSwap is set but never read.
            cueSwap = true;
            playCue(soundOf(SoundEvents.BEACON_DEACTIVATE), 0.70f, 0.82f);
            startAmbientLayer();
        } else if (phase == Phase.SCENE_3) {
            generateCaveWorld();
            generateVeins(16);
            cueSwap = true;
            playCue(soundOf(SoundEvents.WARDEN_HEARTBEAT), 0.55f, 0.85f);
            playCue(soundOf(SoundEvents.AMBIENT_UNDERWATER_ENTER), 0.35f, 0.75f);
        } else {
            // The ENDCARD branch only plays a chime. The end card draws from fields and needs no
            // generated content.
            playCue(soundOf(SoundEvents.AMETHYST_BLOCK_CHIME), 0.55f, 0.95f);
        }
    }

    /**
     * Sums the same segments the tick methods use. If either side changes alone, the fade-out
     * stops lining up with the phase switch.
     */
    private int totalTicksForPhase(Phase p) {
        return switch (p) {
            case TITLE -> T0_PRE + T0_RISE + T0_EAT + T0_HOLD + T0_FADE;
            case SCENE_1 -> S1_PRE + S1_RISE + S1_EAT + S1_HOLD + S1_FADE;
            case SCENE_2 -> S2_PRE + S2_RISE + S2_EAT + S2_HOLD + S2_FADE;
            case SCENE_3 -> S3_PRE + S3_SYNTH + S3_HOLD + S3_FADE;
            case ENDCARD -> END_HOLD + END_FADE_OUT;
        };
    }

    /**
     * Returns a 0..1 alpha for the phase fade.
     * Pattern: FADE_IN at start, optional FADE_OUT at end of phase.
     */
    private float transitionAlpha() {
        // Fade-in always exists
        float aIn = 1f - Mth.clamp(phaseTicks / (float)FADE_IN, 0f, 1f);

        // Per-phase fade-out the last N ticks
        int total = totalTicksForPhase(phase);
        // Fade-out length is the last segment of each phase. For TITLE, total 338 minus 28 gives a
        // fade starting at tick 310.
        int fadeOut = switch (phase) {
            case TITLE -> T0_FADE;
            case SCENE_1 -> S1_FADE;
            case SCENE_2 -> S2_FADE;
            case SCENE_3 -> S3_FADE;
            // renderEndcard returns before transitionAlpha is used, so this value only keeps the
            // switch complete.
            case ENDCARD -> 0; // endcard has its own fade logic
        };

        // Example: title at phaseTicks 324 gives aOut = (324-310)/28 = 0.5.
        float aOut = 0f;
        if (fadeOut > 0) {
            int start = total - fadeOut;
            if (phaseTicks >= start) {
                aOut = Mth.clamp((phaseTicks - start) / (float)fadeOut, 0f, 1f);
            }
        }

        // The larger of the two wins. Fade-in runs over the first 18 ticks, so at tick 9 aIn is
        // 0.5.
        return Math.max(aIn, aOut);
    }

    private void tickTitleTakeover() {
        int total = T0_PRE + T0_RISE + T0_EAT + T0_HOLD + T0_FADE;
        float pRise = 0f;
        float pEat = 0f;
        // The same formulas as titleRiseProgress and titleEatProgress, kept local. Both use strict
        // >, so progress is still 0 on the boundary tick.
        if (phaseTicks > T0_PRE) pRise = Mth.clamp((phaseTicks - T0_PRE) / (float)T0_RISE, 0f, 1f);
        if (phaseTicks > (T0_PRE + T0_RISE)) pEat = Mth.clamp((phaseTicks - (T0_PRE + T0_RISE)) / (float)T0_EAT, 0f, 1f);

        // One-shot sound cues as the takeover progresses
        if (!cueTitleStart && phaseTicks >= 2) {
            // Fires on tick 2 rather than tick 0.
            cueTitleStart = true;
            playCue(soundOf(SoundEvents.AMETHYST_BLOCK_CHIME), 0.40f, 0.70f);
            playCue(soundOf(SoundEvents.BEACON_AMBIENT), 0.22f, 0.80f);
        }
        // pRise 0.18 is reached at about tick 30 + 0.18*170 ≈ 61.
        if (!cueTitlePulseA && pRise >= 0.18f) {
            cueTitlePulseA = true;
            playCue(soundOf(SoundEvents.PORTAL_TRAVEL), 0.40f, 0.72f);
            playCue(soundOf(SoundEvents.SCULK_CLICKING), 0.30f, 0.68f);
        }
        // pRise 0.52 is reached at about tick 119.
        if (!cueTitlePulseB && pRise >= 0.52f) {
            cueTitlePulseB = true;
            playCue(soundOf(SoundEvents.ENDERMAN_STARE), 0.55f, 0.76f);
            playCue(soundOf(SoundEvents.WARDEN_HEARTBEAT), 0.45f, 0.82f);
        }
        // pEat 0.22 is reached at about tick 200 + 0.22*85 ≈ 219.
        if (!cueTitleDevour && pEat >= 0.22f) {
            cueTitleDevour = true;
            playCue(soundOf(SoundEvents.ELDER_GUARDIAN_CURSE), 0.55f, 0.90f);
            playCue(soundOf(SoundEvents.WITHER_SPAWN), 0.38f, 0.88f);
        }
        // pEat 0.85 is reached at about tick 273.
        if (!cueTitleEnd && pEat >= 0.85f) {
            cueTitleEnd = true;
            playCue(soundOf(SoundEvents.LIGHTNING_BOLT_THUNDER), 0.35f, 0.85f);
            playCue(soundOf(SoundEvents.BEACON_DEACTIVATE), 0.55f, 0.80f);
        }
        // Random ambience: on every 9th tick there is a 22% chance of a quiet beacon hum with
        // pitch 0.70..0.95, while pRise is strictly between 0.10 and 0.98.
        if (pRise > 0.10f && pRise < 0.98f && phaseTicks % 9 == 0 && rng.nextFloat() < 0.22f) {
            playCue(soundOf(SoundEvents.BEACON_AMBIENT), 0.16f, 0.70f + rng.nextFloat() * 0.25f);
        }
        // During the eat segment, every 8th tick has a 22% chance of a very quiet shriek.
        if (pEat > 0.10f && phaseTicks % 8 == 0 && rng.nextFloat() < 0.22f) {
            playCue(soundOf(SoundEvents.SCULK_SHRIEKER_SHRIEK), 0.06f, 0.70f + rng.nextFloat() * 0.20f);
        }

        // Always advance particles so there is no "pause" at the end.
        if (phaseTicks >= T0_PRE) {
            // The spawners return on pRise <= 0, so the first particles actually appear on tick
            // 31.
            spawnTitleBedrockParticles(pRise);
            spawnTitleFrontParticles(pRise, pEat);
        }
        // Particles keep moving through the hold and fade segments, after the spawners have
        // stopped.
        tickParticles();

        // The phase switch happens when phaseTicks reaches 338.
        if (phaseTicks >= total) {
            startPhase(Phase.SCENE_1);
        }
    }

    private void renderTitleTakeover(GuiGraphicsExtractor ctx) {
        // Background: crisp freeze of the ACTUAL title screen (captured once at init).
        if (titleCapturePresent) {
            // The whole screenshot is stretched over the full screen using its own pixel size as
            // the source region.
            drawFullTexture(ctx, TITLE_CAPTURE_TEX, 0, 0, this.width, this.height, titleCapW, titleCapH, 0xFFFFFFFF);
        } else {
            ctx.fill(0, 0, this.width, this.height, COL_VOID);
        }

        // These helpers return 0 outside TITLE and before their segment starts.
        float pRise = titleRiseProgress();
        float pEat = titleEatProgress();

        if (phaseTicks >= T0_PRE) {
            // Front line: the corruption climbing upward from the bottom.
            float front = this.height - pRise * (this.height + 80);
            // Two sines of different speed make the front line bob by up to about 16 px.
            float wave = 10f * (float)Math.sin(ticks * 0.13f) + 6f * (float)Math.sin(ticks * 0.07f + 1.7f);

            // Example: with height 240 and pRise 0.5, front = 240 - 0.5*320 = 80, so yFront is 80
            // plus the wave. At pRise 1 the front sits 80 px above the top.
            int yFront = Mth.clamp((int)(front + wave), -120, this.height + 120);
            // Haze alpha rises from 20 to 160 as the front climbs.
            int hazeA = (int)(20 + 140 * smooth(pRise)) & 0xFF;
            // Purple haze fills everything from the front down to the bottom edge.
            ctx.fill(0, Math.max(-200, yFront), this.width, this.height, (hazeA << 24) | 0x5A00A3);

            // The corruption line itself
            int edgeA = (int)(60 + 140 * smooth(pRise)) & 0xFF;
            int edgeCol = (edgeA << 24) | 0xD28CFF;
            // A 3 px bright edge line straddles yFront.
            ctx.fill(0, yFront - 2, this.width, yFront + 1, edgeCol);

            // Dissolve pass (grid blocks "eaten" as the line rises)
            if (pEat > 0f) {
                // Dissolve tiles are at least 8 px, following the grid cell size.
                int tile = Math.max(8, avgCell);
                // Only tiles from one tile above the front downward are considered.
                int startY = Math.max(0, yFront - tile);
                int aVoid = (int)(220 * smooth(pEat)) & 0xFF;
                for (int y = startY; y < this.height; y += tile) {
                    for (int x = 0; x < this.width; x += tile) {
                        // Tile coordinates, which shadow the gx and gy arrays. They only feed the
                        // hash, so each tile keeps the same threshold every frame.
                        int gx = x / tile;
                        int gy = y / tile;
                        // Seed 911 is also used by dissolveToVoid, so both dissolve passes use the
                        // same per-cell thresholds.
                        float r = hash01(gx, gy, 911);
                        // A tile goes dark once pEat exceeds r*1.08. For example, r = 0.5 turns
                        // dark after pEat 0.54. Tiles with r above about 0.926 never pass, even at
                        // pEat 1.
                        if (pEat > r * 1.08f) {
                            ctx.fill(x, y, Math.min(this.width, x + tile), Math.min(this.height, y + tile), aVoid << 24);
                        } else if (pEat > 0.25f && rng.nextFloat() < 0.0025f) {
                            int a = (int)(30 + 90 * smooth(pEat)) & 0xFF;
                            ctx.fill(x, y, Math.min(this.width, x + tile), Math.min(this.height, y + tile), (a << 24) | 0xD28CFF);
                        }
                    }
                }
            }

            // Veins/cracks climbing from the bottom
            renderTitleVeins(ctx, pRise);

            // Subtle global glitch increases with rise and during devour
            float g = Math.max(smooth(Mth.clamp((pRise - 0.10f) / 0.90f, 0f, 1f)),
                               smooth(Mth.clamp((pEat) / 1.0f, 0f, 1f)));
            // The intensity never drops below 0.25 once the pre segment ends, and it grows with
            // rise or eat, whichever is further along.
            renderGlitchOverlay(ctx, Mth.clamp(0.25f + 0.85f*g, 0f, 1f));
        }
    }

    
    private void renderTitleVeins(GuiGraphicsExtractor ctx, float pRise) {
        if (titleVeins.isEmpty()) return;
        // Veins only start to show after pRise 0.14 and are fully drawn at pRise 1.
        float show = smooth(Mth.clamp((pRise - 0.14f) / 0.86f, 0f, 1f));
        int a = (int)(140 * show) & 0xFF;
        int col = (a << 24) | 0xD28CFF;
        for (VeinPx v : titleVeins) {
            // Capping at size-1 keeps points.get(i+1) in range. Example: 25 points at show 0.5
            // draw 12 segments.
            int segs = Mth.clamp((int)(v.points.size() * show), 0, v.points.size() - 1);
            for (int i=0; i<segs; i++) {
                FP a0 = v.points.get(i);
                FP a1 = v.points.get(i+1);
                drawSegmentFast(ctx, (int)a0.x, (int)a0.y, (int)a1.x, (int)a1.y, col);
            }
        }
    }

    /**
     * Returns 0 outside TITLE, so renderTitleTakeover can call it without checking the phase.
     */
    private float titleRiseProgress() {
        if (phase != Phase.TITLE) return 0f;
        if (phaseTicks <= T0_PRE) return 0f;
        return Mth.clamp((phaseTicks - T0_PRE) / (float)T0_RISE, 0f, 1f);
    }

    /**
     * Same pattern as titleRiseProgress for the eat segment, starting after tick 200.
     */
    private float titleEatProgress() {
        if (phase != Phase.TITLE) return 0f;
        if (phaseTicks <= (T0_PRE + T0_RISE)) return 0f;
        return Mth.clamp((phaseTicks - (T0_PRE + T0_RISE)) / (float)T0_EAT, 0f, 1f);
    }

    /**
     * Sparks rise from the bottom 6..24 px of the screen. There are 2 to 11 per tick as pRise
     * grows.
     */
    private void spawnTitleBedrockParticles(float pRise) {
        if (pRise <= 0f) return;
        int count = 2 + (int)(pRise * 9f);
        for (int i=0; i<count; i++) {
            float px = rng.nextFloat() * this.width;
            float py = this.height - 6f - rng.nextFloat() * 18f;
            // Sideways spread widens with pRise. vy is negative, so the sparks move up.
            float vx = (rng.nextFloat() - 0.5f) * (0.9f + 0.8f * pRise);
            float vy = -(0.9f + rng.nextFloat() * (1.6f + 1.6f * pRise));
            // Life is 18..39 ticks.
            particles.add(Particle.make(px, py, vx, vy, 18 + rng.nextInt(22)));
        }
    }

    /**
     * Sparks burst around the moving front line using the same front and wave formula as
     * renderTitleTakeover.
     */
    private void spawnTitleFrontParticles(float pRise, float pEat) {
        if (pRise <= 0f) return;
        float front = this.height - pRise * (this.height + 80);
        float wave = 10f * (float)Math.sin(ticks * 0.13f) + 6f * (float)Math.sin(ticks * 0.07f + 1.7f);
        float yFront = front + wave;
        // Up to 2+10+6 = 18 sparks per tick at full rise and eat.
        int count = 2 + (int)(pRise * 10f) + (int)(pEat * 6f);
        for (int i=0; i<count; i++) {
            float px = rng.nextFloat() * this.width;
            // Each spark is placed up to 26 px below the front, clamped to 40 px beyond the screen
            // edges.
            float py = Mth.clamp(yFront + rng.nextFloat() * 26f, -40f, this.height + 40f);
            float ang = (float)(rng.nextFloat() * Math.PI * 2.0);
            float sp = 0.5f + rng.nextFloat() * (2.0f + 2.0f * pRise);
            float vx = (float)Math.cos(ang) * sp;
            // A random direction plus an upward push of 0.6..1.3 px per tick.
            float vy = (float)Math.sin(ang) * sp - (0.6f + rng.nextFloat() * 0.7f);
            particles.add(Particle.make(px, py, vx, vy, 14 + rng.nextInt(20)));
        }
    }

    /**
     * A cheaper line draw than drawSegment: it walks the longer axis in float steps and stamps a
     * dot on every second step. Example: (0,0) to (10,0) gives steps 10, an increment of 2, and
     * dots at x 0, 2, 4, 6, 8, 10.
     */
    private void drawSegmentFast(GuiGraphicsExtractor ctx, int x0, int y0, int x1, int y1, int col) {
        int dx = x1 - x0, dy = y1 - y0;
        int steps = Math.max(Math.abs(dx), Math.abs(dy));
        // A zero-length segment still draws one 3x3 dot.
        if (steps <= 0) {
            ctx.fill(x0-1, y0-1, x0+2, y0+2, col);
            return;
        }
        // Stamp a 3x3 dot every 2nd step along the line
        int stride = 2;
        float fx = x0, fy = y0;
        float ix = dx / (float)steps * stride;
        float iy = dy / (float)steps * stride;
        for (int i=0; i<=steps; i+=stride) {
            int px = (int)fx, py = (int)fy;
            ctx.fill(px-1, py-1, px+2, py+2, col);
            fx += ix; fy += iy;
        }
    }

    private void generateTitleVeins(int n) {
        titleVeins.clear();
        // Paths start near the bottom edge, with start y between height-2 and height+16, so some
        // begin just off-screen.
        float baseY = this.height - 2f;
        // Random sideways swing of up to 13% of the width, with at least 22 px.
        float maxDx = Math.max(22f, this.width * 0.13f);
        for (int i=0; i<n; i++) {
            float sx = rng.nextFloat() * this.width;
            float sy = baseY + rng.nextFloat() * 18f;
            // Each path has 22..31 points.
            int len = 22 + rng.nextInt(10);
            List<FP> pts = new ArrayList<>(len);
            float x = sx, y = sy;
            // sideDir gives each path a steady drift of 7..21 px per step to one side. There is a
            // 6% chance per step that the drift flips.
            float sideDir = rng.nextBoolean() ? 1f : -1f;
            for (int k=0; k<len; k++) {
                pts.add(new FP(x, y));
                float dx = (rng.nextFloat() - 0.5f) * maxDx;
                dx += sideDir * (7f + rng.nextFloat() * 14f);
                // Example: at x = 0 on a 400 px screen the pull adds 1.2 px toward the centre.
                dx += (this.width * 0.5f - x) * 0.006f; // slight pull toward the screen centre
                float dy = -(10f + rng.nextFloat() * 16f);
                if (rng.nextFloat() < 0.06f) sideDir = -sideDir;
                // Points may wander 70 px past the sides and 140 px above the top before clamping
                // stops them.
                x = Mth.clamp(x + dx, -70f, this.width + 70f);
                y = Mth.clamp(y + dy, -140f, this.height + 60f);
            }
            titleVeins.add(new VeinPx(pts));
        }
    }

/**
 * Runs both devour scenes. first selects scene 1 or scene 2 timing, and the rest of the logic is
 * shared.
 */
private void tickDevourScene(boolean first) {
        int pre  = first ? S1_PRE  : S2_PRE;
        int rise = first ? S1_RISE : S2_RISE;
        int eat  = first ? S1_EAT  : S2_EAT;
        int hold = first ? S1_HOLD : S2_HOLD;
        int fade = first ? S1_FADE : S2_FADE;

        int total = pre + rise + eat + hold + fade;

        float pRise = 0f;
        float pEat = 0f;

        if (phaseTicks > pre) pRise = Mth.clamp((phaseTicks - pre) / (float) rise, 0f, 1f);
        if (phaseTicks > pre + rise) pEat = Mth.clamp((phaseTicks - (pre + rise)) / (float) eat, 0f, 1f);

        // Wake cues fire once the pre segment ends.
        if (!cueWake && phaseTicks >= pre) {
            cueWake = true;
            playCue(soundOf(SoundEvents.AMBIENT_CAVE), 0.9f, 0.78f);
            playCue(soundOf(SoundEvents.AMETHYST_BLOCK_CHIME), 0.55f, 0.62f);
        }
        // Scene cue thresholds mirror the title: two pulses during rise, collapse at 22% eat, and
        // a final pair at 85% eat.
        if (!cuePulse1 && pRise >= 0.20f) { cuePulse1 = true; playCue(soundOf(SoundEvents.PORTAL_AMBIENT), 0.75f, 0.82f); }
        if (!cuePulse2 && pRise >= 0.55f) { cuePulse2 = true; playCue(soundOf(SoundEvents.ENDERMAN_STARE), 0.85f, 0.78f); }
        if (!cueCollapse && pEat >= 0.22f) { cueCollapse = true; playCue(soundOf(SoundEvents.ELDER_GUARDIAN_CURSE), 0.72f, 0.90f); }
        if (!cueFade && pEat >= 0.85f) { cueFade = true; playCue(soundOf(SoundEvents.WITHER_SPAWN), 0.62f, 0.86f); playCue(soundOf(SoundEvents.LIGHTNING_BOLT_THUNDER), 0.45f, 0.82f); }

        // On every 9th tick there is an 18% chance of a quiet beacon hum while pRise is between
        // 0.10 and 0.95.
        if (pRise > 0.10f && pRise < 0.95f && phaseTicks % 9 == 0 && rng.nextFloat() < 0.18f)
            playCue(soundOf(SoundEvents.BEACON_AMBIENT), 0.22f, 0.70f + rng.nextFloat() * 0.25f);

        // The wave is updated even at pRise 0, so cells keep easing toward their targets.
        if (phaseTicks >= pre) {
            updateCorruptionWave(pRise);
            spawnBedrockParticles(pRise);
            spawnFrontParticles(pRise);
        }

        // Eating only starts after the rise segment, so voidMask stays clear until then.
        if (pEat > 0f) dissolveToVoid(pEat);

        tickParticles();

        // The next phase is picked from the phase field, not from first.
        if (phaseTicks >= total) {
            if (phase == Phase.SCENE_1) startPhase(Phase.SCENE_2);
            else startPhase(Phase.SCENE_3);
        }
    }

    private void tickCaveScene() {
        int total = S3_PRE + S3_SYNTH + S3_HOLD + S3_FADE;
        float pSynth = 0f;
        // Same strict > pattern: ore growth starts the tick after S3_PRE.
        if (phaseTicks > S3_PRE) pSynth = Mth.clamp((phaseTicks - S3_PRE) / (float)S3_SYNTH, 0f, 1f);

        if (!cueSynth && phaseTicks >= S3_PRE) {
            cueSynth = true;
            playCue(soundOf(SoundEvents.SCULK_CLICKING), 0.55f, 0.75f);
            playCue(soundOf(SoundEvents.AMETHYST_BLOCK_CHIME), 0.55f, 0.85f);
        }

        // Random shrieks and chimes thicken as pSynth grows. Each has its own period and chance.
        if (pSynth > 0.10f && phaseTicks % 16 == 0 && rng.nextFloat() < 0.35f)
            playCue(soundOf(SoundEvents.SCULK_SHRIEKER_SHRIEK), 0.08f, 0.70f + rng.nextFloat() * 0.20f);
        if (pSynth > 0.30f && phaseTicks % 20 == 0 && rng.nextFloat() < 0.45f)
            playCue(soundOf(SoundEvents.AMETHYST_CLUSTER_HIT), 0.18f, 0.65f + rng.nextFloat() * 0.30f);

        if (phaseTicks >= S3_PRE) {
            // Scene 3 reuses the rising front, with progress scaled by 0.95. Nothing here writes
            // voidMask, so no cells are eaten.
            updateCorruptionWave(Mth.clamp(pSynth * 0.95f, 0f, 1f));
            // Bedrock sparks start at 35% intensity instead of 0.
            spawnBedrockParticles(0.35f + 0.65f * pSynth);
            spawnCaveMist(pSynth);
            synthesizeOre(pSynth);
        }

        tickParticles();

        if (phaseTicks >= total) {
            startPhase(Phase.ENDCARD);
        }
    }

    /**
     * Grows ore on deepslate cells that border air, near grid cell (22,15), by random sampling.
     * Each call makes 2 to 20 tries as p goes from 0 to 1.
     */
    private void synthesizeOre(float p) {
        int tries = 2 + (int)(p * 18);
        for (int i=0; i<tries; i++) {
            // The horizontal spread is ±(5+5p) columns and the vertical spread ±(3+3p) rows around
            // the centre cell.
            int cx = 22 + (int)((rng.nextFloat() - 0.5f) * (10 + 10*p));
            int cy = 15 + (int)((rng.nextFloat() - 0.5f) * (6 + 6*p));
            // Keeps tries off the outer columns and rows.
            cx = Mth.clamp(cx, 2, W-3);
            cy = Mth.clamp(cy, 3, H-3);

            if (!hasAirNeighbor(cx, cy)) continue;
            // Cells already turned into ORE_MARK fail this test, so they stop growing.
            if (world[cx][cy] != DEEPSLATE) continue;

            if (oreProg[cx][cy] < 1f) {
                // Each hit adds 0.18..0.53. At p = 0 a cell needs 6 hits to reach 1. At p = 1 it
                // needs 2.
                oreProg[cx][cy] = Mth.clamp(oreProg[cx][cy] + (0.18f + 0.35f * p), 0f, 1f);
                // Progress of 0.98 or more snaps to 1 and changes the block to ORE_MARK, which
                // enables the texture in renderWorld.
                if (oreProg[cx][cy] >= 0.98f) { world[cx][cy] = ORE_MARK; oreProg[cx][cy] = 1f; }

                // Each successful hit also emits a small burst of 2 to 5 sparks from the cell
                // centre.
                float px = cellCx(cx), py = cellCy(cy);
                for (int k=0; k<2+(int)(p*3); k++) {
                    float ang = (float)(rng.nextFloat() * Math.PI * 2.0);
                    float sp = 0.3f + rng.nextFloat() * (1.1f + 1.2f * p);
                    float vx = (float)Math.cos(ang) * sp;
                    float vy = (float)Math.sin(ang) * sp - (0.15f + 0.25f * p);
                    particles.add(Particle.make(px, py, vx, vy, 14 + rng.nextInt(16)));
                }

                if (rng.nextFloat() < (0.06f + 0.10f*p))
                    playCue(soundOf(SoundEvents.AMETHYST_CLUSTER_STEP), 0.14f, 0.75f + rng.nextFloat()*0.35f);
            }
        }
    }

    /**
     * Checks the 8 surrounding cells. Positions off the grid are skipped, so they never count as
     * air.
     */
    private boolean hasAirNeighbor(int x, int y) {
        for (int dx=-1; dx<=1; dx++) for (int dy=-1; dy<=1; dy++) {
            if (dx==0 && dy==0) continue;
            int xx=x+dx, yy=y+dy;
            if (xx<0||yy<0||xx>=W||yy>=H) continue;
            if (world[xx][yy] == AIR) return true;
        }
        return false;
    }

    /**
     * Mist is spawned only in AIR cells of rows 4..19. Picks that land on solid cells are dropped,
     * so fewer than n particles may appear.
     */
    private void spawnCaveMist(float p) {
        if (p <= 0f) return;
        int n = 1 + (int)(p * 6);
        for (int i=0; i<n; i++) {
            int tx = rng.nextInt(W);
            int ty = 4 + rng.nextInt(16);
            if (world[tx][ty] != AIR) continue;
            float px = cellCx(tx), py = cellCy(ty);
            float vx = (rng.nextFloat()-0.5f) * 0.45f;
            float vy = -0.10f - rng.nextFloat() * (0.25f + 0.35f*p);
            particles.add(Particle.make(px, py, vx, vy, 18 + rng.nextInt(22)));
        }
    }

    /**
     * Iterating from the end lets remove(i) delete a particle without skipping the one after it.
     */
    private void tickParticles() {
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.tick();
            if (p.life <= 0) particles.remove(i);
        }
    }

    /**
     * Every 26th tick there is a 55% chance of a quiet portal hum under the card.
     */
    private void tickEndcard() {
        if (phaseTicks % 26 == 0 && rng.nextFloat() < 0.55f) {
            playCue(soundOf(SoundEvents.PORTAL_AMBIENT), 0.16f, 0.72f + rng.nextFloat()*0.22f);
        }
        // Closes at tick 225, when the render-side fade-out has reached full black.
        if (phaseTicks >= END_HOLD + END_FADE_OUT) closeNow();
    }

    private void renderEndcard(GuiGraphicsExtractor ctx) {
        ctx.fill(0, 0, this.width, this.height, COL_VOID);

        // subtle purple backdrop
        ctx.fill(0, 0, this.width, this.height, (0x35 << 24) | 0x2A0038);

        // fade in from black
        float in = smooth(Mth.clamp(phaseTicks / 35f, 0f, 1f));
        // Black overlay that starts opaque and clears over the first 35 ticks.
        int inAlpha = (int)(in * 255) & 0xFF;
        ctx.fill(0, 0, this.width, this.height, (255 - inAlpha) << 24);

        // Optional override cap (used to make the card smaller)
        int maxW = (int)(this.width * 0.90f);
        int maxH = (int)(this.height * 0.78f);
        int boxW = Math.min(END_CARD_OVERRIDE_W, maxW);
        int boxH = Math.min(END_CARD_OVERRIDE_H, maxH);

        // Fit the card into the box, keeping the texture's aspect ratio.
        float aspect = (endTexH <= 0) ? 2.0f : (endTexW / (float) endTexH);
        int cardW = boxW;
        // Example: a 720-wide box gives height 360, which exceeds 240. The card is then refit to
        // 480x240.
        int cardH = (int)(cardW / Math.max(0.01f, aspect));
        if (cardH > boxH) { cardH = boxH; cardW = (int)(cardH * aspect); }

        // safety
        cardW = Math.max(1, cardW);
        cardH = Math.max(1, cardH);

        // center the card
        int x = (this.width - cardW) / 2;
        int y = (this.height - cardH) / 2;

        // subtle border
        ctx.fill(x - 4, y - 4, x + cardW + 4, y + cardH + 4, 0xAA000000);

        // Draws the whole PNG using the size read by readTextureSize.
        if (endCardPresent) {
            // Draw the whole PNG scaled into the card rect
            drawFullTexture(ctx, END_CARD_TEX, x, y, cardW, cardH, endTexW, endTexH, 0xFFFFFFFF);
        } else {
            // A dark fill stands in for the card when the PNG is absent.
            ctx.fill(x, y, x + cardW, y + cardH, 0xFF140018);
        }

        // glitch overlay on top
        renderGlitchOverlay(ctx, 1f);

        // fade out at end
        if (phaseTicks > END_HOLD) {
            // Fades to black between tick 180 and tick 225.
            float out = smooth(Mth.clamp((phaseTicks - END_HOLD) / (float)END_FADE_OUT, 0f, 1f));
            int a = (int)(out * 255) & 0xFF;
            ctx.fill(0, 0, this.width, this.height, a << 24);
        }
    }

    private void renderWorld(GuiGraphicsExtractor ctx) {
        // 0..1 pulse used to make corrupted bedrock throb.
        float bedPulse = 0.5f + 0.5f * (float)Math.sin(ticks * 0.2f);

        for (int y=0; y<H; y++) {
            for (int x=0; x<W; x++) {
                int t = world[x][y];
                // Smoothstep of the corruption value, so the colour blend eases in and out.
                float c = smooth(corrupt[x][y]);

                int normal = colorNormal(t, x, y);
                int target = colorCorrupted(t, x, y);

                if (t == BEDROCK) {
                    float extra = 0.18f * bedPulse;
                    // Bedrock's corrupted colour is pushed up to 18% further toward the brightest
                    // purple.
                    target = lerpColor(target, COL_COR_C, extra);
                }

                // Example: c = 0.5 gives an equal mix of the normal and corrupted colours.
                int col = lerpColor(normal, target, c);

                int px0 = cellX0(x), py0 = cellY0(y);
                int px1 = cellX1(x), py1 = cellY1(y);

                // Eaten cells ignore both colours and draw pure black.
                if (voidMask[x][y]) col = COL_VOID;

                ctx.fill(px0, py0, px1, py1, col);

                if (phase == Phase.SCENE_3) {
                    float op = oreProg[x][y];
                    if (op > 0f) {
                        int a = (int)(Mth.clamp(op, 0f, 1f) * 255f) & 0xFF;
                        // Glow alpha is half the progress alpha, capped at 120.
                        int glow = (int)Math.min(120f, (a/2f)) << 24 | 0x00D28CFF;
                        ctx.fill(px0, py0, px1, py1, glow);

                        int alpha = (int)(Mth.clamp(op, 0f, 1f) * 255f) & 0xFF;
                        // The deepslate variant is preferred when it exists.
                        Identifier oreTex = deepOrePresent ? DEEP_ORE_TEX : ORE_TEX;
                        // Only finished ore cells get the texture. Cells still growing show just
                        // the glow.
                        if (t == ORE_MARK && (deepOrePresent || orePresent))
                            drawFullTexture(ctx, oreTex, px0, py0, Math.max(1, px1-px0), Math.max(1, py1-py0), 16, 16, (alpha<<24) | 0x00FFFFFF);
                    }
                }

                // A faint 1 px top and left highlight outlines each cell. Its alpha falls from 34
                // to 0 as the cell corrupts.
                int edgeA = (int)(34 * (1f - c)) & 0xFF;
                int edge = (edgeA << 24) | 0x00FFFFFF;
                ctx.fill(px0, py0, px1, py0 + 1, edge);
                ctx.fill(px0, py0, px0 + 1, py1, edge);
            }
        }
    }

    private void renderParticles(GuiGraphicsExtractor ctx) {
        for (Particle p : particles) {
            // Alpha follows the square of remaining life. At half life a particle is at 25%.
            int a = (int)(p.alpha() * 255f) & 0xFF;
            int col = (a << 24) | 0x00D200FF;
            int x0 = (int)p.x, y0 = (int)p.y;
            ctx.fill(x0, y0, x0+2, y0+2, col);
            // Occasional trailing streak, chosen with rng at render time, so it flickers between
            // frames.
            if (p.life % 6 == 0 && rng.nextFloat() < 0.35f) {
                ctx.fill(x0-2, y0, x0, y0+1, withAlpha(COL_COR_C, a/4));
            }
        }
    }

    private void renderVeins(GuiGraphicsExtractor ctx) {
        // riseProgress is 0 outside the three scenes, so grid veins never draw in TITLE or
        // ENDCARD.
        float p = riseProgress();
        if (p <= 0f) return;
        // Veins begin at 10% rise. Their alpha peaks at 120.
        float show = smooth(Mth.clamp((p - 0.10f) / 0.90f, 0f, 1f));
        int a = (int)(show * 120f) & 0xFF;
        int col = (a << 24) | 0x00D28CFF;

        for (Vein v : veins) {
            int segs = Mth.clamp((int)(v.points.size() * show), 0, v.points.size()-1);
            for (int i=0; i<segs; i++) {
                P a0 = v.points.get(i);
                P a1 = v.points.get(i+1);
                // Grid points map to cell centres in pixels.
                int x0 = (int)cellCx(a0.x), y0 = (int)cellCy(a0.y);
                int x1 = (int)cellCx(a1.x), y1 = (int)cellCy(a1.y);
                drawSegment(ctx, x0, y0, x1, y1, col);
            }
        }
    }

    /**
     * The glitch overlay in scenes starts at 16% rise. In SCENE_3 a second ramp over the first 120
     * ticks after S3_PRE also applies, and the larger value wins.
     */
    private void renderStrangerOverlay(GuiGraphicsExtractor ctx) {
        float p = riseProgress();
        float g = smooth(Mth.clamp((p - 0.16f) / 0.84f, 0f, 1f));
        if (phase == Phase.SCENE_3) {
            float strangerT = (phaseTicks <= S3_PRE) ? 0f : Mth.clamp((phaseTicks - S3_PRE) / 120f, 0f, 1f);
            g = Math.max(g, smooth(strangerT));
        }
        // Skips the overlay entirely before either ramp starts.
        if (g <= 0f) return;
        renderGlitchOverlay(ctx, g);
    }

    private void renderGlitchOverlay(GuiGraphicsExtractor ctx, float intensity) {
        intensity = Mth.clamp(intensity, 0f, 1f);

        int band = 7;
        // Scanlines every 7 px move 2 px per tick.
        int off = (ticks * 2) % band;
        // Scanline alpha runs from 14 to 69 with intensity.
        int aScan = (int)(14 + 55 * intensity) & 0xFF;
        int colScan = (aScan << 24) | 0x12001A;
        for (int y = off; y < this.height; y += band) ctx.fill(0, y, this.width, y + 1, colScan);

        // From 1 to 11 horizontal tear bands, depending on intensity.
        int tears = 1 + (int)(intensity * 10);
        for (int i=0; i<tears; i++) {
            // Positions come from hash01 of ticks, so they stay fixed across frames within a tick
            // and jump on the next tick.
            float h = hash01((ticks*17 + i*31), (991 + i*7), 733);
            int yy = (int)(h * (this.height - 1));
            int hh = 1 + (int)(hash01(i, ticks, 911) * (1 + intensity*3));
            int a = (int)(10 + 85 * intensity) & 0xFF;

            // Shift of up to ±3% of the width, scaled down at low intensity.
            int shift = (int)((hash01(ticks, i, 321) - 0.5f) * (this.width * 0.06f) * (0.25f + 0.75f*intensity));
            int col = (a << 24) | 0x00C400FF;
            int col2 = ((a/2) << 24) | 0x00FFFFFF;

            // The band is split at the shift point. The larger part gets the purple colour and the
            // edge strip gets faint white, on the right for a positive shift and on the left for a
            // negative one.
            if (shift >= 0) {
                ctx.fill(0, yy, Math.max(0, this.width - shift), Math.min(this.height, yy + hh), col);
                ctx.fill(Math.max(0, this.width - shift), yy, this.width, Math.min(this.height, yy + hh), col2);
            } else {
                int s = -shift;
                ctx.fill(s, yy, this.width, Math.min(this.height, yy + hh), col);
                ctx.fill(0, yy, Math.min(this.width, s), Math.min(this.height, yy + hh), col2);
            }
        }

        // Up to 45 one-pixel purple blips.
        int blips = (int)(intensity * 45);
        for (int i=0; i<blips; i++) {
            float rx = hash01(i, ticks, 1001);
            float ry = hash01(ticks, i, 2002);
            int x = (int)(rx * (this.width - 1));
            int y = (int)(ry * (this.height - 1));
            int a = (int)(20 + 70 * intensity) & 0xFF;
            int col = (a << 24) | 0x00E6B8FF;
            int w = 1 + (int)(hash01(i, ticks, 3030) * 2);
            int h = 1;
            ctx.fill(x, y, Math.min(this.width, x + w), Math.min(this.height, y + h), col);
        }

        // A red wash of up to alpha 28 over the whole frame.
        int rA = (int)(28 * intensity) & 0xFF;
        ctx.fill(0, 0, this.width, this.height, (rA << 24) | 0xFF1A1A);
    }

    private void updateCorruptionWave(float pRise) {
        float waveTime = ticks * 0.10f;
        for (int x=0; x<W; x++) {
            // Example: pRise 0.5 with a column delay of 0.1 gives cp = 0.4*1.15 = 0.46.
            float cp = Mth.clamp((pRise - columnDelay[x]) * 1.15f, 0f, 1f);
            // cp = 0 puts the front on the bottom row, 23. cp = 1 puts it at -3, above the top. cp
            // = 0.5 puts it at 10.
            float front = (H - 1) - (cp * (H + 2));
            float wave = 1.0f * (float)Math.sin(waveTime + x * 0.55f);
            // The jitter is hashed from the current front row, so it jumps when the front crosses
            // a row.
            float jag = (hash01(x, (int)front, 311) - 0.5f) * 0.9f;
            float f = front + wave + jag;

            for (int y=0; y<H; y++) {
                // Cells at or below the front aim for full corruption. Cells above it aim for
                // none, so the wave can briefly pull corruption back.
                float target = (y >= f) ? 1f : 0f;
                // Once a column starts, its bottom row is held at 0.55..1 even if the front is
                // still below it.
                if (y == H-1 && cp > 0f) target = Math.max(target, 0.55f + 0.45f*cp);

                float cur = corrupt[x][y];
                // Each tick closes 8% to 18% of the gap to the target, so cells lag a few ticks
                // behind the front.
                float speed = 0.08f + 0.10f * cp;
                corrupt[x][y] = Mth.clamp(cur + (target - cur) * speed, 0f, 1f);
            }
        }
    }

    private void dissolveToVoid(float pEat) {
        for (int y=0; y<H; y++) {
            for (int x=0; x<W; x++) {
                float c = corrupt[x][y];
                // Only cells at least 85% corrupted can be eaten.
                if (c < 0.85f) continue;
                float r = hash01(x, y, 911);
                // Same hash seed as the title dissolve. Example: r = 0.5 is eaten after pEat 0.55.
                // Cells with r above about 0.909 survive.
                if (pEat > r * 1.10f) voidMask[x][y] = true;
            }
        }
    }

    /**
     * Leaves world untouched, since the phase generators overwrite it.
     */
    private void clearCorruption() {
        for (int x=0; x<W; x++) for (int y=0; y<H; y++) {
            corrupt[x][y] = 0f;
            voidMask[x][y] = false;
            oreProg[x][y] = 0f;
        }
    }

    private void spawnBedrockParticles(float pRise) {
        if (pRise <= 0f) return;
        int count = 2 + (int)(pRise * 6);
        for (int i=0; i<count; i++) {
            int tx = rng.nextInt(W);
            // Always the bottom row. py lands 70% of the way down that cell.
            int ty = H-1;
            float px = cellCx(tx);
            float py = cellY0(ty) + cellH(ty) * 0.7f;
            float vx = (rng.nextFloat() - 0.5f) * 0.6f;
            float vy = 0.6f + rng.nextFloat() * 1.6f;
            // vy is negated, so the sparks rise at 0.6..2.2 px per tick.
            particles.add(Particle.make(px, py, vx, -vy, 18 + rng.nextInt(18)));
        }
    }

    private void spawnFrontParticles(float pRise) {
        if (pRise <= 0f) return;
        int count = 2 + (int)(pRise * 10);
        for (int i=0; i<count; i++) {
            int tx = rng.nextInt(W);
            int ty = H-1;
            // Scans down to the topmost cell above 55% corruption. If none qualifies, the spark
            // stays on the bottom row.
            for (int y=0; y<H; y++) {
                if (corrupt[tx][y] > 0.55f) { ty = y; break; }
            }
            float px = cellCx(tx), py = cellCy(ty);
            float ang = (float)(rng.nextFloat() * Math.PI * 2.0);
            float sp = 0.5f + rng.nextFloat() * 1.8f;
            float vx = (float)Math.cos(ang) * sp;
            float vy = (float)Math.sin(ang) * sp - (0.4f + rng.nextFloat()*0.6f);
            particles.add(Particle.make(px, py, vx, vy, 14 + rng.nextInt(18)));
        }
    }

    /**
     * Mutable particle state. Only tickParticles advances it.
     */
    @Environment(EnvType.CLIENT)
    private static final class Particle {
        float x,y,vx,vy;
        int life, maxLife;
        static Particle make(float x,float y,float vx,float vy,int life){
            Particle p=new Particle();
            p.x=x;p.y=y;p.vx=vx;p.vy=vy;p.life=life;p.maxLife=life;
            return p;
        }
        void tick(){
            // Adds gravity of 0.02 px per tick downward, since y grows downward, and then damps
            // both velocities.
            x+=vx; y+=vy; vy+=0.020f;
            vx*=0.965f; vy*=0.980f;
            life--;
        }
        float alpha(){
            // Example: 10 of 20 ticks left gives t = 0.5 and alpha 0.25.
            float t = Mth.clamp(life/(float)Math.max(1,maxLife), 0f, 1f);
            return t*t;
        }
    }

    /**
     * Grid cell coordinates.
     */
    @Environment(EnvType.CLIENT)
    private record P(int x, int y) {}
    /**
     * A chain of grid points. renderVeins joins consecutive points.
     */
    @Environment(EnvType.CLIENT)
    private record Vein(List<P> points) {}

        /**
         * Pixel coordinate pair used by the title veins.
         */
        @Environment(EnvType.CLIENT)
        private record FP(float x, float y) {}
        /**
         * A chain of pixel points.
         */
        @Environment(EnvType.CLIENT)
        private record VeinPx(List<FP> points) {}

    private void generateVeins(int n) {
        veins.clear();
        for (int i=0; i<n; i++) {
            int x = rng.nextInt(W);
            int y = H - 1;
            // Each path has 10..21 points.
            int len = 10 + rng.nextInt(12);
            List<P> pts = new ArrayList<>(len);
            int cx = x, cy = y;
            for (int k=0; k<len; k++) {
                pts.add(new P(cx, cy));
                int dx = rng.nextInt(5) - 2;    // small sideways jitter
                // Climbs 1 or 2 rows per step. After clamping at row 0, the remaining points
                // repeat on the top row.
                int dy = -(1 + rng.nextInt(2)); // always climbs upward
                dx += (W/2 - cx) / 40;
                cx = Mth.clamp(cx+dx, 0, W-1);
                cy = Mth.clamp(cy+dy, 0, H-1);
            }
            veins.add(new Vein(pts));
        }
    }

    /**
     * Integer line walk that stamps a 3x3 dot on every pixel step, so it stays unbroken at any
     * slope.
     */
    private void drawSegment(GuiGraphicsExtractor ctx, int x0, int y0, int x1, int y1, int col) {
        int dx = Math.abs(x1-x0);
        int dy = Math.abs(y1-y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;

        int x=x0, y=y0;
        while (true) {
            ctx.fill(x-1, y-1, x+2, y+2, col);
            // Stops once both coordinates match the end point.
            if (x==x1 && y==y1) break;
            int e2 = 2*err;
            if (e2 > -dy) { err -= dy; x += sx; }
            if (e2 < dx) { err += dx; y += sy; }
        }
    }

    private void generateFieldWorld() {
        for (int x=0; x<W; x++) for (int y=0; y<H; y++) world[x][y] = AIR;
        for (int x=0; x<W; x++) world[x][H-1] = BEDROCK;

        // Layers: row 17 grass, rows 18..19 dirt, rows 20..22 stone, row 23 bedrock.
        int groundY = 17;
        for (int x=0; x<W; x++) {
            world[x][groundY] = GRASS;
            world[x][groundY+1] = DIRT;
            world[x][groundY+2] = DIRT;
            for (int y=groundY+3; y<H-1; y++) world[x][y] = STONE;
        }

        // Each column from 2 to 41 has a 13% chance of a 1- or 2-cell bump above the ground.
        for (int x=2; x<W-2; x++) {
            if (rng.nextFloat() < 0.13f) {
                int bump = 1 + rng.nextInt(2);
                for (int k=0; k<bump; k++) {
                    int y = groundY-1-k;
                    // For a 2-cell bump the second pass turns the first grass into dirt, leaving
                    // grass at row 15 and dirt at rows 16 and 17.
                    setSafe(x, y, GRASS);
                    setSafe(x, y+1, DIRT);
                }
            }
        }

        // Trees and the house sit at fixed columns on row 16, just above the grass.
        placeTree(7, groundY-1);
        placeTree(14, groundY-1);
        placeTree(32, groundY-1);
        placeHouse(22, groundY-1);
    }

    private void generateMountainWorld() {
        for (int x=0; x<W; x++) for (int y=0; y<H; y++) world[x][y] = AIR;
        for (int x=0; x<W; x++) world[x][H-1] = BEDROCK;

        int base = 16;
        for (int x=0; x<W; x++) {
            // Two sines give a rolling ridge of about ±5.3 rows. A fixed hash adds up to ±2.4
            // more.
            float n = (float)Math.sin(x*0.45f) * 2.2f + (float)Math.sin(x*0.18f + 1.7f) * 3.1f;
            n += (hash01(x, 0, 123) - 0.5f) * 4.8f;
            // Peak row is 16 minus clamp(4+n, 2, 10), giving rows 6..14.
            int peak = base - (int)Mth.clamp(4f + n, 2f, 10f);
            peak = Mth.clamp(peak, 3, H-6);

            setSafe(x, peak, STONE);
            for (int y=peak+1; y<H-1; y++) setSafe(x, y, STONE);

            // Columns whose peak is at row 10 or higher up get a snow cap, sometimes two cells
            // deep.
            if (peak <= 10) {
                setSafe(x, peak-1, SNOW);
                if (hash01(x, 2, 77) > 0.6f) setSafe(x, peak-2, SNOW);
            }
            // When this hash is above 0.74, a stone cell sits above the peak, replacing any snow
            // there.
            if (hash01(x, peak, 333) > 0.74f) setSafe(x, peak-1, STONE);
        }
    }

    private void generateCaveWorld() {
        for (int x=0; x<W; x++) for (int y=0; y<H; y++) world[x][y] = DEEPSLATE;
        // The top four rows are open air.
        for (int y=0; y<4; y++) for (int x=0; x<W; x++) world[x][y] = AIR;

        for (int x=0; x<W; x++) for (int y=4; y<H-1; y++) {
            float n = hash01(x, y, 999);
            // The bias varies between about 0.12 and 0.98 by column and row. A cell becomes air
            // when its hash exceeds the bias, so caves are denser where the bias is low.
            float bias = 0.55f + 0.25f * (float)Math.sin(x*0.22f) + 0.18f * (float)Math.sin(y*0.35f);
            if (n > bias) world[x][y] = AIR;
        }

        // Bedrock is laid after carving, so the bottom row is always solid.
        for (int x=0; x<W; x++) world[x][H-1] = BEDROCK;

        // Seven deepslate pillars rise 4..10 cells from row 22. They never go above row 4.
        for (int i=0; i<7; i++) {
            int px = 2 + rng.nextInt(W-4);
            int ph = 4 + rng.nextInt(7);
            for (int y=H-2; y>H-2-ph; y--) if (y > 3) world[px][y] = DEEPSLATE;
        }
    }

    private void placeTree(int x, int groundTopY) {
        // The trunk is 4 or 5 cells tall, growing up from groundTopY.
        int trunkH = 4 + rng.nextInt(2);
        for (int i=0; i<trunkH; i++) setSafe(x, groundTopY-i, WOOD);

        int topY = groundTopY-(trunkH-1);
        // A 5x5 canopy centred on the trunk top, minus the four corners where |dx|+|dy| is 4.
        for (int dx=-2; dx<=2; dx++) for (int dy=-2; dy<=2; dy++) {
            if (Math.abs(dx)+Math.abs(dy) <= 3) setSafe(x+dx, topY+dy, LEAF);
        }
        setSafe(x, topY-2, LEAF);
    }

    private void placeHouse(int x, int groundTopY) {
        // A 7-wide, 5-tall outline centred on x with its floor on groundTopY.
        int left = x-3, top = groundTopY-4, right = x+3, bottom = groundTopY;

        for (int xx=left; xx<=right; xx++) for (int yy=top; yy<=bottom; yy++) {
            boolean border = (xx==left||xx==right||yy==top||yy==bottom);
            if (border) setSafe(xx, yy, PLANK);
        }
        // The roof row is one cell wider on each side.
        for (int xx=left-1; xx<=right+1; xx++) setSafe(xx, top-1, PLANK);
        setSafe(x-1, top+2, GLASS);
        setSafe(x+1, top+2, GLASS);
        // Two cells of the middle column are cleared as a doorway.
        setSafe(x, bottom, AIR);
        setSafe(x, bottom-1, AIR);
    }

    private void setSafe(int x, int y, int t) {
        // Writes off the grid are ignored. This lets trees, bumps and roofs near the edges clip.
        if (x<0||y<0||x>=W||y>=H) return;
        world[x][y] = t;
    }

    private void computeLayout() {
        // Rounded boundaries make the last entry equal the screen size exactly. Example: width 854
        // gives cells of 19 or 20 px, and gx[44] = 854.
        for (int i=0; i<=W; i++) gx[i] = Math.round(i * (this.width / (float)W));
        for (int j=0; j<=H; j++) gy[j] = Math.round(j * (this.height / (float)H));
        int cw = Math.max(1, gx[1]-gx[0]);
        int ch = Math.max(1, gy[1]-gy[0]);
        // Example: an 854x480 screen gives min(19, 20) = 19.
        avgCell = Math.max(6, Math.min(cw, ch));
    }

    /**
     * Clamping to 0..W keeps any column index inside the W+1 boundary array.
     */
    private int cellX0(int x){ return gx[Mth.clamp(x, 0, W)]; }
    private int cellX1(int x){ return gx[Mth.clamp(x+1, 0, W)]; }
    private int cellY0(int y){ return gy[Mth.clamp(y, 0, H)]; }
    private int cellY1(int y){ return gy[Mth.clamp(y+1, 0, H)]; }
    /**
     * Never less than 1.
     */
    private int cellH(int y){ return Math.max(1, cellY1(y)-cellY0(y)); }

    /**
     * Pixel centre of the cell, used for particles and veins.
     */
    private float cellCx(int x){ return (cellX0(x)+cellX1(x)) * 0.5f; }
    private float cellCy(int y){ return (cellY0(y)+cellY1(y)) * 0.5f; }

    /**
     * Scene 3 reports its synth progress, so veins and the glitch overlay ramp with ore growth.
     */
    private float riseProgress() {
        if (phase == Phase.SCENE_1) {
            if (phaseTicks <= S1_PRE) return 0f;
            return Mth.clamp((phaseTicks - S1_PRE) / (float)S1_RISE, 0f, 1f);
        }
        if (phase == Phase.SCENE_2) {
            if (phaseTicks <= S2_PRE) return 0f;
            return Mth.clamp((phaseTicks - S2_PRE) / (float)S2_RISE, 0f, 1f);
        }
        if (phase == Phase.SCENE_3) {
            if (phaseTicks <= S3_PRE) return 0f;
            return Mth.clamp((phaseTicks - S3_PRE) / (float)S3_SYNTH, 0f, 1f);
        }
        return 0f;
    }

    private int colorNormal(int t, int x, int y) {
        return switch (t) {
            // AIR is fully transparent, so the background shows through.
            case AIR -> 0x00000000;
            case GRASS -> vary(COL_GRASS, x, y, 14);
            case DIRT -> vary(COL_DIRT, x, y, 16);
            case STONE -> vary(COL_STONE, x, y, 14);
            // Bedrock uses a two-tone checkerboard instead of noise.
            case BEDROCK -> (x+y)%2==0 ? COL_BED_1 : COL_BED_2;
            case WOOD -> vary(COL_WOOD, x, y, 14);
            case LEAF -> vary(COL_LEAF, x, y, 16);
            case PLANK -> vary(COL_PLANK, x, y, 14);
            case GLASS -> COL_GLASS;
            case SNOW -> vary(COL_SNOW, x, y, 10);
            case DEEPSLATE -> vary(COL_DEEP, x, y, 10);
            case ORE_MARK -> vary(COL_DEEP, x, y, 10);
            // Magenta flags any id this switch does not list.
            default -> 0xFFFF00FF;
        };
    }

    private int colorCorrupted(int t, int x, int y) {
        int base = switch (t) {
            // Corrupted air gets a faint tint at alpha 34.
            case AIR -> withAlpha(COL_COR_A, 34);
            case GRASS, DIRT -> COL_COR_B;
            case STONE, BEDROCK, DEEPSLATE -> COL_COR_A;
            case WOOD, PLANK -> lerpColor(COL_COR_B, COL_COR_C, 0.25f);
            case LEAF -> lerpColor(COL_COR_B, COL_COR_C, 0.45f);
            case GLASS -> withAlpha(COL_COR_C, 168);
            case SNOW -> lerpColor(COL_COR_A, COL_COR_C, 0.35f);
            case ORE_MARK -> lerpColor(COL_COR_A, COL_COR_C, 0.70f);
            default -> COL_COR_B;
        };
        // Each cell shimmers with its own phase, moving up to 10% toward the brightest purple.
        float f = 0.5f + 0.5f*(float)Math.sin(ticks * 0.12f + x*0.7f + y*0.3f);
        return lerpColor(base, COL_COR_C, 0.10f*f);
    }

    /**
     * startPhase clears cueCalm just before calling this, so the layer plays each time scene 1 or
     * 2 begins.
     */
    private void startAmbientLayer() {
        if (cueCalm) return;
        cueCalm = true;
        playCue(soundOf(SoundEvents.MUSIC_BIOME_MEADOW), 0.55f, 0.95f);
        playCue(soundOf(SoundEvents.BEACON_AMBIENT), 0.20f, 0.85f);
    }

    /**
     * Non-looping with no delay, relative to the listener at offset zero and without attenuation,
     * so volume does not depend on the camera.
     */
    private void playCue(SoundEvent e, float vol, float pitch) {
        // Non-positional, master-category sound
        mc.getSoundManager().play(new SimpleSoundInstance(e.location(), SoundSource.MASTER, vol, pitch,
                SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
    }

    /**
     * Resets every one-shot guard. It runs on every phase start.
     */
    private void clearSoundCues() {
        cueCalm=false; cueWake=false; cuePulse1=false; cuePulse2=false;
        cueCollapse=false; cueFade=false; cueSwap=false; cueSynth=false;
            cueTitleStart=false; cueTitlePulseA=false; cueTitlePulseB=false; cueTitleDevour=false; cueTitleEnd=false;
    }

    /**
     * Overloads let each SoundEvents constant be passed whether it is a plain SoundEvent or a
     * Holder.
     */
    private static SoundEvent soundOf(SoundEvent e){ return e; }
    /**
     * Unwraps the holder to its sound event.
     */
    private static SoundEvent soundOf(Holder<SoundEvent> e){ return e.value(); }

    private void checkResources() {
        endCardPresent = hasResource(END_CARD_TEX);
        orePresent = hasResource(ORE_TEX);
        deepOrePresent = hasResource(DEEP_ORE_TEX);

        if (endCardPresent) {
            // The PNG size is read only when the card exists. Otherwise the 512x256 defaults stay.
            readTextureSize(END_CARD_TEX);
            LOG.info("[CorruptionIntroScreen] End card found: {} ({}x{})", END_CARD_TEX, endTexW, endTexH);
        } else {
            LOG.warn("[CorruptionIntroScreen] Missing end card: assets/chroma/textures/gui/corruption_update_card.png");
        }
    }

    private boolean hasResource(Identifier id) {
        try {
            // Any exception from the resource lookup counts as absent.
            return mc.getResourceManager().getResource(id).isPresent();
        } catch (Throwable ignored) { return false; }
    }

    private void readTextureSize(Identifier id) {
        try {
            Optional<Resource> res = mc.getResourceManager().getResource(id);
            // If lookup or decoding fails, endTexW and endTexH keep their previous values.
            if (res.isEmpty()) return;
            // try-with-resources closes both the stream and the decoded image once the size is
            // read.
            try (InputStream in = res.get().open();
                 NativeImage img = NativeImage.read(in)) {
                if (img != null) {
                    endTexW = Math.max(1, img.getWidth());
                    endTexH = Math.max(1, img.getHeight());
                }
            }
        } catch (Throwable ignored) {}
    }


    private void captureTitleScreenFrame() {
        // Releases any earlier capture before requesting a new one.
        destroyTitleCapture();
        try {
            RenderTarget fb = mc.getMainRenderTarget();
            // The screenshot arrives through this callback rather than as a return value.
            Screenshot.takeScreenshot(fb, img -> {
                if (img == null) {
                    titleCapturePresent = false;
                    return;
                }
                // Texture creation and registration are handed to the client's task queue.
                mc.execute(() -> {
                    try {
                        titleCapW = Math.max(1, img.getWidth());
                        titleCapH = Math.max(1, img.getHeight());
                        // On success, the image goes into the dynamic texture, which
                        // destroyTitleCapture later closes.
                        titleCaptureTexObj = new DynamicTexture(() -> "chroma:corruption_title_capture", img);
                        mc.getTextureManager().register(TITLE_CAPTURE_TEX, titleCaptureTexObj);
                        titleCapturePresent = true;
                        LOG.info("[CorruptionIntroScreen] Captured title frame: {}x{}", titleCapW, titleCapH);
                    } catch (Throwable t) {
                        // On failure, the image is closed here because no texture took it.
                        try { img.close(); } catch (Throwable ignored) {}
                        titleCapturePresent = false;
                        LOG.warn("[CorruptionIntroScreen] Title capture failed, falling back to black.", t);
                    }
                });
            });
        } catch (Throwable t) {
            // Any failure in starting the screenshot leaves the black fallback.
            titleCapturePresent = false;
            LOG.warn("[CorruptionIntroScreen] Title capture failed, falling back to black.", t);
        }
    }

    private void destroyTitleCapture() {
        try {
            // Any exception from close is swallowed, so the fields below are always reset.
            if (titleCaptureTexObj != null) titleCaptureTexObj.close();
        } catch (Throwable ignored) {}
        titleCaptureTexObj = null;
        titleCapturePresent = false;
        // Back to 1 so a later blit never gets a zero source size.
        titleCapW = 1; titleCapH = 1;
    }

    private void closeNow() {
        // Stops every playing sound, including this screen's ambience, before leaving with no
        // screen open.
        mc.getSoundManager().stop();
        mc.gui.setScreen(null);
    }

    private static void drawFullTexture(GuiGraphicsExtractor ctx, Identifier tex, int x, int y, int w, int h, int texW, int texH, int color) {
        // Pos size (w,h) + uv (0,0) + region (texW,texH) + texture dims (texW,texH):
        // maps the whole texture onto the w*h destination without tiling.
        ctx.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 0f, 0f, w, h, texW, texH, texW, texH, color);
    }

    /**
     * Smoothstep. 0.25 maps to 0.15625 and 0.5 stays 0.5. Inputs outside 0..1 are clamped first.
     */
    private static float smooth(float x){
        x=Mth.clamp(x,0f,1f);
        return x*x*(3f-2f*x);
    }

    /**
     * Per-channel ARGB blend with truncation. Example: halfway between 0xFF000000 and 0xFF0000FF
     * gives blue 127.
     */
    private static int lerpColor(int a, int b, float t){
        t=Mth.clamp(t,0f,1f);
        int aA=(a>>>24)&0xFF, aR=(a>>>16)&0xFF, aG=(a>>>8)&0xFF, aB=a&0xFF;
        int bA=(b>>>24)&0xFF, bR=(b>>>16)&0xFF, bG=(b>>>8)&0xFF, bB=b&0xFF;
        int oA=(int)(aA+(bA-aA)*t), oR=(int)(aR+(bR-aR)*t), oG=(int)(aG+(bG-aG)*t), oB=(int)(aB+(bB-aB)*t);
        return (oA<<24)|(oR<<16)|(oG<<8)|oB;
    }

    /**
     * Replaces the alpha byte. Only the low 8 bits of a are used.
     */
    private static int withAlpha(int argb, int a){ return ((a&0xFF)<<24)|(argb&0x00FFFFFF); }

    /**
     * Adds the same offset to red, green and blue, shifting brightness by up to ±amp/2. Alpha is
     * unchanged.
     */
    private static int vary(int col,int x,int y,int amp){
        float n=(hash01(x,y,777)-0.5f);
        int d=(int)(n*amp);
        int a=(col>>>24)&0xFF, r=(col>>>16)&0xFF, g=(col>>>8)&0xFF, b=col&0xFF;
        r=Mth.clamp(r+d,0,255);
        g=Mth.clamp(g+d,0,255);
        b=Mth.clamp(b+d,0,255);
        return (a<<24)|(r<<16)|(g<<8)|b;
    }

    /**
     * Deterministic integer hash with wrapping multiplication. The low 24 bits divided by 2^24
     * give a value in [0, 1).
     */
    private static float hash01(int x,int y,int seed){
        int h=x*374761393 + y*668265263 + seed*69069;
        h=(h^(h>>>13))*1274126177;
        h^=(h>>>16);
        return ((h & 0x00FFFFFF) / (float)0x01000000);
    }

    /**
     * Assigned in the constructor.
     */
    private final Minecraft mc;
    /**
     * Unseeded, so layouts, veins and particles differ on each run.
     */
    private final Random rng = new Random();
    /**
     * Global tick counter used for waves and glitch timing. Unlike phaseTicks, it is never reset.
     */
    private int ticks;
}
