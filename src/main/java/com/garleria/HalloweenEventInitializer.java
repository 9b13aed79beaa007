/*
 * Shows each joining player a one-time chat intro for a bat-collecting event, then hands them the
 * event's collector item. The join handler queues its work onto the server thread. That task
 * checks a per-player marker, sends the intro in a fixed order, gives the item, and then writes
 * the marker. The marker is an entity tag made of a prefix followed by an integer, and a value of
 * 1 means the intro has already run. The reward list is built by reading three parallel arrays at
 * the same index.
 */
package com.garleria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class HalloweenEventInitializer implements ModInitializer {
    // Tag to record that the intro has already been shown
    private static final String INTRO_TAG_PREFIX = "chroma_halloween_intro:";

    // Namespace of the event item
    private static final String MODID = "chroma";
    private static final String EVENT_ITEM_PATH = "halloween_event";

    // Spooky arrays (15 tiers). Index i = tier i+1
    private static final int[]   NEW_BATS = { 1,2,2,3,3,5,5,7,7,9,9,12,15,20,30 };
    /**
     * Its length sets how many tier lines are built. MILESTONE and NEW_BATS are indexed in step
     * with it, so all three arrays must stay the same length and order.
     */
    private static final String[] REWARD_NAMES = {
        "Halloween Music Disc", "Diamond ×3", "Diamond ×9",
        "Ancient Debris ×2", "Verdant Shard", "Netherite Ingot ×2",
        "Chromatic Ingot ×2", "Chromatic Upgrade Template", "Chromatic Axe",
        "Crimson Shard", "Enchanted Golden Apple ×2", "Celestial Ingot",
        "Celestial Upgrade Template", "Celestial Shovel", "Shadow Shard"
    };
    // Highlight “milestone” rewards to make them visually pop (1, 5, 10, and 15)
    private static final boolean[] MILESTONE = {
        true,  false, false, false, true,
        false, false, false, false, true,
        false, false, false, false, true
    };

    // Bonus step after tier 15 (every N bats → Enchanted Golden Apple)
    private static final int BONUS_STEP = 50;

    @Override
    public void onInitialize() {
        // Fabric calls onPlayerJoin with the connection handler, packet sender and server each
        // time a player connects.
        ServerPlayConnectionEvents.JOIN.register(this::onPlayerJoin);
    }

    private void onPlayerJoin(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server) {
        ServerPlayer player = handler.getPlayer();
        if (player == null) return;

        // Checking the marker, sending messages, editing the inventory and setting the tag all
        // happen inside one task on the server thread. The check and the tag write therefore run
        // in sequence for that player.
        server.execute(() -> {
            // The intro is skipped only when a marker tag parses to exactly 1. With no tag, or
            // with any other value, the intro runs again.
            if (hasIntroRun(player)) return;

            // ===== Header / Intro =====
            send(player, blank());
            send(player, title("🎃 Bat Harvest"));
            send(player, line("On Halloween nights, swarms of bats rise from the caves and unsettle the land. " +
                    "Use the collector to absorb them: each captured bat advances your progress and unlocks rewards.")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            send(player, divider());

            // ===== How it works =====
            send(player, label("How it works"));
            send(player, line("Right-click bats with the collector to absorb them.").withStyle(ChatFormatting.WHITE));
            send(player, line("Rewards never re-grant: progress resumes from your highest tier.").withStyle(ChatFormatting.DARK_GRAY));
            send(player, divider());

            // ===== Rewards list with tiers =====
            send(player, label("Rewards"));
            for (MutableComponent l : buildRewardLines()) {
                send(player, l);
            }
            send(player, divider());

            // ===== Bonus after 15 =====
            send(player, label("Bonus"));
            send(player, line("After Tier 15, every " + BONUS_STEP + " bats → Enchanted Golden Apple.").withStyle(ChatFormatting.WHITE));

            // ===== Give the collector item (fallback paper) =====
            ItemStack eventItem = makeEventItemOrPaper();
            // add returns false when the stack could not be stored, so a full inventory still gets
            // the item as a dropped entity.
            if (!player.getInventory().add(eventItem)) {
                player.drop(eventItem, false);
            }

            // The marker is written only after the item has been handed over, so the player gets
            // one collector per completed intro.
            setIntroRun(player);

            // Spacer at the end for breathing room
            send(player, blank());
        });
    }

    // ==========================
    // Helpers (styling & builds)
    // ==========================

    private static MutableComponent title(String s) {
        return Component.literal(s).withStyle(ChatFormatting.GOLD);
    }

    private static MutableComponent label(String s) {
        return Component.literal(s).withStyle(ChatFormatting.DARK_PURPLE);
    }

    private static MutableComponent line(String s) {
        return Component.literal(s);
    }

    private static MutableComponent divider() {
        // 32-char soft divider
        return Component.literal("────────" + "────────" + "────────" + "────────").withStyle(ChatFormatting.DARK_GRAY);
    }

    private static MutableComponent blank() {
        return Component.literal(" ");
    }

    /**
     * Builds one chat line per tier. For example, i = 4 gives tier 5 with MILESTONE true, so the
     * line is an aqua "✨ [Tier 5] Verdant Shard" followed by a gray " · 3 bats". A non-milestone
     * tier uses a gray bullet and white text instead.
     */
    private static List<MutableComponent> buildRewardLines() {
        List<MutableComponent> lines = new ArrayList<>();
        for (int i = 0; i < REWARD_NAMES.length; i++) {
            int tier = i + 1;
            boolean milestone = MILESTONE[i];

            // Prefix glyph for semantics
            MutableComponent t = Component.empty();
            if (milestone) {
                t = t.append(Component.literal("✨ ").withStyle(ChatFormatting.AQUA));
            } else {
                t = t.append(Component.literal("• ").withStyle(ChatFormatting.GRAY));
            }

            // [Tier N] label
            t = t.append(Component.literal("[").withStyle(ChatFormatting.DARK_GRAY));
            t = t.append(Component.literal("Tier " + tier).withStyle(milestone ? ChatFormatting.AQUA : ChatFormatting.WHITE));
            t = t.append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY));

            // Reward name
            t = t.append(Component.literal(REWARD_NAMES[i]).withStyle(milestone ? ChatFormatting.AQUA : ChatFormatting.WHITE));

            // Cost (new bats)
            t = t.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY));
            t = t.append(Component.literal(NEW_BATS[i] + " bats").withStyle(ChatFormatting.GRAY));

            lines.add(t);
        }
        return lines;
    }

    // ==========================
    // State / Items
    // ==========================

    private static boolean hasIntroRun(Player player) {
        // findIntTag returns the default 0 when no tag carries the prefix, so a player with no
        // marker counts as not yet introduced.
        return findIntTag(player.entityTags(), INTRO_TAG_PREFIX, 0) == 1;
    }
    private static void setIntroRun(Player player) {
        replaceIntTag(player, INTRO_TAG_PREFIX, 1);
    }

    private static ItemStack makeEventItemOrPaper() {
        Item item = resolveItem(MODID, EVENT_ITEM_PATH);
        // If the event item is not registered, for example because its item is absent, the player
        // gets a single paper instead.
        return new ItemStack(item != null ? item : Items.PAPER, 1);
    }

    private static Item resolveItem(String namespace, String path) {
        Identifier id = Identifier.fromNamespaceAndPath(namespace, path);
        // Checking containsKey first lets the method return null for an unknown id, which is the
        // signal the caller uses to choose the paper fallback.
        if (BuiltInRegistries.ITEM.containsKey(id)) return BuiltInRegistries.ITEM.getValue(id);
        return null;
    }

    // ==========================
    // Tag helpers (simple int tags)
    // ==========================

    private static int findIntTag(Set<String> tags, String prefix, int def) {
        // Returns the first prefixed tag whose suffix parses as an int, skipping any that don't
        // parse. The set's iteration order is not fixed, which is why replaceIntTag keeps at most
        // one tag per prefix.
        for (String t : tags) {
            if (t.startsWith(prefix)) {
                try { return Integer.parseInt(t.substring(prefix.length())); }
                catch (Exception ignored) {}
            }
        }
        return def;
    }

    private static void replaceIntTag(Player player, String prefix, int value) {
        // The loop iterates over a copy, so removeTag calls never alter the set being walked.
        // Every old value under the prefix is cleared before the new one is added.
        Set<String> snapshot = new HashSet<>(player.entityTags());
        Iterator<String> it = snapshot.iterator();
        while (it.hasNext()) {
            String t = it.next();
            if (t.startsWith(prefix)) {
                player.removeTag(t);
            }
        }
        // With the intro prefix and value 1, this adds the tag "chroma_halloween_intro:1".
        player.addTag(prefix + value);
    }

    // ==========================
    // I/O
    // ==========================

    private static void send(Player player, Component msg) {
        // Passing false as the overlay flag puts the message in the chat log rather than the
        // action bar.
        player.sendSystemMessage(msg, false); // chat message
    }
}
