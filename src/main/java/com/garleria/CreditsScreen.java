package com.garleria;

import com.garleria.item.ModItems;
import com.garleria.item.ModShinyItems;
import com.garleria.item.ModTools;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_918;

import org.joml.Matrix3x2fStack;

@Environment(EnvType.CLIENT)
public class CreditsScreen extends class_437 {

	private static final float ITEM_SCALE    = 2.2f;
	private static final float TEXT_SCALE    = 2.2f;
	private static final int   STAR_COUNT    = 150;
	private static final int   FADE_TICKS    = 80;
	private static final float QUOTE_SCALE   = 1.5f;
	private static final int   QUOTE_DURATION = 120;
	private static final int   QUOTE_FADE_TICKS = 20;
	private static final int   QUOTE_GAP_PX  = 30;

	private static final class_2561[] QUOTES = {
			class_2561.method_43471("chroma.credits1").method_27692(class_124.field_1080),
			class_2561.method_43471("chroma.credits2").method_27692(class_124.field_1080),
			class_2561.method_43471("chroma.credits3").method_27692(class_124.field_1080),
			class_2561.method_43471("chroma.credits4").method_27692(class_124.field_1080),
			class_2561.method_43471("chroma.credits5").method_27692(class_124.field_1080),
			class_2561.method_43471("chroma.credits6").method_27692(class_124.field_1080),
			class_2561.method_43471("chroma.credits7").method_27692(class_124.field_1080),
			class_2561.method_43471("chroma.credits8").method_27692(class_124.field_1080),
			class_2561.method_43471("chroma.credits9").method_27692(class_124.field_1080),
	};

	private final class_1799[] stacks = {
			new class_1799(ModItems.CHROMATIC_INGOT),
			new class_1799(ModItems.CELESTIAL_INGOT),
			new class_1799(ModItems.SHADOW_SHARD),
			new class_1799(ModTools.MUSIC_DISC_CELESTIAL),
			new class_1799(ModTools.CELESTIAL_PICKAXE),
			new class_1799(ModTools.CHROMATIC_PICKAXE),
			new class_1799(ModShinyItems.WOODLAND_CARVER),
			new class_1799(ModShinyItems.ETERNAL_TORCH),
	};

	private final double[] xs  = new double[stacks.length];
	private final double[] ys  = new double[stacks.length];
	private final double[] vxs = new double[stacks.length];
	private final double[] vys = new double[stacks.length];

	private final float[] starX     = new float[STAR_COUNT];
	private final float[] starY     = new float[STAR_COUNT];
	private final float[] starSpeed = new float[STAR_COUNT];
	private final float[] starPhase = new float[STAR_COUNT];

	private final class_918 itemRenderer;
	private final Random random = new Random();
	private final int durationTicks;

	private int   elapsedTicks = 0;
	private float time         = 0f;
	private int   quoteIndex   = 0;
	private int   quoteTicks   = 0;

	public CreditsScreen() { this(5); }

	public CreditsScreen(int durationSeconds) {
		super(class_2561.method_43470("Credits"));
		this.itemRenderer = class_310.method_1551().method_1480();
		// Clamped to at least one second (20 ticks) so a zero or negative argument still closes
		// the screen.
		this.durationTicks = Math.max(1, durationSeconds) * 20;
	}

	/**
	 * Escape does not close the credits; only the timer ends the screen.
	 */
	@Override
	public boolean method_25422() { return false; }

	@Override
	public void method_25432() {
		// Stops all sounds when leaving so the credits music does not keep playing in the game.
		class_310.method_1551().method_1483().method_4881();
		super.method_25432();
	}

	@Override
	protected void method_25426() {
		int w = this.field_22789, h = this.field_22790;
		// Item positions are limited so a scaled 16-pixel item stays fully on screen.
		double maxX = w - ITEM_SCALE * 16f;
		double maxY = h - ITEM_SCALE * 16f;

		for (int i = 0; i < stacks.length; i++) {
			xs[i]  = random.nextDouble() * maxX;
			ys[i]  = random.nextDouble() * maxY;
			// Speeds are between 1 and 3 pixels per tick in either direction, so no item starts
			// motionless.
			vxs[i] = (random.nextDouble() * 2.0 + 1.0) * (random.nextBoolean() ? 1 : -1);
			vys[i] = (random.nextDouble() * 2.0 + 1.0) * (random.nextBoolean() ? 1 : -1);
		}

		for (int i = 0; i < STAR_COUNT; i++) {
			starX[i]     = random.nextFloat() * w;
			starY[i]     = random.nextFloat() * h;
			starSpeed[i] = 0.5f + random.nextFloat() * 1.5f;
			starPhase[i] = random.nextFloat() * (float) (Math.PI * 2);
		}

		class_1144 soundManager = class_310.method_1551().method_1483();
		// Other playing sounds are stopped first so only the credits track is heard.
		soundManager.method_4881();
		soundManager.method_4873(new class_1109(
				ModSounds.MUSIC_CREDITS.comp_3319(),
				class_3419.field_15250,
				1.0f, 10.0f,
				class_1113.method_43221(),
				false, 0,
				class_1113.class_1114.field_5478,
				0.0, 0.0, 0.0, true
		));
	}

	@Override
	public void method_25393() {
		elapsedTicks++;
		// Advances at a fixed rate per tick, not per frame, so twinkling speed does not depend on
		// frame rate.
		time += 0.016f;

		// Bounds are recomputed each tick so a window resize takes effect without reinitialising
		// positions; 16 is the item size in pixels before scaling.
		double maxX = this.field_22789 - ITEM_SCALE * 16f;
		double maxY = this.field_22790 - ITEM_SCALE * 16f;

		for (int i = 0; i < stacks.length; i++) {
			xs[i] += vxs[i];
			ys[i] += vys[i];
			// Reversing velocity and clamping together keeps a fast item from staying past the
			// edge and flipping direction every tick; a resize that shrinks the screen pulls items
			// back the same way.
			if (xs[i] <= 0 || xs[i] >= maxX) { vxs[i] = -vxs[i]; xs[i] = class_3532.method_15350(xs[i], 0, maxX); }
			if (ys[i] <= 0 || ys[i] >= maxY) { vys[i] = -vys[i]; ys[i] = class_3532.method_15350(ys[i], 0, maxY); }
		}

		quoteTicks++;
		if (quoteTicks >= QUOTE_DURATION) {
			quoteTicks = 0;
			// Wraps back to the first quote after the last, so QUOTES must not be empty.
			quoteIndex = (quoteIndex + 1) % QUOTES.length;
		}

		// Closing with a null screen only after the counter passes durationTicks; the fade-out
		// below reaches full black on exactly that tick.
		if (elapsedTicks >= durationTicks) {
			class_310.method_1551().method_1507(null);
		}
	}

	@Override
	public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
		ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF000000);

		for (int i = 0; i < STAR_COUNT; i++) {
			// Brightness stays between 0.3 and 1.0, so stars never vanish completely.
			float brightness = 0.3f + 0.7f * (0.5f + 0.5f * (float) Math.sin(time * starSpeed[i] + starPhase[i]));
			int alphaByte = (int) (brightness * 255);
			ctx.method_25294((int) starX[i], (int) starY[i], (int) starX[i] + 1, (int) starY[i] + 1, (alphaByte << 24) | 0xFFFFFF);
		}
		// A translucent blue tint is drawn over the stars but under the text and items.
		ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x44004488);

		class_2561 title  = class_2561.method_43470("Chroma: Tools & Utilities");
		class_2561 author = class_2561.method_43470("Author: ModAuthor");
		Matrix3x2fStack mat = ctx.method_51448();
		mat.pushMatrix();
		mat.scale(TEXT_SCALE, TEXT_SCALE);
		int centerX = this.field_22789 / 2;
		int centerY = this.field_22790 / 2;
		// Coordinates are divided by the scale because the matrix multiplies them again when
		// drawing.
		int scaledX = (int) (centerX / TEXT_SCALE);
		int scaledY = (int) (centerY / TEXT_SCALE);
		int lineH = this.field_22793.field_2000 + 6;
		ctx.method_27534(this.field_22793, title,  scaledX, scaledY - lineH / 2, 0xFFFFFFFF);
		ctx.method_27534(this.field_22793, author, scaledX, scaledY + lineH / 2, 0xFFFFFFFF);
		mat.popMatrix();

		// Quote (fading in and out)
		mat = ctx.method_51448();
		mat.pushMatrix();
		mat.scale(QUOTE_SCALE, QUOTE_SCALE);
		// The author line's y is converted back from text-scaled to screen pixels, then the quote
		// is placed QUOTE_GAP_PX below it and divided by QUOTE_SCALE for its own matrix.
		int authorYpx = (int) ((scaledY + lineH / 2.0f) * TEXT_SCALE);
		int quoteYpx = authorYpx + QUOTE_GAP_PX;
		int quoteX = (int) (centerX / QUOTE_SCALE);
		int quoteY = (int) (quoteYpx / QUOTE_SCALE);
		float qAlpha;
		// Quotes fade in for the first 20 ticks and out over the last 20 of each 120-tick slot;
		// tick 110 gives alpha (120-110)/20 = 0.5.
		if (quoteTicks < QUOTE_FADE_TICKS) qAlpha = (float) quoteTicks / QUOTE_FADE_TICKS;
		else if (quoteTicks > QUOTE_DURATION - QUOTE_FADE_TICKS) qAlpha = (float)(QUOTE_DURATION - quoteTicks) / QUOTE_FADE_TICKS;
		else qAlpha = 1.0f;
		qAlpha = class_3532.method_15363(qAlpha, 0f, 1f);
		int qCol = ((int)(qAlpha * 255) << 24) | 0xFFFFFF;
		ctx.method_27534(this.field_22793, QUOTES[quoteIndex], quoteX, quoteY, qCol);
		mat.popMatrix();

		for (int i = 0; i < stacks.length; i++) {
			Matrix3x2fStack itemMat = ctx.method_51448();
			itemMat.pushMatrix();
			itemMat.translate((float) xs[i], (float) ys[i]);
			itemMat.scale(ITEM_SCALE, ITEM_SCALE);
			ctx.method_51427(stacks[i], 0, 0);
			itemMat.popMatrix();
		}

		ctx.method_27534(
				this.field_22793,
				class_2561.method_43470("Thank you for playing \u2764"),
				this.field_22789 / 2, this.field_22790 - 20,
				0xFFFFFFFF
		);

		float alpha;
		// With the 5-second default (100 ticks) and 80 fade ticks, fade-in and fade-out overlap;
		// from tick 21 the second branch wins, so the screen never reaches full brightness.
		if (elapsedTicks < FADE_TICKS) alpha = (float) elapsedTicks / FADE_TICKS;
		else if (elapsedTicks > durationTicks - FADE_TICKS) alpha = (float)(durationTicks - elapsedTicks) / FADE_TICKS;
		else alpha = 1f;
		alpha = class_3532.method_15363(alpha, 0f, 1f);

		// Overlay alpha is the inverse of the fade: 0 at mid-screen, 255 at the start and end.
		// With 80 fade ticks, tick 40 gives alpha 0.5 and an overlay byte of 127.
		int a = (int) ((1f - alpha) * 255) & 0xFF;
		ctx.method_25294(0, 0, this.field_22789, this.field_22790, (a << 24));
		super.method_25394(ctx, mouseX, mouseY, delta);
	}

	@Override
	public boolean method_25421() { return false; }
}
