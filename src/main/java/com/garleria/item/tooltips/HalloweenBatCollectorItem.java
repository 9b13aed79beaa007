/*
 * Implements a held collector item that absorbs bats on right-click, counts them in the stack's
 * custom data, and grants a reward for each tier threshold crossed. Past the final tier it grants
 * one enchanted golden apple per 50 further bats. Tier thresholds are running sums of NEW_BATS
 * held in TOTAL_BATS, and highestUnlockedIndex maps a bat count to the last tier reached. Tiers
 * already paid to a player are kept in a prefixed entity tag on that player, which every stack
 * shares, and each stack also keeps its own acknowledged index; the larger of the two decides
 * which newly reached tiers are skipped. Held ticks refresh the resume fields and show progress on
 * the action bar, and the tooltip renders the same progress plus where rewards resume.
 */
package com.garleria.item.tooltips;

import com.garleria.ModSounds;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1420;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2481;
import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class HalloweenBatCollectorItem extends class_1792 {
    /**
     * Number of bats absorbed into this stack; each bat interaction on the server adds one, and
     * nothing in this class lowers it.
     */
    private static final String NBT_STACK_COUNT = "BatCount";      // int
    /**
     * Counter cycling through 0..4 across held ticks, so the action bar is refreshed only on every
     * fifth one.
     */
    private static final String NBT_ABAR_TICK = "ABarTick";

    /**
     * The player's claimed tier index (-1 when none), written onto the stack on each held tick and
     * each bat absorbed.
     */
    private static final String NBT_MIRROR_TIER = "MirrorTier";   // -1..N-1
    /**
     * Tier number, counted from 1, from which paid rewards restart; 16, one past the last tier,
     * stands for the bonus phase.
     */
    private static final String NBT_RESUME_TIER = "ResumeTier";   // 1-based

    /**
     * Highest tier index this stack has acknowledged; together with the player's tag it decides
     * which tiers count as already paid.
     */
    private static final String NBT_ACK_IDX = "AckIdx";          // int

    /**
     * Player entity tag prefix; the suffix is the claimed tier index plus one, so a suffix of 0
     * means nothing is claimed.
     */
    private static final String TAG_TIER_PREFIX = "chroma_bat_tier:";
    private static final String TAG_BONUS_PREFIX = "chroma_bat_bonus:";

    private static final String MODID = "chroma";

    // Tier schedule
    private static final int[] NEW_BATS = {1, 2, 2, 3, 3, 5, 5, 7, 7, 9, 9, 12, 15, 20, 30};
    /**
     * Cumulative thresholds 1, 3, 5, 8, 11, 16, 21, 28, 35, 44, 53, 65, 80, 100, 130; index i is
     * reached once the stack holds TOTAL_BATS[i] bats.
     */
    private static final int[] TOTAL_BATS;

    static {
        TOTAL_BATS = new int[NEW_BATS.length];
        int s = 0;
        for (int i = 0; i < NEW_BATS.length; i++) {
            s += NEW_BATS[i];
            TOTAL_BATS[i] = s;
        }
    }

    // Reward labels
    private static final String[] REWARD_NAMES = {
            "Halloween Music Disc",            // 0
            "Diamond ×3",                      // 1
            "Diamond ×9",                      // 2
            "Ancient Debris ×2",               // 3
            "Verdant Shard",                   // 4
            "Netherite Ingot ×2",              // 5
            "Chromatic Ingot ×2",              // 6
            "Chromatic Upgrade Template",      // 7
            "Chromatic Axe",                   // 8
            "Crimson Shard",                   // 9
            "Enchanted Golden Apple ×2",       // 10
            "Celestial Ingot",                 // 11
            "Celestial Upgrade Template",      // 12
            "Celestial Shovel",                // 13
            "Shadow Shard"                     // 14
    };

    // Milestone rewards
    private static final boolean[] REWARD_MILESTONE = {
            false, false, false,
            false, true,  false,
            false, false, false,
            true,  false, false,
            false, false, true
    };

    /**
     * After the 130th bat, every further 50 bats grants one enchanted golden apple; it is also the
     * width of the bonus progress bar.
     */
    private static final int BONUS_STEP = 50;

    public HalloweenBatCollectorItem(class_1792.class_1793 settings) {
        // Stack size is forced to 1, so each collector keeps its own count in its own custom data.
        super(settings.method_7889(1));
    }

    /**
     * The equipment slot argument is not passed on; inventoryTick receives slot -1 and never reads
     * it.
     */
    public void method_7888(class_1799 stack, class_3218 world, class_1297 entity, class_1304 slot) {
        // Hand identity is checked inside, so the stack only counts when actually held.
        inventoryTick(stack, world, entity, -1, true);
    }

    /**
     * Returns early on the client world and for non-players; otherwise it syncs the resume fields
     * from the player's tag, raises the stack's ack, builds the progress message and stores the
     * data back.
     */
    public void inventoryTick(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (world.method_8608()) return;
        if (!(entity instanceof class_1657 player)) return;

        // Reference comparison: the main hand counts only when selected and holding this very
        // instance, while the offhand needs only the identity match.
        boolean inMain = selected && player.method_6047() == stack;
        boolean inOff = player.method_6079() == stack;
        if (!inMain && !inOff) return;

        class_2487 data = getOrCreateCustomData(stack);

        int claimedIdx = getClaimedTierIndex(player);
        // Resume tier is the claimed index plus two in 1-based terms: claimed index 4 (tier 5)
        // gives 6, and none claimed (-1) gives 1.
        int resumeOneBased = clampResumeTier(claimedIdx + 2);
        data.method_10569(NBT_MIRROR_TIER, claimedIdx);
        data.method_10569(NBT_RESUME_TIER, resumeOneBased);

        int ack = readIntOrDefault(data, NBT_ACK_IDX, -1);
        // Only ever raises ack, so a stack that already acknowledged a higher tier keeps it.
        if (ack < claimedIdx) data.method_10569(NBT_ACK_IDX, claimedIdx);

        int stackCount = readIntOrDefault(data, NBT_STACK_COUNT, 0);
        int lastTotal = TOTAL_BATS[TOTAL_BATS.length - 1];

        class_5250 msg;
        // At 130 or more bats all tiers are done and the bar shows progress within the current
        // 50-bat step; 175 bats gives over 45 and within 45.
        if (stackCount >= lastTotal) {
            int over = stackCount - lastTotal;
            int within = over % BONUS_STEP;
            class_5250 bar = progressBar(within, BONUS_STEP);
            msg = class_2561.method_43470("Bonus ").method_27692(class_124.field_1080)
                    .method_10852(bar)
                    .method_10852(class_2561.method_43470("  " + within + "/50").method_27692(class_124.field_1068));
        } else {
            // Example: 10 bats reaches index 3 (threshold 8), so the target is index 4, which
            // needs 3 new bats, with 10-8=2 already counted toward it.
            int stackIdx = highestUnlockedIndex(stackCount);
            // Below 130 bats stackIdx is at most 13, so the clamp only acts as a guard on the
            // array index.
            int nextIdx = Math.min(stackIdx + 1, NEW_BATS.length - 1);

            int needNew = NEW_BATS[nextIdx];
            int prevTotal = (nextIdx == 0) ? 0 : TOTAL_BATS[nextIdx - 1];
            int haveInTier = Math.max(0, stackCount - prevTotal);

            class_5250 bar = progressBar(haveInTier, needNew);
            msg = class_2561.method_43470("🚩 Tier " + (nextIdx + 1)).method_27692(class_124.field_1068)
                    .method_10852(class_2561.method_43470(" · ").method_27692(class_124.field_1063))
                    .method_10852(class_2561.method_43470(REWARD_NAMES[nextIdx]).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470("  ").method_27692(class_124.field_1063))
                    .method_10852(bar)
                    .method_10852(class_2561.method_43470("  " + haveInTier + "/" + needNew).method_27692(class_124.field_1068));
        }

        int tick = readIntOrDefault(data, NBT_ABAR_TICK, 0);
        // The message goes out on every fifth held tick; the counter is saved with the data, so it
        // carries over between ticks.
        tick = (tick + 1) % 5;
        data.method_10569(NBT_ABAR_TICK, tick);
        if (tick == 0) {
            player.method_7353(msg, true);
        }

        // Stored back on every held tick so the counter, ack and resume fields persist on the
        // stack.
        setCustomData(stack, data);
    }

    /**
     * Non-bat targets pass without effect. For a bat on the server, it increments the count,
     * removes the bat with particles and sounds, pays each newly reached tier not yet claimed,
     * pays bonus apples, updates the resume fields, syncs the stack and shows new progress.
     */
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        if (!(entity instanceof class_1420)) return class_1269.field_5811;

        class_1937 world = user.method_73183();
        if (!world.method_8608()) {
            class_2487 data = getOrCreateCustomData(stack);
            int before = readIntOrDefault(data, NBT_STACK_COUNT, 0);
            int after = before + 1;
            data.method_10569(NBT_STACK_COUNT, after);

            // Position is read before the entity is removed; particles spawn 0.4 above its Y.
            double x = entity.method_23317(), y = entity.method_23318() + 0.4, z = entity.method_23321();
            entity.method_31472();
            if (world instanceof class_3218 sw) {
                sw.method_65096(class_2398.field_11249, x, y, z, 6, 0.12, 0.12, 0.12, 0.0);
                sw.method_65096(class_2398.field_11203, x, y, z, 3, 0.08, 0.08, 0.08, 0.01);
            }
            world.method_8396(null, user.method_24515(), class_3417.field_14911, class_3419.field_15254, 0.35f, 0.85f);
            world.method_8396(null, user.method_24515(), ModSounds.ITEM_HALLOWEEN_EVENT, class_3419.field_15254, 0.45f, 1.1f);

            int prevIdx = highestUnlockedIndex(before);
            int newIdx = highestUnlockedIndex(after);

            int playerClaimed = getClaimedTierIndex(user);
            int ack = readIntOrDefault(data, NBT_ACK_IDX, -1);
            // A tier counts as paid if either the player's tag or this stack's ack covers it; with
            // tag index 6, a fresh stack going from 2 to 3 bats (reaching index 1) pays nothing.
            int effectiveClaimed = Math.max(playerClaimed, ack);

            if (newIdx > prevIdx) {
                // Thresholds rise by at least 1 per tier and the count rises by 1, so one bat
                // crosses at most one tier, yet the loop would pay each index in a wider gap.
                for (int i = prevIdx + 1; i <= newIdx; i++) {
                    if (i <= effectiveClaimed) continue; // dedupe

                    class_1799 reward = buildRewardStack(i);
                    // When the inventory insert reports failure, the reward is dropped at the
                    // player instead.
                    if (!user.method_31548().method_7394(reward)) user.method_7328(reward, false);

                    class_5250 msg = class_2561.method_43470("[Bat Harvest] ").method_27692(class_124.field_1065)
                            .method_10852(class_2561.method_43470("Tier ").method_27692(class_124.field_1080))
                            .method_10852(class_2561.method_43470(String.valueOf(i + 1)).method_27692(class_124.field_1068))
                            .method_10852(class_2561.method_43470(" unlocked · ").method_27692(class_124.field_1080))
                            .method_10852(class_2561.method_43470(REWARD_NAMES[i]).method_27692(class_124.field_1068));
                    if (REWARD_MILESTONE[i]) msg = msg.method_10852(class_2561.method_43470("  (#)").method_27692(class_124.field_1080));
                    sendChat(user, msg);

                    // The tag records the highest paid index, and effectiveClaimed follows it so
                    // later iterations compare against the update.
                    setClaimedTierIndex(user, i); // this bumps effective progress
                    effectiveClaimed = i;
                }

                // The stack's ack rises to newIdx even when those tiers were skipped as already
                // claimed.
                if (newIdx > ack) data.method_10569(NBT_ACK_IDX, newIdx);
            }

            int lastTotal = TOTAL_BATS[TOTAL_BATS.length - 1];
            if (after >= lastTotal) {
                int over = after - lastTotal;
                // An apple is paid only at exact multiples past 130, such as 180 and 230; reaching
                // 130 itself pays nothing here because over is 0.
                if (over > 0 && (over % BONUS_STEP) == 0) {
                    class_1799 gap = new class_1799(class_1802.field_8367, 1);
                    if (!user.method_31548().method_7394(gap)) user.method_7328(gap, false);

                    sendChat(user, class_2561.method_43470("[Bat Harvest] ").method_27692(class_124.field_1065)
                            .method_10852(class_2561.method_43470("Bonus unlocked · ").method_27692(class_124.field_1080))
                            .method_10852(class_2561.method_43470("Enchanted Golden Apple ×1").method_27692(class_124.field_1068)));
                }
            }

            // Re-reads the player's tag, which setClaimedTierIndex may have raised above
            // effectiveClaimed, and stores the resume tier as that index plus two.
            int resumeOneBased = clampResumeTier(Math.max(effectiveClaimed, getClaimedTierIndex(user)) + 2);
            data.method_10569(NBT_MIRROR_TIER, Math.max(effectiveClaimed, getClaimedTierIndex(user)));
            data.method_10569(NBT_RESUME_TIER, resumeOneBased);

            setCustomData(stack, data);
            // Puts the stack back in the hand and flags the inventory and the open screen handler,
            // so the changed count reaches the client.
            user.method_6122(hand, stack);
            user.method_31548().method_5431();
            user.field_7498.method_7623();

            class_5250 instant;
            // Same message as the held-tick display, but computed from the new count and sent at
            // once rather than waiting for the five-tick cycle.
            if (after >= lastTotal) {
                int over = after - lastTotal;
                int within = over % BONUS_STEP;
                class_5250 bar = progressBar(within, BONUS_STEP);
                instant = class_2561.method_43470("Bonus ").method_27692(class_124.field_1080)
                        .method_10852(bar)
                        .method_10852(class_2561.method_43470("  " + within + "/50").method_27692(class_124.field_1068));
            } else {
                int stackIdx = highestUnlockedIndex(after);
                int nextIdx = Math.min(stackIdx + 1, NEW_BATS.length - 1);

                int needNew = NEW_BATS[nextIdx];
                int prevTotal = (nextIdx == 0) ? 0 : TOTAL_BATS[nextIdx - 1];
                int haveInTier = Math.max(0, after - prevTotal);

                class_5250 bar = progressBar(haveInTier, needNew);
                instant = class_2561.method_43470("🚩 Tier " + (nextIdx + 1)).method_27692(class_124.field_1068)
                        .method_10852(class_2561.method_43470(" · ").method_27692(class_124.field_1063))
                        .method_10852(class_2561.method_43470(REWARD_NAMES[nextIdx]).method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470("  ").method_27692(class_124.field_1063))
                        .method_10852(bar)
                        .method_10852(class_2561.method_43470("  " + haveInTier + "/" + needNew).method_27692(class_124.field_1068));
            }
            user.method_7353(instant, true);
        }

        // Reached on both sides for bats, so the client also swings and reports success.
        user.method_6104(hand);
        return class_1269.field_5812;
    }

    /**
     * Builds the tooltip from the stack's custom data alone; nothing is read from the player here.
     */
    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 ctx, class_10712 display, Consumer<class_2561> tooltip, class_1836 type) {
        class_2487 data = getOrCreateCustomData(stack);

        tooltip.accept(class_2561.method_43470("🎃 Bat Harvest").method_27692(class_124.field_1065));
        tooltip.accept(class_2561.method_43470("Right-click bats to absorb them and unlock rewards.").method_27692(class_124.field_1080));

        int stackCount = readIntOrDefault(data, NBT_STACK_COUNT, 0);
        int lastTotal = TOTAL_BATS[TOTAL_BATS.length - 1];

        if (stackCount >= lastTotal) {
            int over = stackCount - lastTotal;
            int within = over % BONUS_STEP;
            // Bats left until the next apple: within 45 gives 5, and both exactly 130 and a
            // multiple past it give 50.
            int need = (within == 0 && over > 0) ? BONUS_STEP : (BONUS_STEP - within);

            tooltip.accept(class_2561.method_43470("All tiers completed").method_27692(class_124.field_1068));
            tooltip.accept(class_2561.method_43470("Bonus: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470("Every 50 bats → Enchanted Golden Apple").method_27692(class_124.field_1068)));

            class_5250 bar = progressBar(within, BONUS_STEP);
            tooltip.accept(class_2561.method_43470("Progress: ").method_27692(class_124.field_1080)
                    .method_10852(bar)
                    .method_10852(class_2561.method_43470("  " + within + "/50").method_27692(class_124.field_1068)));
            tooltip.accept(class_2561.method_43470("Next bonus in ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.valueOf(need)).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" bats").method_27692(class_124.field_1080)));
            return;
        }

        int stackIdx = highestUnlockedIndex(stackCount);
        int nextIdx = Math.min(stackIdx + 1, NEW_BATS.length - 1);

        int needNew = NEW_BATS[nextIdx];
        int prevTotal = (nextIdx == 0) ? 0 : TOTAL_BATS[nextIdx - 1];
        int haveInTier = Math.max(0, stackCount - prevTotal);

        tooltip.accept(class_2561.method_43470("Next: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("🚩 Tier " + (nextIdx + 1)).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(" · ").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470(REWARD_NAMES[nextIdx]).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(" (" + needNew + " bats)").method_27692(class_124.field_1080)));

        class_5250 bar = progressBar(haveInTier, needNew);
        tooltip.accept(class_2561.method_43470("Progress: ").method_27692(class_124.field_1080)
                .method_10852(bar)
                .method_10852(class_2561.method_43470("  " + haveInTier + "/" + needNew + " bats").method_27692(class_124.field_1068)));

        // Uses the value last stored by a held tick or a bat absorbed; a stack without it reads 1,
        // and no resume line is shown.
        int resumeTier = clampResumeTier(readIntOrDefault(data, NBT_RESUME_TIER, 1));
        int currentTargetTier = nextIdx + 1;

        // Shown only when rewards restart beyond the tier this stack is working toward, such as
        // resume 8 while targeting tier 3; resume 16 is shown as Bonus.
        if (resumeTier > currentTargetTier && resumeTier <= NEW_BATS.length) {
            tooltip.accept(class_2561.method_43470("Rewards resume from ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470("Tier " + resumeTier).method_27692(class_124.field_1064)));
        } else if (resumeTier == NEW_BATS.length + 1) {
            tooltip.accept(class_2561.method_43470("Rewards resume from ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470("Bonus").method_27692(class_124.field_1064)));
        }
    }

    /**
     * Converts the stored idx+1 suffix back to an index and clamps it to -1..14; a missing tag
     * gives -1.
     */
    private static int getClaimedTierIndex(class_1657 p) {
        int stored = findIntTag(p.method_5752(), TAG_TIER_PREFIX, 0); // store (idx+1)
        int idx = stored - 1;
        if (idx < -1) idx = -1;
        if (idx > 14) idx = 14;
        return idx;
    }

    /**
     * Replaces any earlier tier tag with this one; the caller passes only indices above the
     * claimed one, so the tag only rises.
     */
    private static void setClaimedTierIndex(class_1657 p, int idx) {
        int val = Math.max(0, Math.min(15, idx + 1)); // 0..15 -> idx -1..14
        replaceIntTag(p, TAG_TIER_PREFIX, val);
    }

    private static int getBonusClaimed(class_1657 p) {
        return Math.max(0, findIntTag(p.method_5752(), TAG_BONUS_PREFIX, 0));
    }

    /**
     * Returns the first tag with the prefix whose suffix parses as an int; unparseable suffixes
     * are skipped, and when several tags match, the set's iteration order decides which one wins.
     */
    private static int findIntTag(Set<String> tags, String prefix, int def) {
        for (String t : tags) {
            if (t.startsWith(prefix)) {
                try {
                    return Integer.parseInt(t.substring(prefix.length()));
                } catch (Exception ignored) {
                }
            }
        }
        return def;
    }

    private static void replaceIntTag(class_1657 p, String prefix, int value) {
        // Removes over a copy of the tag set, so the live set is not changed while it is being
        // iterated.
        Set<String> snapshot = new HashSet<>(p.method_5752());
        for (String t : snapshot) if (t.startsWith(prefix)) p.method_5738(t);
        p.method_5780(prefix + value);
    }

    /**
     * Clamps to 1..16, where 16 stands for the bonus phase.
     */
    private static int clampResumeTier(int oneBased) {
        if (oneBased < 1) return 1;
        int max = NEW_BATS.length + 1; // allow Bonus
        return oneBased > max ? max : oneBased;
    }

    /**
     * Walks the thresholds in order and stops at the first one not reached; 0 bats gives -1, and
     * 130 or more gives 14.
     */
    private static int highestUnlockedIndex(int totalBats) {
        int idx = -1;
        for (int i = 0; i < TOTAL_BATS.length; i++) {
            if (totalBats >= TOTAL_BATS[i]) idx = i;
            else break;
        }
        return idx;
    }

    /**
     * Indices match REWARD_NAMES; mod items go through makeCustomOrPaper, and the others are built
     * directly from game item constants.
     */
    private static class_1799 buildRewardStack(int i) {
        return switch (i) {
            case 0 -> makeCustomOrPaper("music_disc_halloween", 1);
            case 1 -> new class_1799(class_1802.field_8477, 3);
            case 2 -> new class_1799(class_1802.field_8477, 9);
            case 3 -> new class_1799(class_1802.field_22019, 2);

            case 4 -> makeCustomOrPaper("verdant_shard", 1);

            case 5 -> new class_1799(class_1802.field_22020, 2);
            case 6 -> makeCustomOrPaper("chromatic_ingot", 2);
            case 7 -> makeCustomOrPaper("chromatic_upgrade_smithing_template", 1);
            case 8 -> makeCustomOrPaper("chromatic_axe", 1);

            case 9 -> makeCustomOrPaper("crimson_shard", 1);

            case 10 -> new class_1799(class_1802.field_8367, 2);
            case 11 -> makeCustomOrPaper("celestial_ingot", 1);
            case 12 -> makeCustomOrPaper("celestial_upgrade_smithing_template", 1);
            case 13 -> makeCustomOrPaper("celestial_shovel", 1);

            case 14 -> makeCustomOrPaper("shadow_shard", 1);
            default -> new class_1799(class_1802.field_8162);
        };
    }

    /**
     * Looks the item up under the chroma namespace; if none is registered, the same count of
     * field_8407 is given instead.
     */
    private static class_1799 makeCustomOrPaper(String path, int count) {
        class_1792 item = resolveItem("chroma", path);
        return new class_1799(item != null ? item : class_1802.field_8407, count);
    }

    private static class_1792 resolveItem(String namespace, String path) {
        class_2960 id = class_2960.method_60655(namespace, path);
        // Containment is checked first, so an unknown id yields null instead of whatever the
        // registry returns for a missing key.
        if (class_7923.field_41178.method_10250(id)) return (class_1792) class_7923.field_41178.method_63535(id);
        return null;
    }

    // Progress bar
    private static class_5250 progressBar(int have, int need) {
        final int total = 12;
        // Fraction of 12 cells, rounded and clamped to 0..12, with need floored at 1 to avoid
        // dividing by zero; have 2 and need 3 give round(8.0)=8 filled and 4 empty.
        int filled = Math.max(0, Math.min(total, (int) Math.round((double) have / Math.max(1, need) * total)));
        class_5250 t = class_2561.method_43473();
        if (filled > 0) t = t.method_10852(class_2561.method_43470("■".repeat(filled)).method_27692(class_124.field_1068));
        if (filled < total) t = t.method_10852(class_2561.method_43470("□".repeat(total - filled)).method_27692(class_124.field_1063));
        return t;
    }

    private static void sendChat(class_1657 player, class_2561 msg) {
        player.method_7353(msg, false);
    }

    // ------- NBT helpers using DataComponentTypes.CUSTOM_DATA -------
    private static class_2487 getOrCreateCustomData(class_1799 stack) {
        class_9279 comp = (class_9279) stack.method_58694(class_9334.field_49628);
        // A missing or empty component yields a fresh compound; callers must call setCustomData
        // for their edits to be kept.
        if (comp == null || comp.method_57458()) return new class_2487();
        return comp.method_57461();
    }

    private static void setCustomData(class_1799 stack, class_2487 data) {
        // Stores a new component built from the compound, replacing the stack's previous custom
        // data.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
    }

    private static int readIntOrDefault(class_2487 c, String key, int def) {
        class_2520 el = c.method_10580(key);
        // Only int tags count; an absent key or any other tag type gives the default.
        if (el instanceof class_2497 n) return n.method_10701();
        return def;
    }

    private static boolean readBoolOrDefault(class_2487 c, String key, boolean def) {
        class_2520 el = c.method_10580(key);
        if (el instanceof class_2481 b) return b.method_10698() != 0;
        return def;
    }
}
