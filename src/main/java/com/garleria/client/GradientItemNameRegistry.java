/*
 * Turns the display names of the listed chromatic and celestial items into per-character colour
 * gradients. getStyledName picks a palette by set membership and strips legacy § or & formatting
 * codes from the fallback's plain text. applyGradient then colours each non-whitespace character
 * by its position in the name. GradientPalette.sample turns that position into a packed colour by
 * smoothing and blending between neighbouring stops. Unlisted items, and names that are blank once
 * stripped, return the fallback unchanged.
 */
package com.garleria.client;

import com.garleria.block.ModBlocks;
import com.garleria.item.ModArmor;
import com.garleria.item.ModItems;
import com.garleria.item.ModTools;

import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GradientItemNameRegistry {
	/**
	 * Case-insensitive: matches § or & followed by one colour or format code character, such as §6
	 * or &l.
	 */
	private static final Pattern LEGACY_FORMATTING = Pattern.compile("(?i)[§&][0-9A-FK-OR]");

	/**
	 * Colours and stops are paired by index, so both arrays must have the same length.
	 */
	private static final GradientPalette CHROMATIC = new GradientPalette(
			new int[] {
					0xFFFFD700,
					0xFFFEBD1A,
					0xFFFCA140,
					0xFFFD8D5A,
					0xFFFF7C58,
					0xFFFF7076,
					0xFFFF50F6,
					0xFFEA2EEA
			},
			new float[] {
					0.00F, 0.14F, 0.29F, 0.43F, 0.57F, 0.71F, 0.86F, 1.00F
			}
	);

	/**
	 * The fifteen colours are mirrored around the middle stop of 0.5, so a name starts and ends in
	 * the same colour.
	 */
	private static final GradientPalette CELESTIAL = new GradientPalette(
			new int[] {
					0xFF7F0097,
					0xFFD22E81,
					0xFFFF8D3A,
					0xFFF3CF21,
					0xFFADFC52,
					0xFF6BFF9E,
					0xFFACFFDC,
					0xFFD6FFED,
					0xFFACFFDC,
					0xFF6BFF9E,
					0xFFADFC52,
					0xFFF3CF21,
					0xFFFF8D3A,
					0xFFD22E81,
					0xFF7F0097
			},
			new float[] {
					0.00F, 0.0714286F, 0.1428571F, 0.2142857F,
					0.2857143F, 0.3571429F, 0.4285714F, 0.5f,
					0.5714286F, 0.6428571F, 0.7142857F, 0.7857143F,
					0.8571429F, 0.9285714F, 1.00F
			}
	);

	private static final Set<Item> CHROMATIC_ITEMS = Set.of(
			ModTools.CHROMATIC_SWORD,
			ModTools.CHROMATIC_PICKAXE,
			ModTools.CHROMATIC_AXE,
			ModTools.CHROMATIC_SHOVEL,
			ModTools.CHROMATIC_MACE,
			ModTools.CHROMATIC_HOE,
			ModTools.CHROMATIC_SPEAR,
			ModArmor.CHROMATIC_ELYTRA,
			ModArmor.CHROMATIC_HELMET,
			ModArmor.CHROMATIC_CHESTPLATE,
			ModArmor.CHROMATIC_LEGGINGS,
			ModArmor.CHROMATIC_BOOTS,
			ModItems.CHROMATIC_UPGRADE_SMITHING_TEMPLATE,
			ModItems.CHROMATIC_NUGGET,
			ModItems.CHROMATIC_INGOT,
			ModBlocks.CHROMATIC_BLOCK.asItem(),
			ModBlocks.CHROMATIC_ORE.asItem(),
			ModBlocks.DEEPSLATE_CHROMATIC_ORE.asItem(),
			ModBlocks.CHARRED_BASALT_CHROMATIC_ORE.asItem()
	);

	private static final Set<Item> CELESTIAL_ITEMS = Set.of(
			ModItems.CELESTIAL_UPGRADE_SMITHING_TEMPLATE,
			ModItems.CELESTIAL_LUMP,
			ModItems.CELESTIAL_INGOT,
			ModItems.CELESTIAL_NUGGET,
			ModItems.CELESTIAL_COMPASS,
			ModItems.CELESTIAL_SCRAP,
			ModArmor.CELESTIAL_CHESTPLATE,
			ModArmor.CELESTIAL_BOOTS,
			ModArmor.CELESTIAL_ELYTRA,
			ModArmor.CELESTIAL_HELMET,
			ModArmor.CELESTIAL_LEGGINGS,
			ModTools.CELESTIAL_SWORD,
			ModTools.CELESTIAL_SPEAR,
			ModTools.CELESTIAL_PICKAXE,
			ModTools.CELESTIAL_AXE,
			ModTools.CELESTIAL_SHOVEL,
			ModTools.CELESTIAL_HOE,
			ModTools.CELESTIAL_LIGHTER,
			ModBlocks.MEGALITHIC_CELESTIAL_ORE.asItem()
	);

	private GradientItemNameRegistry() {
	}

	public static Component getStyledName(ItemStack stack, Component fallback) {
		GradientPalette palette;

		// Chromatic membership is tested first, so an item in both sets would get CHROMATIC.
		if (CHROMATIC_ITEMS.contains(stack.getItem())) {
			palette = CHROMATIC;
		} else if (CELESTIAL_ITEMS.contains(stack.getItem())) {
			palette = CELESTIAL;
		} else {
			return fallback;
		}

		// Only the plain string is kept, so any style on the fallback is replaced by the gradient
		// colours.
		String cleanText = sanitize(fallback.getString());
		if (cleanText.isBlank()) {
			return fallback;
		}

		return applyGradient(cleanText, palette);
	}

	private static String sanitize(String text) {
		return LEGACY_FORMATTING.matcher(text).replaceAll("");
	}

	private static Component applyGradient(String text, GradientPalette palette) {
		// Whitespace is left out of the count, so spaces do not stretch the gradient.
		int visibleChars = (int) text.chars()
				.filter(character -> !Character.isWhitespace(character))
				.count();

		// getStyledName never reaches this with blank text, but the check keeps the division below
		// from running with zero characters.
		if (visibleChars == 0) {
			return Component.literal(text);
		}

		MutableComponent result = Component.empty();
		int visibleIndex = 0;

		for (int i = 0; i < text.length(); i++) {
			char current = text.charAt(i);
			if (Character.isWhitespace(current)) {
				result.append(Component.literal(String.valueOf(current)));
				continue;
			}

			// Example: "Ab C" has three visible characters, so A, b and C get progress 0, 0.5 and
			// 1; a lone character gets 0 instead of dividing by zero.
			float progress = visibleChars == 1
					? 0.0F
					: (float) visibleIndex / (float) (visibleChars - 1);

			result.append(Component.literal(String.valueOf(current))
					.withColor(palette.sample(progress)));
			visibleIndex++;
		}

		return result;
	}

	private record GradientPalette(int[] colors, float[] stops) {
		private GradientPalette(int[] colors, float[] stops) {
			// Two colours are the minimum that form a segment. Stop order is not checked, but
			// sample relies on the stops ascending.
			if (colors.length != stops.length || colors.length < 2) {
				throw new IllegalArgumentException("Gradient palette requires matching color and stop counts.");
			}

			this.colors = colors;
			this.stops = stops;
		}

		private int sample(float progress) {
			float clamped = Math.max(0.0F, Math.min(1.0F, progress));

			for (int i = 0; i < this.stops.length - 1; i++) {
				float startStop = this.stops[i];
				float endStop = this.stops[i + 1];
				// Takes the first segment whose end stop reaches the value; for CHROMATIC at 0.5
				// that is 0.43..0.57, with local progress (0.5-0.43)/0.14 = 0.5.
				if (clamped <= endStop) {
					// Equal stops would divide by zero, so the start colour is used instead.
					float localProgress = endStop == startStop
							? 0.0F
							: (clamped - startStop) / (endStop - startStop);
					return blend(this.colors[i], this.colors[i + 1], smooth(localProgress));
				}
			}

			// Reached only when the value lies beyond the last stop.
			return this.colors[this.colors.length - 1];
		}

		private static float smooth(float value) {
			// Smoothstep keeps 0, 0.5 and 1 unchanged but flattens the curve near each stop, so
			// colour changes ease in and out.
			return value * value * (3.0F - 2.0F * value);
		}

		private static int blend(int from, int to, float progress) {
			// Colours are packed ARGB; the unsigned shift keeps the alpha byte free of sign
			// extension.
			int alpha = lerp(from >>> 24 & 0xFF, to >>> 24 & 0xFF, progress);
			int red = lerp(from >>> 16 & 0xFF, to >>> 16 & 0xFF, progress);
			int green = lerp(from >>> 8 & 0xFF, to >>> 8 & 0xFF, progress);
			int blue = lerp(from & 0xFF, to & 0xFF, progress);

			return alpha << 24 | red << 16 | green << 8 | blue;
		}

		private static int lerp(int from, int to, float progress) {
			// Rounds to the nearest channel value; for example, progress 0.5 between 0 and 255
			// gives 127.5, which rounds to 128.
			return Math.round(from + (to - from) * progress);
		}
	}
}
