/*
 * Tests turret pets: each test gets a new overworld and player from TestGame, places a turret with
 * CapsulePetTest.useCapsule, and then advances only that turret by calling tick itself. monsterAt
 * puts a Blaze beside a turret to give it a target. tickUntil ticks the turret until a projectile
 * of a given class shows up anywhere in the level. The assertions cover four things: a mode change
 * sent as a network payload, client right clicks on the tower, firing at a monster in range, and
 * the artillery leaving alone a monster that is too close.
 */
package com.garleria.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.ModSounds;
import com.garleria.TestGame;
import com.garleria.client.SpellTowerModeScreen;
import com.garleria.item.ModPets;
import com.garleria.menu.HotCandleMenu;
import com.garleria.network.SpellTowerModePayload;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class TurretTest {

    /**
     * Only the turret is ticked, not the level. After each tick the whole level is scanned, so the
     * method returns true on the first tick that leaves an entity of the given class anywhere in
     * the level, and false once the tick budget runs out. A matching entity that already existed
     * before the call would count straight away.
     */
    static boolean tickUntil(Entity turret, Class<? extends Entity> shot, int ticks) {
        for (int i = 0; i < ticks; i++) {
            turret.tick();
            if (turret.level().getAllEntities().stream().anyMatch(shot::isInstance)) return true;
        }
        return false;
    }

    /**
     * The Blaze gets a new EntityType built around its constructor. It is placed dx blocks along X
     * from the given entity, at that entity's Y and Z, and added to the level so the turret's
     * target search can find it. A negative dx puts it on the opposite side.
     */
    static Blaze monsterAt(ServerLevel level, Entity near, double dx) {
        Blaze blaze = new Blaze(new EntityType<>(Blaze::new), level);
        blaze.snapTo(near.getX() + dx, near.getY(), near.getZ());
        level.addFreshEntity(blaze);
        return blaze;
    }

    @Test
    void theSpellTowerTakesItsModeFromWithinEightBlocksAndThrowsAtAPlayerInRange() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        ServerPlayer far = TestGame.player(level);
        far.snapTo(player.getX() + 20, player.getY(), player.getZ());
        SpellTower tower = CapsulePetTest.useCapsule(player, new ItemStack(ModPets.SPELL_TOWER), SpellTower.class);

        // The first payload comes from the player standing 20 blocks away, and the tower stays in
        // SUPPORT. The same payload from the owner beside it does switch the tower to OFFENSE, so
        // a sender's distance decides whether the payload is applied.
        ServerPlayNetworking.receive(far.connection, new SpellTowerModePayload(tower.getId(), SpellTower.SpellMode.OFFENSE.id));
        assertEquals(SpellTower.SpellMode.SUPPORT, tower.getSpellMode());
        ServerPlayNetworking.receive(player.connection, new SpellTowerModePayload(tower.getId(), SpellTower.SpellMode.OFFENSE.id));
        assertEquals(SpellTower.SpellMode.OFFENSE, tower.getSpellMode());

        // The budget is 20 * 20 = 400 turret ticks. The tower must throw a ThrownSplashPotion
        // within that time and must read as uncharged afterwards, which shows that throwing spends
        // the charge.
        assertTrue(tickUntil(tower, ThrownSplashPotion.class, 20 * 20), "a charged tower throws its spell");
        assertFalse(tower.isCharged());
    }

    @Test
    void aRightClickOnTheSpellTowerOpensItsModeScreenAndASneakingClickStillPacksIt() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        SpellTower tower = CapsulePetTest.useCapsule(player, new ItemStack(ModPets.SPELL_TOWER), SpellTower.class);
        // A client level and a LocalPlayer are set on the shared Minecraft instance so the
        // UseEntityCallback handler has a client side that can open a screen.
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(client.level, "Tester");

        // A plain right click returns SUCCESS and leaves a SpellTowerModeScreen as the current
        // screen in client.gui.
        assertEquals(InteractionResult.SUCCESS, UseEntityCallback.EVENT.invoker().interact(local, client.level, InteractionHand.MAIN_HAND, tower, null));
        // The right arrow key chooses Offense; the tower is the server's, so only the payload can change it.
        assertInstanceOf(SpellTowerModeScreen.class, client.gui.screen()).keyPressed(new KeyEvent(262));
        assertEquals(SpellTower.SpellMode.OFFENSE, tower.getSpellMode());

        // With shift held, the client callback returns PASS and lets the click through. The
        // server-side sneaking interact then removes the tower and puts its capsule item in
        // inventory slot 0.
        local.setShiftKeyDown(true);
        assertEquals(InteractionResult.PASS, UseEntityCallback.EVENT.invoker().interact(local, client.level, InteractionHand.MAIN_HAND, tower, null));
        player.setShiftKeyDown(true);
        CapsulePetTest.interact(player, tower, ItemStack.EMPTY);
        assertTrue(tower.isRemoved());
        assertTrue(player.getInventory().getItem(0).is(ModPets.SPELL_TOWER));
    }

    @Test
    void theXBowAndTheHotCandleShootAMonsterInRangeAndTheCandleOpensItsWaxMenu() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        XBow xbow = CapsulePetTest.useCapsule(player, new ItemStack(ModPets.X_BOW), XBow.class);
        // The Blaze stands 6 blocks along +X, and the X-bow has 60 ticks to loose an XBowBolt.
        monsterAt(level, xbow, 6);
        assertTrue(tickUntil(xbow, XBowBolt.class, 60), "the X-bow looses a bolt");

        // The candle gets its own level and owner, so the bolt left in the first level cannot
        // satisfy the candle's whole-level tickUntil scan.
        ServerLevel candleLevel = TestGame.overworld();
        ServerPlayer owner = TestGame.player(candleLevel);
        HotCandle candle = CapsulePetTest.useCapsule(owner, new ItemStack(ModPets.HOT_CANDLE), HotCandle.class);
        monsterAt(candleLevel, candle, 4);
        assertTrue(tickUntil(candle, HotCandleFlame.class, 40), "the candle fires a flame");

        // An empty-handed interact by the owner opens a HotCandleMenu. Honeycomb put into menu
        // slot 0 then shows up in the candle's wax inventory, so that slot reads and writes the
        // candle's own inventory.
        CapsulePetTest.interact(owner, candle, ItemStack.EMPTY);
        HotCandleMenu menu = assertInstanceOf(HotCandleMenu.class, owner.containerMenu);
        menu.getSlot(0).set(new ItemStack(Items.HONEYCOMB));
        assertTrue(candle.getWaxInventory().getItem(0).is(Items.HONEYCOMB), "the menu's wax slot is the candle's wax");
    }

    @Test
    void theEagleArtilleryShellsAMonsterBeyondSevenBlocksAndSparesOneTooClose() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        EagleArtillery eagle = CapsulePetTest.useCapsule(player, new ItemStack(ModPets.EAGLE_ARTILLERY_SPAWN_EGG), EagleArtillery.class);
        // The far Blaze is 12 blocks along +X and the near one is 4 blocks along -X, one on each
        // side of the seven-block minimum range.
        Blaze far = monsterAt(level, eagle, 12);
        Blaze near = monsterAt(level, eagle, -4);

        // Ticks the artillery at most 300 times and stops as soon as the far Blaze dies.
        for (int i = 0; i < 300 && far.isAlive(); i++) eagle.tick();
        assertFalse(far.isAlive(), "a shell lands on the far monster");
        assertTrue(level.getPlayedSounds().contains(ModSounds.ENTITY_EAGLE_ARTILLERY_IMPACT));
        // The near Blaze keeps its full health, so the artillery never damages a monster inside
        // its minimum range.
        assertEquals(near.getMaxHealth(), near.getHealth());
    }
}
