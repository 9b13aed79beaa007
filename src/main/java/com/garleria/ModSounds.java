/*
 * Declares and registers the mod's sound events. Each static field is filled by registerSound when
 * the class initializes, in declaration order. Every sound is therefore in the sound event
 * registry as soon as anything first touches this class. initialize gives the mod entry point a
 * call that triggers that load.
 */
package com.garleria;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class ModSounds {

    /**
     * The class holds only static members, and the private constructor blocks instances.
     */
    private ModSounds() {}

    /**
     * Each id becomes the path of a chroma identifier; for example music_disc.celestial gives
     * chroma:music_disc.celestial, which the client looks up in the namespace's sounds.json.
     */
    public static final SoundEvent MUSIC_DISC_CELESTIAL = registerSound("music_disc.celestial");
    public static final SoundEvent MUSIC_DISC_CELESTIAL_DUAL = registerSound("music.celestial_dual");
    /**
     * This sound and MUSIC_DISC_CELESTIAL are the two that the jukebox hooks in Chroma stop; the
     * celestial_dual track above is not among them.
     */
    public static final SoundEvent MUSIC_DISC_CELESTIAL_REMIX = registerSound("music_disc.celestial_remix");
    public static final SoundEvent MUSIC_DISC_ORIGIN = registerSound("music_disc.origin");
    /**
     * The field name mixes case, but the registered path is the lowercase music.overheated_cpu.
     */
    public static final SoundEvent MUSIC_Overheated_CPU = registerSound("music.overheated_cpu");
    public static final SoundEvent MUSIC_ORIGIN_RITUAL = registerSound("music.origin_ritual");
    public static final SoundEvent MUSIC_DISC_HALLOWEEN = registerSound("music_disc.halloween");
    public static final SoundEvent MUSIC_DISC_CORRUPTED = registerSound("music_disc.corrupted");
    public static final SoundEvent MUSIC_DISC_CORRUPTED_CPU = registerSound("music_disc.corrupted_cpu");
    public static final SoundEvent MUSIC_CREDITS = registerSound("music.credits");
    public static final SoundEvent MUSIC_CREDITS_FINAL = registerSound("music.credits_final");

    /**
     * A mistyped path here still registers without error, only under a different id, so these
     * strings have to match the sound definitions exactly.
     */
    public static final SoundEvent ITEM_WIND_CHIME_SHOOT = registerSound("item.wind_chime.shoot");
    public static final SoundEvent ITEM_ETERNAL_TORCH_SHOOT = registerSound("item.eternal_torch.shoot");
    public static final SoundEvent ITEM_HALLOWEEN_EVENT = registerSound("item.halloween_event");

    public static final SoundEvent ITEM_SPIKY_STAFF_SHOOT = registerSound("item.spiky_staff.shoot");
    public static final SoundEvent ITEM_SPIKY_STAFF_SPLIT = registerSound("item.spiky_staff.split");

    public static final SoundEvent ITEM_POISONOUS_BOTTLE_THROW = registerSound("item.poisonous_bottle.throw");
    public static final SoundEvent ITEM_POISONOUS_BOTTLE_SHATTER = registerSound("item.poisonous_bottle.shatter");

    public static final SoundEvent ITEM_DRILL_ATTACK = registerSound("item.drill.attack");

    public static final SoundEvent BLOCK_XP_FOUNTAIN_RITUAL = registerSound("block.xp_fountain.ritual");

    public static final SoundEvent ENTITY_SPARKY_SHOOT = registerSound("entity.sparky.shoot");

    public static final SoundEvent ENTITY_EAGLE_ARTILLERY_ACTIVATE = registerSound("entity.eagle_artillery.activate");
    public static final SoundEvent ENTITY_EAGLE_ARTILLERY_CHARGE = registerSound("entity.eagle_artillery.charge");
    public static final SoundEvent ENTITY_EAGLE_ARTILLERY_FIRE = registerSound("entity.eagle_artillery.fire");
    public static final SoundEvent ENTITY_EAGLE_ARTILLERY_IMPACT = registerSound("entity.eagle_artillery.impact");
    public static final SoundEvent ENTITY_EAGLE_ARTILLERY_DEATH = registerSound("entity.eagle_artillery.death");

    public static final SoundEvent ENTITY_X_BOW_SHOT = registerSound("entity.x_bow.shot");
    public static final SoundEvent ENTITY_X_BOW_TAKEN_WITH = registerSound("entity.x_bow.taken_with");
    public static final SoundEvent ENTITY_X_BOW_PLACED = registerSound("entity.x_bow.placed");

    public static final SoundEvent ENTITY_DRILLIE_HUM = registerSound("entity.drillie.hum");

    public static final SoundEvent ENTITY_FOREST_OSTRICH_AMBIENT = registerSound("entity.forest_ostrich.ambient");
    public static final SoundEvent ENTITY_FOREST_OSTRICH_ALERT = registerSound("entity.forest_ostrich.alert");
    public static final SoundEvent ENTITY_FOREST_OSTRICH_PANIC = registerSound("entity.forest_ostrich.panic");
    public static final SoundEvent ENTITY_FOREST_OSTRICH_HURT = registerSound("entity.forest_ostrich.hurt");
    public static final SoundEvent ENTITY_FOREST_OSTRICH_DEATH = registerSound("entity.forest_ostrich.death");

    public static final SoundEvent ENTITY_PHOENIX_HATCH = registerSound("entity.phoenix.hatch");
    public static final SoundEvent ENTITY_PHOENIX_ATTACK = registerSound("entity.phoenix.attack");
    public static final SoundEvent ENTITY_PHOENIX_DEATH_EGG = registerSound("entity.phoenix.death_egg");

    /**
     * Each boss phase has its own event, so each phase sound can be played or stopped on its own.
     */
    public static final SoundEvent ENTITY_CORRUPTED_BOSS_PHASE_1 = registerSound("entity.corrupted_boss.phase_1");
    public static final SoundEvent ENTITY_CORRUPTED_BOSS_PHASE_2 = registerSound("entity.corrupted_boss.phase_2");
    public static final SoundEvent ENTITY_CORRUPTED_BOSS_PHASE_3 = registerSound("entity.corrupted_boss.phase_3");
    public static final SoundEvent ENTITY_CORRUPTED_BOSS_PHASE_4 = registerSound("entity.corrupted_boss.phase_4");
    public static final SoundEvent ENTITY_CORRUPTED_BOSS_DEATH = registerSound("entity.corrupted_boss.death");

    public static final SoundEvent ENTITY_HUGGY_SCREAM = registerSound("entity.huggy.scream");

    /**
     * Advancement sounds come as a normal and a legendary variant for each of three themes: plain,
     * celestial and shiny.
     */
    public static final SoundEvent ADVANCEMENT = registerSound("advancement");
    public static final SoundEvent LEGENDARY_ADVANCEMENT = registerSound("legendary_advancement");
    public static final SoundEvent ADVANCEMENT_CELESTIAL = registerSound("advancement_celestial");
    public static final SoundEvent LEGENDARY_ADVANCEMENT_CELESTIAL = registerSound("legendary_advancement_celestial");
    public static final SoundEvent ADVANCEMENT_SHINY = registerSound("advancement_shiny");
    public static final SoundEvent LEGENDARY_ADVANCEMENT_SHINY = registerSound("legendary_advancement_shiny");

    /**
     * Registry.register returns the event it stores, so each field and the registry share one
     * instance. Registering the same id twice in a registry fails, so every path in this class has
     * to be unique.
     */
    private static SoundEvent registerSound(String id) {
        Identifier identifier = Identifier.fromNamespaceAndPath("chroma", id);
        return Registry.register(
                BuiltInRegistries.SOUND_EVENT,
                identifier,
                SoundEvent.createVariableRangeEvent(identifier)
        );
    }

    /**
     * Calling this makes the JVM initialize the class and run every registerSound above. The call
     * has to happen while registries still accept new entries, which the call from
     * Chroma.onInitialize does.
     */
    public static void initialize() {
        // Printed to standard output rather than through Chroma.LOGGER.
        System.out.println("[Chroma] Registering sounds...");
    }
}
