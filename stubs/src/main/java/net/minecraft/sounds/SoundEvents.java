// Stand-in for the host: the vanilla sounds the mod names, each registered under its id.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

// Ids are the constant names in lower case. Some constants are holders, as the mod reads them with value().
public final class SoundEvents {
    public static final Holder<SoundEvent> AMBIENT_CAVE = registerForHolder("ambient_cave");
    public static final SoundEvent AMBIENT_UNDERWATER_ENTER = register("ambient_underwater_enter");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = register("amethyst_block_hit");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst_block_resonate");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = register("amethyst_cluster_break");
    public static final SoundEvent AMETHYST_CLUSTER_HIT = register("amethyst_cluster_hit");
    public static final SoundEvent AMETHYST_CLUSTER_PLACE = register("amethyst_cluster_place");
    public static final SoundEvent AMETHYST_CLUSTER_STEP = register("amethyst_cluster_step");
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    public static final SoundEvent ANVIL_PLACE = register("anvil_place");
    public static final Holder<SoundEvent> ARMOR_EQUIP_CHAIN = registerForHolder("armor_equip_chain");
    public static final Holder<SoundEvent> ARMOR_EQUIP_ELYTRA = registerForHolder("armor_equip_elytra");
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = registerForHolder("armor_equip_netherite");
    public static final SoundEvent BAMBOO_WOOD_BUTTON_CLICK_OFF = register("bamboo_wood_button_click_off");
    public static final SoundEvent BASALT_BREAK = register("basalt_break");
    public static final SoundEvent BASALT_HIT = register("basalt_hit");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_AMBIENT = register("beacon_ambient");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon_deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BEE_STING = register("bee_sting");
    public static final SoundEvent BELL_BLOCK = register("bell_block");
    public static final SoundEvent BLAZE_AMBIENT = register("blaze_ambient");
    public static final SoundEvent BLAZE_DEATH = register("blaze_death");
    public static final SoundEvent BLAZE_HURT = register("blaze_hurt");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent BREEZE_SHOOT = register("breeze_shoot");
    public static final SoundEvent BREWING_STAND_BREW = register("brewing_stand_brew");
    public static final SoundEvent CAMPFIRE_CRACKLE = register("campfire_crackle");
    public static final SoundEvent CANDLE_EXTINGUISH = register("candle_extinguish");
    public static final SoundEvent CONDUIT_ACTIVATE = register("conduit_activate");
    public static final SoundEvent CROSSBOW_SHOOT = register("crossbow_shoot");
    public static final SoundEvent DOLPHIN_ATTACK = register("dolphin_attack");
    public static final SoundEvent DRAGON_FIREBALL_EXPLODE = register("dragon_fireball_explode");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = register("elder_guardian_curse");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment_table_use");
    public static final SoundEvent ENDERMAN_STARE = register("enderman_stare");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent ENDERMITE_AMBIENT = register("endermite_ambient");
    public static final SoundEvent END_PORTAL_SPAWN = register("end_portal_spawn");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker_cast_spell");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("experience_orb_pickup");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent FIRE_AMBIENT = register("fire_ambient");
    public static final SoundEvent FURNACE_FIRE_CRACKLE = register("furnace_fire_crackle");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = registerForHolder("generic_explode");
    public static final SoundEvent GHAST_SCREAM = register("ghast_scream");
    public static final SoundEvent GLASS_BREAK = register("glass_break");
    public static final SoundEvent GUARDIAN_ATTACK = register("guardian_attack");
    public static final SoundEvent HONEY_BLOCK_PLACE = register("honey_block_place");
    public static final SoundEvent IRON_GOLEM_ATTACK = register("iron_golem_attack");
    public static final SoundEvent IRON_GOLEM_DAMAGE = register("iron_golem_damage");
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = register("item_frame_remove_item");
    public static final SoundEvent ITEM_PICKUP = register("item_pickup");
    public static final SoundEvent LAVA_EXTINGUISH = register("lava_extinguish");
    public static final SoundEvent LAVA_POP = register("lava_pop");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning_bolt_thunder");
    public static final SoundEvent MAGMA_CUBE_JUMP = register("magma_cube_jump");
    public static final SoundEvent MAGMA_CUBE_SQUISH = register("magma_cube_squish");
    public static final Holder<SoundEvent> MUSIC_BIOME_MEADOW = registerForHolder("music_biome_meadow");
    public static final Holder<SoundEvent> MUSIC_DISC_OTHERSIDE = registerForHolder("music_disc_otherside");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("player_attack_strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_HURT = register("player_hurt");
    public static final SoundEvent PORTAL_AMBIENT = register("portal_ambient");
    public static final SoundEvent PORTAL_TRAVEL = register("portal_travel");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("respawn_anchor_charge");
    public static final Holder<SoundEvent> RESPAWN_ANCHOR_DEPLETE = registerForHolder("respawn_anchor_deplete");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = register("respawn_anchor_set_spawn");
    public static final SoundEvent SCULK_CATALYST_BLOOM = register("sculk_catalyst_bloom");
    public static final SoundEvent SCULK_CLICKING = register("sculk_clicking");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = register("sculk_shrieker_shriek");
    public static final Holder<SoundEvent> SHIELD_BLOCK = registerForHolder("shield_block");
    public static final Holder<SoundEvent> SHIELD_BREAK = registerForHolder("shield_break");
    public static final SoundEvent SLIME_JUMP_SMALL = register("slime_jump_small");
    public static final SoundEvent SLIME_SQUISH = register("slime_squish");
    public static final SoundEvent SLIME_SQUISH_SMALL = register("slime_squish_small");
    public static final SoundEvent SNOWBALL_THROW = register("snowball_throw");
    public static final Holder<SoundEvent> SOUL_ESCAPE = registerForHolder("soul_escape");
    public static final SoundEvent SOUL_SAND_PLACE = register("soul_sand_place");
    public static final SoundEvent SQUID_SQUIRT = register("squid_squirt");
    public static final SoundEvent STONE_BREAK = register("stone_break");
    public static final SoundEvent STONE_HIT = register("stone_hit");
    public static final SoundEvent SWEET_BERRY_BUSH_PICK_BERRIES = register("sweet_berry_bush_pick_berries");
    public static final SoundEvent TRIAL_SPAWNER_EJECT_ITEM = register("trial_spawner_eject_item");
    public static final SoundEvent TRIAL_SPAWNER_OMINOUS_ACTIVATE = register("trial_spawner_ominous_activate");
    public static final SoundEvent TRIAL_SPAWNER_SPAWN_ITEM_BEGIN = register("trial_spawner_spawn_item_begin");
    public static final SoundEvent TRIDENT_HIT = register("trident_hit");
    public static final SoundEvent TRIDENT_RETURN = register("trident_return");
    public static final Holder<SoundEvent> TRIDENT_RIPTIDE_3 = registerForHolder("trident_riptide_3");
    public static final Holder<SoundEvent> TRIDENT_THROW = registerForHolder("trident_throw");
    public static final Holder<SoundEvent> TRIDENT_THUNDER = registerForHolder("trident_thunder");
    public static final SoundEvent TROPICAL_FISH_FLOP = register("tropical_fish_flop");
    public static final SoundEvent UI_BUTTON_CLICK = register("ui_button_click");
    public static final SoundEvent WARDEN_ATTACK_IMPACT = register("warden_attack_impact");
    public static final SoundEvent WARDEN_HEARTBEAT = register("warden_heartbeat");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden_sonic_boom");
    public static final SoundEvent WIND_CHARGE_THROW = register("wind_charge_throw");
    public static final SoundEvent WITCH_THROW = register("witch_throw");
    public static final SoundEvent WITHER_AMBIENT = register("wither_ambient");
    public static final SoundEvent WITHER_SHOOT = register("wither_shoot");
    public static final SoundEvent WITHER_SPAWN = register("wither_spawn");
    public static final SoundEvent WOOD_BREAK = register("wood_break");
    public static final SoundEvent WOOD_HIT = register("wood_hit");
    public static final SoundEvent WOOL_PLACE = register("wool_place");
    public static final SoundEvent WOOL_STEP = register("wool_step");

    private SoundEvents() {
    }

    /**
     * Each id here is the constant name in the default namespace, so AMBIENT_CAVE becomes
     * minecraft:ambient_cave. In the game, sound ids are dotted paths such as
     * minecraft:ambient.cave, so a lookup that uses the game's id will not match what this stub
     * registers.
     */
    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder<SoundEvent> registerForHolder(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
