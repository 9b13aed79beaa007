// Stand-in for the host: a player.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    static {
        DefaultAttributes.register(EntityType.PLAYER, createAttributes().build());
    }

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;
    // What sendSystemMessage / displayClientMessage were given, in order.
    private final List<Component> messages = new ArrayList<>();
    public int experienceLevel;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    protected Player(EntityType<? extends Player> type, Level level) {
        this(type, level, "Player");
    }

    protected Player(Level level, String name) {
        this(EntityType.PLAYER, level, name);
    }

    protected Player(Level level, GameProfile gameProfile) {
        this(EntityType.PLAYER, level, gameProfile.name());
    }

    private Player(EntityType<? extends Player> type, Level level, String name) {
        super(type, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    /**
     * Always true here; Minecraft returns false for teammates when their team forbids friendly
     * fire.
     */
    public boolean canHarmPlayer(Player other) {
        return true;
    }

    // Hands and armor live in the inventory.
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        int index = inventory.slotFor(slot);
        return index < 0 ? super.getItemBySlot(slot) : inventory.getItem(index);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int index = inventory.slotFor(slot);
        if (index < 0) {
            super.setItemSlot(slot, stack);
        } else {
            inventory.setItem(index, stack);
        }
    }

    // Throws the stack as an item entity at eye height; null for an empty stack.
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // Unlike Minecraft, the item gets no throwing motion, and no thrower whatever
        // includeThrowerName says.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        level().addFreshEntity(item);
        return item;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    public List<Component> getReceivedMessages() {
        return messages;
    }

    // The menu is made at once and becomes the open one.
    public OptionalInt openMenu(MenuProvider menu) {
        containerMenu = menu.createMenu(++containerCounter, inventory, this);
        return containerMenu == null ? OptionalInt.empty() : OptionalInt.of(containerCounter);
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    public void startFallFlying() {
        fallFlying = true;
    }

}
