/*
 * Draws client-side screen overlays: a pale haze with drifting bands near altitude 300, a brief
 * flash after begin(), and a streaking tunnel during origin travel. Counters set by begin and
 * beginOriginTravel are counted down by tick, and extractOverlay reads them each frame.
 * skyElytraVisibility eases between 0 and 1 at 0.025 per tick, is smoothstepped when read, and
 * gates the haze in the Overworld. worldSeed is only stored and returned.
 */
package com.garleria.client;

import com.garleria.tags.ModTags;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.Level;

public final class SkyTransitionVisuals {
	private static int transitionTicks;
	private static int direction;
	private static long worldSeed;
	private static int originTravelTicks;
	private static int originTravelAge;
	private static float skyElytraVisibility;

	private SkyTransitionVisuals() {
	}

	public static void begin(int travelDirection) {
		// Only the sign is kept, and it sets which way the bands drift.
		direction = Integer.signum(travelDirection);
		// Over 90 ticks the flash is full until 70 and gone from 42 down.
		transitionTicks = 90;
	}

	public static void setWorldSeed(long seed) {
		worldSeed = seed;
	}

	public static void beginOriginTravel(int ticks) {
		// A negative count becomes 0, which shows no tunnel.
		originTravelTicks = Math.max(0, ticks);
		originTravelAge = 0;
	}

	public static void clearOriginTravel() {
		originTravelTicks = 0;
		originTravelAge = 0;
	}

	public static long worldSeed() {
		return worldSeed;
	}

	public static float skyElytraVisibility() {
		// Smoothstep 3v² − 2v³, e.g. 0.25 reads as 0.15625 and 0.5 stays 0.5.
		return skyElytraVisibility * skyElytraVisibility * (3f - (2f * skyElytraVisibility));
	}

	public static void tick(Minecraft client) {
		// Counters advance before the null check, then are reset anyway when no world is loaded.
		if (transitionTicks > 0) transitionTicks--;
		if (originTravelTicks > 0) {
			originTravelTicks--;
			originTravelAge++;
		}
		if (client.player == null || client.level == null) {
			transitionTicks = 0;
			clearOriginTravel();
			skyElytraVisibility = 0f;
			return;
		}
		boolean shouldShow = client.player.isCreative() || client.player.isSpectator() || client.player.getItemBySlot(EquipmentSlot.CHEST).is(ModTags.SKYLANDS_ELYTRAS);
		float target = shouldShow ? 1f : 0f;
		// Moves 0.025 toward the target per tick, so going from 0 to 1 takes 40 ticks.
		skyElytraVisibility = Mth.clamp(skyElytraVisibility + Math.signum(target - skyElytraVisibility) * 0.025f, 0f, 1f);
	}

	public static void extractOverlay(GuiGraphicsExtractor graphics) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.level == null) return;
		if (originTravelTicks > 0) renderOriginTunnel(graphics);
		// Full at y = 300 and zero 34 blocks away, e.g. y = 317 gives 0.5 before the smoothstep.
		float altitude = 1f - Mth.clamp((float) Math.abs(client.player.getY() - 300.0) / 34f, 0f, 1f);
		altitude = altitude * altitude * (3f - (2f * altitude));
		if (client.level.dimension() == Level.OVERWORLD) altitude *= skyElytraVisibility();
		float flashAlpha = transitionTicks > 0 ? Mth.clamp((transitionTicks - 42f) / 28f, 0f, 1f) : 0f;
		float alpha = Math.max(altitude, flashAlpha);
		if (alpha <= 0.01f) return;
		// The colour's alpha byte is scaled to at most 205.
		int a = Mth.clamp((int) (alpha * 205f), 0, 215);
		graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (a << 24) | 0xEAF7FF);
		// The remainder keeps drift within ±127 pixels and turns it negative when direction is
		// negative.
		int drift = (int) ((client.level.getGameTime() * (direction >= 0 ? 3 : -3)) % 128L);
		// Eleven bands sit 74 pixels apart, each a 46-pixel bright strip over a 16-pixel tinted
		// one. The term (i*17)&15 varies their strength, e.g. i = 1 gives 19 × alpha.
		for (int i = -3; i < 8; i++) {
			int y = (i * 74) + drift;
			int bandAlpha = Mth.clamp((int) (alpha * (18 + ((i * 17) & 15))), 0, 60);
			graphics.fill(0, y, graphics.guiWidth(), y + 46, (bandAlpha << 24) | 0xFFFFFF);
			graphics.fill(0, y + 46, graphics.guiWidth(), y + 62, (Mth.clamp(bandAlpha / 3, 0, 20) << 24) | 0xBFE7FF);
		}
	}

	private static void renderOriginTunnel(GuiGraphicsExtractor g) {
		int w = g.guiWidth();
		int h = g.guiHeight();
		int cx = w / 2;
		int cy = h / 2;
		// Fades in over the first 18 ticks of travel and out over the last 18.
		float edge = Mth.clamp(Math.min(originTravelAge, originTravelTicks) / 18f, 0f, 1f);
		g.fill(0, 0, w, h, ((int) (150f * edge) << 24) | 0x020818);
		// Wall-clock time keeps the streaks moving at the same speed whatever the tick rate.
		double realtime = System.nanoTime() * 1.0e-9;
		for (int i = 0; i < 72; i++) {
			// Each index hashes to a fixed value whose low ten bits choose that streak's angle.
			int seed = i * 1103515245 + 12345;
			float angle = ((seed & 1023) / 1023f) * (float) Math.PI * 2f;
			// The phase cycles from 0 to 1 about 1.9 times per second, offset per streak.
			float phase = (float) ((realtime * 1.9 + i * 0.137f) % 1.0);
			// Grows quadratically from 18 pixels to 72% of the larger screen side, and y is
			// squashed to 0.62 of that.
			float radius = 18f + phase * phase * Math.max(w, h) * 0.72f;
			int x = cx + (int) (Mth.cos(angle) * radius);
			int y = cy + (int) (Mth.sin(angle) * radius * 0.62f);
			int len = 2 + (int) (phase * phase * 34f);
			int a = (int) ((80f + phase * 175f) * edge);
			int rgb = i % 3 == 0 ? 0xE9E4FF : (i % 3 == 1 ? 0xDDF8FF : 0xFFFFFF);
			// Each streak extends len pixels outward along whichever axis its angle leans toward
			// more.
			if (Math.abs(Mth.cos(angle)) > Math.abs(Mth.sin(angle))) g.fill(x - (Mth.cos(angle) < 0 ? len : 0), y, x + (Mth.cos(angle) > 0 ? len : 0) + 1, y + 1, (a << 24) | rgb);
			else g.fill(x, y - (Mth.sin(angle) < 0 ? len : 0), x + 1, y + (Mth.sin(angle) > 0 ? len : 0) + 1, (a << 24) | rgb);
		}
		int coreAlpha = (int) (95f * edge);
		g.fill(cx - 7, cy - 7, cx + 7, cy + 7, (coreAlpha << 24) | 0xEDF9FF);
	}
}
