// Stand-in for the host: the vanilla items the mod names, each registered under its id ("air" is the default).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item ARROW = register("arrow");
    public static final Item BARRIER = register("barrier");
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds");
    public static final Item BOWL = register("bowl", new Item(props("bowl")));
    /**
     * Bread, cod, mutton, rabbit, salmon and spider eye are registered here without the food and
     * consumable components the game gives them, so none of them can be eaten.
     */
    public static final Item BREAD = register("bread");
    public static final Item BREEZE_ROD = register("breeze_rod");
    public static final Item CACTUS = register("cactus");
    public static final Item COD = register("cod");
    public static final Item DIAMOND = register("diamond");
    public static final Item ECHO_SHARD = register("echo_shard");
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle");
    public static final Item FIRE_CHARGE = register("fire_charge");
    public static final Item FIREWORK_ROCKET = register("firework_rocket");
    public static final Item GHAST_TEAR = register("ghast_tear");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item GOLD_NUGGET = register("gold_nugget");
    public static final Item HANGING_ROOTS = register("hanging_roots");
    public static final Item HONEYCOMB = register("honeycomb");
    public static final Item INK_SAC = register("ink_sac");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_NUGGET = register("iron_nugget");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item MAGMA_CREAM = register("magma_cream");
    public static final Item MELON_SEEDS = register("melon_seeds");
    public static final Item MUTTON = register("mutton");
    /**
     * The netherite helmet, hoe, ingot, pickaxe and shovel set only stack size and fire resistance
     * here. The game's helmet and tools also carry armour or tool stats, durability and attribute
     * modifiers.
     */
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new Item(props("netherite_helmet").stacksTo(1).fireResistant()));
    public static final Item NETHERITE_HOE = register("netherite_hoe", new Item(props("netherite_hoe").stacksTo(1).fireResistant()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(props("netherite_ingot").fireResistant()));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item(props("netherite_pickaxe").stacksTo(1).fireResistant()));
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new Item(props("netherite_shovel").stacksTo(1).fireResistant()));
    public static final Item NETHER_WART = register("nether_wart");
    public static final Item PAPER = register("paper");
    public static final Item PITCHER_POD = register("pitcher_pod");
    public static final Item PRISMARINE_SHARD = register("prismarine_shard");
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds");
    public static final Item QUARTZ = register("quartz");
    public static final Item RABBIT = register("rabbit");
    public static final Item SADDLE = register("saddle", new Item(props("saddle").stacksTo(1)));
    public static final Item SALMON = register("salmon");
    public static final Item SLIME_BALL = register("slime_ball");
    /**
     * The arrow and the snowball are plain items here, not the game's arrow and snowball item
     * classes, so using them fires nothing.
     */
    public static final Item SNOWBALL = register("snowball", new Item(props("snowball").stacksTo(16)));
    public static final Item SPIDER_EYE = register("spider_eye");
    public static final Item SPLASH_POTION = register("splash_potion", new PotionItem(props("splash_potion").stacksTo(1)));
    public static final Item TORCHFLOWER_SEEDS = register("torchflower_seeds");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(props("totem_of_undying").stacksTo(1)));
    public static final Item WHEAT_SEEDS = register("wheat_seeds");
    public static final ColorSet WOOL = new ColorSet(register("blue_wool"));

    private Items() {
    }

    private static Item.Properties props(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)));
    }

    private static Item register(String name) {
        return register(name, new Item(props(name)));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
    }

    // One item per dye colour; only the colours the mod names are here.
    public static final class ColorSet {
        private final Item blue;

        private ColorSet(Item blue) {
            this.blue = blue;
        }

        public Item blue() {
            return blue;
        }
    }
}
