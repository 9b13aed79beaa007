/*
 * Mod entry point that registers content, networking and server event hooks once at startup.
 * onInitialize calls the registration methods of the block, item, entity, world-generation and
 * sound classes in a fixed sequence. It then registers five particle types, adds the corrupted ore
 * placed feature to Overworld biomes, and hooks jukebox use and break so two celestial disc sounds
 * stop for the acting player. registerNetworking declares three serverbound and six clientbound
 * payload types, handles the serverbound ones, and pushes three payloads to each joining player.
 * registerHandbookGift gives every player the handbook a single time, remembered through an entity
 * tag.
 */
package com.garleria;

import com.garleria.block.ModBlocks;
import com.garleria.enchantedmob.EnchantedMobSystem;
import com.garleria.entities.CPUMusicInit;
import com.garleria.entities.ModEntities;
import com.garleria.entities.OriginRuneEntity;
import com.garleria.entities.SpellTower;
import com.garleria.item.ChromaticElytraFlightEffects;
import com.garleria.item.ModArmor;
import com.garleria.item.ModFood;
import com.garleria.item.ModItemGroup;
import com.garleria.item.ModItems;
import com.garleria.item.ModPets;
import com.garleria.item.ModShinyItems;
import com.garleria.item.ModTools;
import com.garleria.item.tooltips.BoomerangItem;
import com.garleria.item.tooltips.HomingArrowItem;
import com.garleria.item.tooltips.ShadowShardItem;
import com.garleria.item.tooltips.TriStaffItem;
import com.garleria.item.tooltips.WoodlandCarver;
import com.garleria.menu.ModMenus;
import com.garleria.network.OpenHandbookPayload;
import com.garleria.network.OriginRitualMusicPayload;
import com.garleria.network.OriginTravelPayload;
import com.garleria.network.SkySeedPayload;
import com.garleria.network.SkyTransitionPayload;
import com.garleria.network.SpellTowerModePayload;
import com.garleria.network.TriStaffCommandPayload;
import com.garleria.network.TriStaffUseReleasedPayload;
import com.garleria.network.XpFountainProgressPayload;
import com.garleria.world.ChromaWorldVersion;
import com.garleria.world.ModAttributes;
import com.garleria.world.ModEffects;
import com.garleria.worldgen.feature.ModFeatures;
import com.garleria.worldgen.sky.SkyTransit;
import com.garleria.worldgen.structure.ModStructures;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Chroma implements ModInitializer {
    /**
     * The identifiers built below write "chroma" literally, which matches this value.
     */
    public static final String MOD_ID = "chroma";
    public static final Logger LOGGER = LoggerFactory.getLogger("chroma");

    /**
     * Entity tags are saved with the player's data, so this marker persists across relogs and
     * restarts and keeps the gift to one per player.
     */
    private static final String HANDBOOK_RECEIVED_TAG = "chroma_received_handbook";

    /**
     * These particle type objects are created when the class loads but get their ids only when
     * registered in onInitialize.
     */
    public static final SimpleParticleType SPARKLE_PARTICLE = FabricParticleTypes.simple();

    public static final SimpleParticleType VOID = FabricParticleTypes.simple();
    public static final SimpleParticleType POISON = FabricParticleTypes.simple();

    public static final SimpleParticleType CHROMATIC_HIT = FabricParticleTypes.simple();

    public static final SimpleParticleType CELESTIAL_PARTICLE = FabricParticleTypes.simple();

    @Override
    public void onInitialize() {
        ModBlocks.registerModItems();
        com.garleria.block.entity.ModBlockEntities.register();
        ModItems.registerModItems();
        ModFood.registerModItems();
        ModTools.registerModItems();
        ModArmor.registerModItems();
        ModShinyItems.registerModItems();
        ModPets.registerModItems();
        ModMenus.register();
        ModItemGroup.initialize();
        // The method itself does nothing of note; calling it loads ModSounds, whose static fields
        // register every sound event.
        ModSounds.initialize();
        ModAttributes.register();
        ModEffects.register();
        ModEntities.register();
        EnchantedMobSystem.initialize();
        OriginRuneEntity.initializeTravelSafety();
        ModFeatures.initialize();
        ModStructures.initialize();
        WoodlandCarver.registerTickHandler();
        BoomerangItem.registerUseCallback();
        ShadowShardItem.registerUseCallback();
        CPUMusicInit.init();
        HomingArrowItem.HomingController.registerTickHandler();
        // Payload types are declared inside this call, before any JOIN listener that sends them is
        // registered.
        registerNetworking();
        SkyTransit.initialize();
        registerHandbookGift();
        ChromaWorldVersion.register();
        ChromaticElytraFlightEffects.register();

        // Written before the particle and biome registrations below, so it does not mark the end
        // of setup.
        LOGGER.info("Chroma Mod initialized");

        // Each id is chroma:<path>, for example chroma:sparkle_particle for SPARKLE_PARTICLE.
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("chroma", "sparkle_particle"), SPARKLE_PARTICLE);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("chroma", "void"), VOID);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("chroma", "poison"), POISON);

        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("chroma", "chromatic_hit"), CHROMATIC_HIT);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("chroma", "celestial_particle"), CELESTIAL_PARTICLE);

        // Only a key is built here; the placed feature itself is read from data under
        // chroma:corrupted_ore when biome modifications are applied.
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.placement.PlacedFeature> CORRUPTED_ORE_PLACED =
                net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.PLACED_FEATURE,
                        Identifier.fromNamespaceAndPath("chroma", "corrupted_ore"));

        // Adds the feature to every biome selected as Overworld, in the underground-ores
        // decoration step.
        net.fabricmc.fabric.api.biome.v1.BiomeModifications.addFeature(
                net.fabricmc.fabric.api.biome.v1.BiomeSelectors.foundInOverworld(),
                net.minecraft.world.level.levelgen.GenerationStep.Decoration.UNDERGROUND_ORES,
                CORRUPTED_ORE_PLACED
        );

        // Runs for a right-click on any block, on both sides; the client side is skipped so that
        // packets are sent only from the server.
        net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!world.isClientSide() && world.getBlockState(hitResult.getBlockPos()).is(net.minecraft.world.level.block.Blocks.JUKEBOX)) {
                net.minecraft.world.level.block.entity.BlockEntity be = world.getBlockEntity(hitResult.getBlockPos());
                if (be instanceof net.minecraft.world.level.block.entity.JukeboxBlockEntity jukebox) {
                    // Slot 0 holds the jukebox's disc, so a non-empty stack means a disc was
                    // loaded when the player clicked.
                    net.minecraft.world.item.ItemStack stack = jukebox.getItem(0);
                    if (!stack.isEmpty() && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                        net.minecraft.resources.Identifier celestialSound = ModSounds.MUSIC_DISC_CELESTIAL.location();
                        // Both celestial disc sounds are stopped on the records channel whatever
                        // disc is actually inside, and the packet goes only to the clicking
                        // player.
                        serverPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(celestialSound, net.minecraft.sounds.SoundSource.RECORDS));
                        net.minecraft.resources.Identifier celestialRemixSound = ModSounds.MUSIC_DISC_CELESTIAL_REMIX.location();
                        serverPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(celestialRemixSound, net.minecraft.sounds.SoundSource.RECORDS));
                    }
                }
            }
            // PASS leaves the click to vanilla and any other callbacks, so the jukebox still
            // reacts as usual.
            return net.minecraft.world.InteractionResult.PASS;
        });

        // Runs before a player breaks a block; the ServerPlayer check also limits it to
        // server-side players, who have a connection to send on.
        net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> {
            if (state.is(net.minecraft.world.level.block.Blocks.JUKEBOX) && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                net.minecraft.resources.Identifier celestialSound = ModSounds.MUSIC_DISC_CELESTIAL.location();
                serverPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(celestialSound, net.minecraft.sounds.SoundSource.RECORDS));
                net.minecraft.resources.Identifier celestialRemixSound = ModSounds.MUSIC_DISC_CELESTIAL_REMIX.location();
                serverPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(celestialRemixSound, net.minecraft.sounds.SoundSource.RECORDS));
            }
            // Returning true lets the break go ahead; false would cancel it.
            return true;
        });
    }

    /**
     * Types must be registered before a receiver is bound or a payload is sent, which is why the
     * registrations come first.
     */
    private static void registerNetworking() {
        PayloadTypeRegistry.serverboundPlay().register(SpellTowerModePayload.TYPE, SpellTowerModePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TriStaffCommandPayload.TYPE, TriStaffCommandPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TriStaffUseReleasedPayload.TYPE, TriStaffUseReleasedPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenHandbookPayload.TYPE, OpenHandbookPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SkyTransitionPayload.TYPE, SkyTransitionPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SkySeedPayload.TYPE, SkySeedPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OriginTravelPayload.TYPE, OriginTravelPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OriginRitualMusicPayload.TYPE, OriginRitualMusicPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(XpFountainProgressPayload.TYPE, XpFountainProgressPayload.STREAM_CODEC);

        // The work is handed to the server through execute; the entity lookup and the mode change
        // happen inside that task.
        ServerPlayNetworking.registerGlobalReceiver(SpellTowerModePayload.TYPE, (payload, context) ->
                context.server().execute(() -> {
                    // The id is resolved only in the sender's own level; an unknown id yields
                    // null, which the instanceof test below rejects.
                    var entity = context.player().level().getEntity(payload.entityId());
                    // The check compares squared distance, so 64.0 means 8 blocks: a tower 6
                    // blocks away gives 36 and is changed, while one 9 blocks away gives 81 and is
                    // ignored.
                    if (entity instanceof SpellTower spellTower && context.player().distanceToSqr(spellTower) <= 64.0) {
                        spellTower.setSpellMode(SpellTower.SpellMode.fromId(payload.modeId()));
                    }
                }));
        // The payload's contents are not read; only the sending player is passed on.
        ServerPlayNetworking.registerGlobalReceiver(TriStaffCommandPayload.TYPE, (payload, context) ->
                context.server().execute(() -> TriStaffItem.handleCommandClick(context.player())));
        // As above, only the sending player reaches the release handler.
        ServerPlayNetworking.registerGlobalReceiver(TriStaffUseReleasedPayload.TYPE, (payload, context) ->
                context.server().execute(() -> TriStaffItem.releaseUseLatch(context.player())));

        // Send the world seed to each player on join.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerPlayNetworking.send(handler.getPlayer(),
                        new SkySeedPayload(handler.getPlayer().level().getSeed())));

        // Each JOIN listener sends its own packet, so a joining player receives the seed, travel
        // and ritual payloads as three separate packets.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerPlayNetworking.send(handler.getPlayer(),
                        new OriginTravelPayload(0)));

        // Send the ritual music track index to each player on join.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerPlayNetworking.send(handler.getPlayer(),
                        new OriginRitualMusicPayload(5)));
    }

    /**
     * The listener runs on every join and returns early once the tag is present.
     */
    private static void registerHandbookGift() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            if (player.entityTags().contains(HANDBOOK_RECEIVED_TAG)) {
                return;
            }

            ItemStack handbook = new ItemStack(ModItems.CHROMA_HANDBOOK);
            // add returns false when the stack does not fit; the handbook is then dropped at the
            // player so it is not lost.
            if (!player.getInventory().add(handbook)) {
                player.drop(handbook, false);
            }
            // The tag is set in both branches, so a dropped handbook the player never picks up is
            // not handed out again.
            player.addTag(HANDBOOK_RECEIVED_TAG);
        });
    }
}
