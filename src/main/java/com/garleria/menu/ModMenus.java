/*
 * Registers the hot candle menu type under chroma:hot_candle when this class is initialized;
 * calling the empty register method is enough to run that static registration.
 */
package com.garleria.menu;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

public final class ModMenus {
    public static final MenuType<HotCandleMenu> HOT_CANDLE = Registry.register(
            BuiltInRegistries.MENU,
            Identifier.fromNamespaceAndPath("chroma", "hot_candle"),
            new MenuType<>(HotCandleMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );

    private ModMenus() {}

    public static void register() {
    }
}
