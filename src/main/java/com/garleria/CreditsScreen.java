/*
 * A non-pausing client screen plays a timed credits sequence over black. init scatters the item
 * icons and 150 stars at random and starts the credits music. tick moves the bouncing icons,
 * rotates the quotes and closes the screen once durationTicks is reached. extractRenderState only
 * reads the state that tick writes, and the tick counters drive both the quote fades and the
 * whole-screen fade. Escape does not close it, and removal stops all sounds.
 */
package com.garleria;

import com.garleria.item.ModItems;
import com.garleria.item.ModShinyItems;
import com.garleria.item.ModTools;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

@Environment(EnvType.CLIENT)
public class CreditsScreen extends Screen {

	private static final float ITEM_SCALE    = 2.2f;
	private static final float TEXT_SCALE    = 2.2f;
	private static final int   STAR_COUNT    = 150;
	/**
	 * Used for both the fade-in and the fade-out, so each takes 80 ticks, which is four seconds at
	 * 20 ticks per second.
	 */
	private static final int   FADE_TICKS    = 80;
	private static final float QUOTE_SCALE   = 1.5f;
	/**
	 * Each quote shows for 120 ticks. Its first and last QUOTE_FADE_TICKS of those are spent
	 * fading in and out.
	 */
	private static final int   QUOTE_DURATION = 120;
	private static final int   QUOTE_FADE_TICKS = 20;
	private static final int   QUOTE_GAP_PX  = 30;

	private static final Component[] QUOTES = {
			Component.translatable("chroma.credits1").withStyle(ChatFormatting.GRAY),
			Component.translatable("chroma.credits2").withStyle(ChatFormatting.GRAY),
			Component.translatable("chroma.credits3").withStyle(ChatFormatting.GRAY),
			Component.translatable("chroma.credits4").withStyle(ChatFormatting.GRAY),
			Component.translatable("chroma.credits5").withStyle(ChatFormatting.GRAY),
			Component.translatable("chroma.credits6").withStyle(ChatFormatting.GRAY),
			Component.translatable("chroma.credits7").withStyle(ChatFormatting.GRAY),
			Component.translatable("chroma.credits8").withStyle(ChatFormatting.GRAY),
			Component.translatable("chroma.credits9").withStyle(ChatFormatting.GRAY),
	};

	private final ItemStack[] stacks = {
			new ItemStack(ModItems.CHROMATIC_INGOT),
			new ItemStack(ModItems.CELESTIAL_INGOT),
			new ItemStack(ModItems.SHADOW_SHARD),
			new ItemStack(ModTools.MUSIC_DISC_CELESTIAL),
			new ItemStack(ModTools.CELESTIAL_PICKAXE),
			new ItemStack(ModTools.CHROMATIC_PICKAXE),
			new ItemStack(ModShinyItems.WOODLAND_CARVER),
			new ItemStack(ModShinyItems.ETERNAL_TORCH),
	};

	/**
	 * Icon top-left positions in screen pixels, plus their per-tick velocities, indexed in step
	 * with stacks.
	 */
	private final double[] xs  = new double[stacks.length];
	private final double[] ys  = new double[stacks.length];
	private final double[] vxs = new double[stacks.length];
	private final double[] vys = new double[stacks.length];

	/**
	 * Star positions are fixed once in init. Speed and phase set each star's twinkle rate and
	 * offset.
	 */
	private final float[] starX     = new float[STAR_COUNT];
	private final float[] starY     = new float[STAR_COUNT];
	private final float[] starSpeed = new float[STAR_COUNT];
	private final float[] starPhase = new float[STAR_COUNT];

	private final ItemRenderer itemRenderer;
	private final Random random = new Random();
	private final int durationTicks;

	private int   elapsedTicks = 0;
	/**
	 * Advances a fixed 0.016 per tick, however fast frames come, and only feeds the star twinkle.
	 */
	private float time         = 0f;
	private int   quoteIndex   = 0;
	private int   quoteTicks   = 0;

	public CreditsScreen() { this(5); }

	public CreditsScreen(int durationSeconds) {
		super(Component.literal("Credits"));
		this.itemRenderer = Minecraft.getInstance().getItemRenderer();
		// Converts seconds to ticks with at least one second, so 0 or a negative value gives 20
		// ticks and the default 5 gives 100.
		this.durationTicks = Math.max(1, durationSeconds) * 20;
	}

	@Override
	public boolean isPauseScreen() { return false; }

	@Override
	public void removed() {
		Minecraft.getInstance().getSoundManager().stop();
		super.removed();
	}

	@Override
	protected void init() {
		int w = this.width, h = this.height;
		// Keeps the whole scaled icon on screen, since a 16 px item drawn at 2.2 is 35.2 px wide.
		double maxX = w - ITEM_SCALE * 16f;
		double maxY = h - ITEM_SCALE * 16f;

		for (int i = 0; i < stacks.length; i++) {
			xs[i]  = random.nextDouble() * maxX;
			ys[i]  = random.nextDouble() * maxY;
			// Speed magnitude falls in [1, 3) pixels per tick with a random sign, so no icon ever
			// stands still on an axis.
			vxs[i] = (random.nextDouble() * 2.0 + 1.0) * (random.nextBoolean() ? 1 : -1);
			vys[i] = (random.nextDouble() * 2.0 + 1.0) * (random.nextBoolean() ? 1 : -1);
		}

		for (int i = 0; i < STAR_COUNT; i++) {
			starX[i]     = random.nextFloat() * w;
			starY[i]     = random.nextFloat() * h;
			starSpeed[i] = 0.5f + random.nextFloat() * 1.5f;
			starPhase[i] = random.nextFloat() * (float) (Math.PI * 2);
		}

		SoundManager soundManager = Minecraft.getInstance().getSoundManager();
		// Stops whatever is playing so the credits track does not overlap other sounds.
		soundManager.stop();
		soundManager.play(new SimpleSoundInstance(
				ModSounds.MUSIC_CREDITS.location(),
				SoundSource.MASTER,
				1.0f, 1.0f,
				SoundInstance.createUnseededRandom(),
				false, 0,
				SoundInstance.Attenuation.NONE,
				0.0, 0.0, 0.0, true
		));
	}

	@Override
	public void tick() {
		elapsedTicks++;
		time += 0.016f;

		double maxX = this.width - ITEM_SCALE * 16f;
		double maxY = this.height - ITEM_SCALE * 16f;

		for (int i = 0; i < stacks.length; i++) {
			xs[i] += vxs[i];
			ys[i] += vys[i];
			// On touching an edge the velocity flips and the position is clamped back inside. The
			// bounds are recomputed each tick, so a resized window reins icons in.
			if (xs[i] <= 0 || xs[i] >= maxX) { vxs[i] = -vxs[i]; xs[i] = Mth.clamp(xs[i], 0, maxX); }
			if (ys[i] <= 0 || ys[i] >= maxY) { vys[i] = -vys[i]; ys[i] = Mth.clamp(ys[i], 0, maxY); }
		}

		quoteTicks++;
		if (quoteTicks >= QUOTE_DURATION) {
			quoteTicks = 0;
			// Wraps back to the first quote after the last.
			quoteIndex = (quoteIndex + 1) % QUOTES.length;
		}

		if (elapsedTicks >= durationTicks) {
			Minecraft.getInstance().gui.setScreen(null);
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
		ctx.fill(0, 0, this.width, this.height, 0xFF000000);

		for (int i = 0; i < STAR_COUNT; i++) {
			// Maps sine from [-1, 1] to [0, 1], then into [0.3, 1.0]. A sine of -1 gives 0.3,
			// which is alpha 76, so stars never vanish.
			float brightness = 0.3f + 0.7f * (0.5f + 0.5f * (float) Math.sin(time * starSpeed[i] + starPhase[i]));
			int alphaByte = (int) (brightness * 255);
			ctx.fill((int) starX[i], (int) starY[i], (int) starX[i] + 1, (int) starY[i] + 1, (alphaByte << 24) | 0xFFFFFF);
		}
		ctx.fill(0, 0, this.width, this.height, 0x44004488);

		Component title  = Component.literal("Chroma: Tools & Utilities");
		Component author = Component.literal("Author: ModAuthor");
		Matrix3x2fStack mat = ctx.pose();
		mat.pushMatrix();
		mat.scale(TEXT_SCALE, TEXT_SCALE);
		int centerX = this.width / 2;
		int centerY = this.height / 2;
		// The pose is scaled by TEXT_SCALE, so screen coordinates are divided by it first. For
		// example, centerX 240 becomes 109, which lands back near 240 px once drawn.
		int scaledX = (int) (centerX / TEXT_SCALE);
		int scaledY = (int) (centerY / TEXT_SCALE);
		int lineH = this.font.lineHeight + 6;
		ctx.centeredText(this.font, title,  scaledX, scaledY - lineH / 2, 0xFFFFFFFF);
		ctx.centeredText(this.font, author, scaledX, scaledY + lineH / 2, 0xFFFFFFFF);
		mat.popMatrix();

		// Quote (fading in and out)
		mat = ctx.pose();
		mat.pushMatrix();
		mat.scale(QUOTE_SCALE, QUOTE_SCALE);
		// Converts the author line's scaled y back to screen pixels and adds the gap. The result
		// is then divided by QUOTE_SCALE for the differently scaled quote pose.
		int authorYpx = (int) ((scaledY + lineH / 2.0f) * TEXT_SCALE);
		int quoteYpx = authorYpx + QUOTE_GAP_PX;
		int quoteX = (int) (centerX / QUOTE_SCALE);
		int quoteY = (int) (quoteYpx / QUOTE_SCALE);
		float qAlpha;
		// At quoteTicks 10 alpha is 0.5. From 20 to 100 it is full, and at 110 it is back to 0.5.
		// tick resets the counter at 120, so it is never drawn fully transparent there.
		if (quoteTicks < QUOTE_FADE_TICKS) qAlpha = (float) quoteTicks / QUOTE_FADE_TICKS;
		else if (quoteTicks > QUOTE_DURATION - QUOTE_FADE_TICKS) qAlpha = (float)(QUOTE_DURATION - quoteTicks) / QUOTE_FADE_TICKS;
		else qAlpha = 1.0f;
		qAlpha = Mth.clamp(qAlpha, 0f, 1f);
		int qCol = ((int)(qAlpha * 255) << 24) | 0xFFFFFF;
		ctx.centeredText(this.font, QUOTES[quoteIndex], quoteX, quoteY, qCol);
		mat.popMatrix();

		for (int i = 0; i < stacks.length; i++) {
			Matrix3x2fStack itemMat = ctx.pose();
			itemMat.pushMatrix();
			// Translating before scaling keeps the position in screen pixels while the icon itself
			// is drawn 2.2 times larger.
			itemMat.translate((float) xs[i], (float) ys[i]);
			itemMat.scale(ITEM_SCALE, ITEM_SCALE);
			ctx.item(stacks[i], 0, 0);
			itemMat.popMatrix();
		}

		ctx.centeredText(
				this.font,
				Component.literal("Thank you for playing \u2764"),
				this.width / 2, this.height - 20,
				0xFFFFFFFF
		);

		float alpha;
		// Both fades are checked in order, so with the default 100 ticks the fade-in covers ticks
		// 0 to 79. The fade-out then only acts from tick 80, for example tick 90 gives 10/80 =
		// 0.125.
		if (elapsedTicks < FADE_TICKS) alpha = (float) elapsedTicks / FADE_TICKS;
		else if (elapsedTicks > durationTicks - FADE_TICKS) alpha = (float)(durationTicks - elapsedTicks) / FADE_TICKS;
		else alpha = 1f;
		alpha = Mth.clamp(alpha, 0f, 1f);

		// The black overlay's opacity is the inverse of alpha, so alpha 0.125 gives an overlay
		// alpha of 223.
		int a = (int) ((1f - alpha) * 255) & 0xFF;
		ctx.fill(0, 0, this.width, this.height, (a << 24));
		// Called after the fade overlay, so whatever the base screen draws is not darkened by it.
		super.extractRenderState(ctx, mouseX, mouseY, delta);
	}

	@Override
	public boolean shouldCloseOnEsc() { return false; }
}
