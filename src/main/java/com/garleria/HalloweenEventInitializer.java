package com.garleria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric entry point: on each player join, sends a one-time chat intro listing the 15 reward tiers
 * and hands out the collector item.
 */
public class HalloweenEventInitializer implements ModInitializer {
    // Tag to record that the intro has already been shown
    private static final String INTRO_TAG_PREFIX = "chroma_halloween_intro:";

    // Namespace of the event item
    private static final String MODID = "chroma";
    private static final String EVENT_ITEM_PATH = "halloween_event";

    // Spooky arrays (15 tiers). Index i = tier i+1
    private static final int[]   NEW_BATS = { 1,2,2,3,3,5,5,7,7,9,9,12,15,20,30 };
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
        ServerPlayConnectionEvents.JOIN.register(this::onPlayerJoin);
    }

    private void onPlayerJoin(class_3244 handler, PacketSender sender, MinecraftServer server) {
        class_3222 player = handler.field_14140;
        if (player == null) return;

        // The intro is scheduled on the server thread, so the tag check, inventory insert and chat
        // sends run there rather than on the join callback's thread.
        server.execute(() -> {
            if (hasIntroRun(player)) return;

            // ===== Header / Intro =====
            send(player, blank());
            send(player, title("🎃 Bat Harvest"));
            send(player, line("On Halloween nights, swarms of bats rise from the caves and unsettle the land. " +
                    "Use the collector to absorb them: each captured bat advances your progress and unlocks rewards.")
                    .method_27695(class_124.field_1080, class_124.field_1056));
            send(player, divider());

            // ===== How it works =====
            send(player, label("How it works"));
            send(player, line("Right-click bats with the collector to absorb them.").method_27692(class_124.field_1068));
            send(player, line("Rewards never re-grant: progress resumes from your highest tier.").method_27692(class_124.field_1063));
            send(player, divider());

            // ===== Rewards list with tiers =====
            send(player, label("Rewards"));
            for (class_5250 l : buildRewardLines()) {
                send(player, l);
            }
            send(player, divider());

            // ===== Bonus after 15 =====
            send(player, label("Bonus"));
            // BONUS_STEP is only shown in this text; no counting against it happens here.
            send(player, line("After Tier 15, every " + BONUS_STEP + " bats → Enchanted Golden Apple.").method_27692(class_124.field_1068));

            // ===== Give the collector item (fallback paper) =====
            class_1799 eventItem = makeEventItemOrPaper();
            // If the inventory cannot take the stack, it is dropped at the player instead, so the
            // item is never silently lost.
            if (!player.method_31548().method_7394(eventItem)) {
                player.method_7328(eventItem, false);
            }

            // The flag is set only after the item is handed out, so a player who joins again
            // before this point gets the intro and item again.
            setIntroRun(player);

            // Spacer at the end for breathing room
            send(player, blank());
        });
    }

    // ==========================
    // Helpers (styling & builds)
    // ==========================

    private static class_5250 title(String s) {
        return class_2561.method_43470(s).method_27692(class_124.field_1065);
    }

    private static class_5250 label(String s) {
        return class_2561.method_43470(s).method_27692(class_124.field_1064);
    }

    private static class_5250 line(String s) {
        return class_2561.method_43470(s);
    }

    private static class_5250 divider() {
        // 32-char soft divider
        return class_2561.method_43470("────────" + "────────" + "────────" + "────────").method_27692(class_124.field_1063);
    }

    private static class_5250 blank() {
        return class_2561.method_43470(" ");
    }

    private static List<class_5250> buildRewardLines() {
        List<class_5250> lines = new ArrayList<>();
        // Tier is shown 1-based; for example i = 4 shows "Tier 5", Verdant Shard, 3 bats, with
        // milestone styling.
        for (int i = 0; i < REWARD_NAMES.length; i++) {
            int tier = i + 1;
            boolean milestone = MILESTONE[i];

            // Prefix glyph for semantics
            class_5250 t = class_2561.method_43473();
            if (milestone) {
                t = t.method_10852(class_2561.method_43470("✨ ").method_27692(class_124.field_1075));
            } else {
                t = t.method_10852(class_2561.method_43470("• ").method_27692(class_124.field_1080));
            }

            // [Tier N] label
            t = t.method_10852(class_2561.method_43470("[").method_27692(class_124.field_1063));
            t = t.method_10852(class_2561.method_43470("Tier " + tier).method_27692(milestone ? class_124.field_1075 : class_124.field_1068));
            t = t.method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063));

            // Reward name
            t = t.method_10852(class_2561.method_43470(REWARD_NAMES[i]).method_27692(milestone ? class_124.field_1075 : class_124.field_1068));

            // Cost (new bats)
            t = t.method_10852(class_2561.method_43470(" · ").method_27692(class_124.field_1063));
            // The count is the tier's own cost in new bats, not a running total; tiers 1 to 3 need
            // 1 + 2 + 2 = 5 bats in all.
            t = t.method_10852(class_2561.method_43470(NEW_BATS[i] + " bats").method_27692(class_124.field_1080));

            lines.add(t);
        }
        return lines;
    }

    // ==========================
    // State / Items
    // ==========================

    private static boolean hasIntroRun(class_1657 player) {
        // Only a parsed value of exactly 1 counts as shown; a missing tag falls back to 0, so the
        // intro runs again.
        return findIntTag(player.method_5752(), INTRO_TAG_PREFIX, 0) == 1;
    }
    private static void setIntroRun(class_1657 player) {
        replaceIntTag(player, INTRO_TAG_PREFIX, 1);
    }

    private static class_1799 makeEventItemOrPaper() {
        class_1792 item = resolveItem(MODID, EVENT_ITEM_PATH);
        // If the chroma:halloween_event item is not in the registry, a single paper stack is given
        // so the player still receives something.
        class_1799 stack = new class_1799(item != null ? item : class_1802.field_8407, 1);
        return stack;
    }

    private static class_1792 resolveItem(String namespace, String path) {
        class_2960 id = class_2960.method_60655(namespace, path);
        // Checking the id first makes an unknown id return null, which leads to the paper
        // fallback.
        if (class_7923.field_41178.method_10250(id)) return (class_1792) class_7923.field_41178.method_63535(id);
        return null;
    }

    // ==========================
    // Tag helpers (simple int tags)
    // ==========================

    private static int findIntTag(Set<String> tags, String prefix, int def) {
        for (String t : tags) {
            if (t.startsWith(prefix)) {
                // A tag with the prefix but a non-numeric suffix is skipped, not fatal; the next
                // matching tag is tried, and with none parsed the default is returned.
                try { return Integer.parseInt(t.substring(prefix.length())); }
                catch (Exception ignored) {}
            }
        }
        return def;
    }

    private static void replaceIntTag(class_1657 player, String prefix, int value) {
        // Tags are copied first because removing from the live tag set while iterating it could
        // throw a concurrent modification error.
        Set<String> snapshot = new HashSet<>(player.method_5752());
        Iterator<String> it = snapshot.iterator();
        while (it.hasNext()) {
            String t = it.next();
            if (t.startsWith(prefix)) {
                player.method_5738(t);
            }
        }
        // Every older tag with this prefix is removed first, so exactly one "prefix+value" tag
        // remains and findIntTag cannot read a stale value.
        player.method_5780(prefix + value);
    }

    // ==========================
    // I/O
    // ==========================

    private static void send(class_1657 player, class_2561 msg) {
        player.method_7353(msg, false); // chat message
    }
}
