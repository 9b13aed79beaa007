// Stand-in for the host: an item type.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.item.equipment.trim.TrimMaterial;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    private final Map<DataComponentType<?>, Object> components;
    private final ResourceKey<Item> id;
    private final boolean fireResistant;
    private final Item craftingRemainingItem;
    private final ItemStack usingConvertsTo;
    private final ResourceKey<JukeboxSong> jukeboxSong;
    private final int enchantmentValue;
    private final Item repairItem;
    private final ResourceKey<TrimMaterial> trimMaterial;

    public Item(Properties properties) {
        this.components = new LinkedHashMap<>(properties.components);
        this.id = properties.id;
        this.fireResistant = properties.fireResistant;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.usingConvertsTo = properties.usingConvertsTo;
        this.jukeboxSong = properties.jukeboxSong;
        this.enchantmentValue = properties.enchantmentValue;
        this.repairItem = properties.repairItem;
        this.trimMaterial = properties.trimMaterial;
    }

    @Override
    public Item asItem() {
        return this;
    }

    // The data every new stack of this item starts with.
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public Optional<ResourceKey<JukeboxSong>> getJukeboxSong() {
        return Optional.ofNullable(jukeboxSong);
    }

    public Optional<ResourceKey<TrimMaterial>> getTrimMaterial() {
        return Optional.ofNullable(trimMaterial);
    }

    public String getDescriptionId() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        // Worked out from the registry key on every call, with item.unregistered for an item not
        // registered; the game fixes it at construction from the id in Properties and fails when
        // no id is set.
        return key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Any consumable starts, even food when the player is full; the game checks whether the
        // player may eat and also swaps equippable items into their slot.
        if (stack.has(DataComponents.CONSUMABLE)) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return Optional.empty();
    }

    public int getUseDuration(ItemStack stack, LivingEntity user) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.consumeTicks() : 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.animation() : ItemUseAnimation.NONE;
    }

    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingUseTicks) {
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int remainingUseTicks) {
        return false;
    }

    // Food is eaten and consume effects run; the stack shrinks, and an emptied stack turns into
    // what usingConvertsTo names.
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Unlike the game, the stack shrinks for creative players too, no sound or statistic
        // follows, and a stack left non-empty gets no usingConvertsTo remainder, which the game
        // hands to the player.
        FoodProperties food = stack.get(DataComponents.FOOD);
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (food == null && consumable == null) {
            return stack;
        }
        if (food != null && user instanceof Player player) {
            player.getFoodData().eat(food);
        }
        if (consumable != null) {
            for (ConsumeEffect effect : consumable.onConsume()) {
                effect.apply(level, stack, user);
            }
        }
        stack.shrink(1);
        if (usingConvertsTo != null && stack.isEmpty()) {
            return usingConvertsTo.copy();
        }
        return stack;
    }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    // A damageable item wears by one for each block it breaks.
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Unlike the game, which wears only tools, by their tool component's damage per block,
        // skipping instantly broken blocks and returning false for non-tools, any damageable item
        // loses one here.
        if (stack.isDamageableItem()) {
            stack.hurtAndBreak(1, miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    public boolean isFoil(ItemStack stack) {
        // Always false here; the game's default shows a glint on enchanted stacks.
        return false;
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        int max = stack.getMaxDamage();
        // The game also clamps this to 0..13; here damage above the maximum gives a negative
        // width.
        return max <= 0 ? 0 : Math.round(13.0F - stack.getDamageValue() * 13.0F / max);
    }

    public int getBarColor(ItemStack stack) {
        // Always green here; the game shades from green to red as damage grows.
        return 0x00FF00;
    }

    @Override
    public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? super.toString() : key.toString();
    }

    // What a tooltip can look things up in; empty in the stand-in.
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private ResourceKey<Item> id;
        private boolean fireResistant;
        private Item craftingRemainingItem;
        private ItemStack usingConvertsTo;
        private ResourceKey<JukeboxSong> jukeboxSong;
        private int enchantmentValue;
        private Item repairItem;
        private ResourceKey<TrimMaterial> trimMaterial;

        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) {
                components.remove(type);
            } else {
                components.put(type, value);
            }
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties usingConvertsTo(Item item) {
            this.usingConvertsTo = new ItemStack(item);
            return this;
        }

        public Properties food(FoodProperties food) {
            return food(food, Consumables.DEFAULT_FOOD);
        }

        public Properties food(FoodProperties food, Consumable consumable) {
            component(DataComponents.FOOD, food);
            return component(DataComponents.CONSUMABLE, consumable);
        }

        public Properties enchantable(int enchantmentValue) {
            this.enchantmentValue = enchantmentValue;
            return this;
        }

        public Properties repairable(Item repairItem) {
            this.repairItem = repairItem;
            return this;
        }

        public Properties trimMaterial(ResourceKey<TrimMaterial> trimMaterial) {
            this.trimMaterial = trimMaterial;
            return this;
        }

        public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) {
            this.jukeboxSong = song;
            return this;
        }

        public Properties spawnEgg(EntityType<?> type) {
            return component(DataComponents.ENTITY_DATA, TypedEntityData.of(type, new net.minecraft.nbt.CompoundTag()));
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed);
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed);
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed);
        }

        public Properties shovel(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed);
        }

        public Properties hoe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed);
        }

        // Durability from the material; attack damage (plus the material's bonus) and speed as
        // main-hand modifiers.
        private Properties tool(ToolMaterial material, float attackDamage, float attackSpeed) {
            // Every tool kind shares this here; the game's builders also set a tool component for
            // mining, enchantability and repair items from the material.
            durability(material.durability());
            return component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"),
                            attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED, new AttributeModifier(Identifier.withDefaultNamespace("base_attack_speed"),
                            attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .build());
        }

        // The spear's timing values are only taken; durability comes from the material.
        public Properties spear(ToolMaterial material, float swingDuration, float damageMultiplier, float delay,
                float dismountMaxDuration, float dismountMinSpeed, float knockbackMaxDuration, float knockbackMinSpeed,
                float damageMaxDuration, float damageMinSpeed) {
            return durability(material.durability());
        }

        // Durability is the material's base scaled by the piece; the piece is worn in its slot and
        // gives the material's armour, toughness and knockback resistance there.
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            // The game also sets enchantability and repair items from the material and skips a
            // zero knockback resistance; here neither holds.
            durability(type.getDurability(material.durability()));
            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
            Identifier id = Identifier.withDefaultNamespace("armor." + type.getName());
            component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(id, material.defense().getOrDefault(type, 0),
                            AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, material.toughness(),
                            AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, material.knockbackResistance(),
                            AttributeModifier.Operation.ADD_VALUE), group)
                    .build());
            return component(DataComponents.EQUIPPABLE, Equippable.builder(type.getSlot())
                    .setEquipSound(material.equipSound())
                    .setAsset(material.assetId())
                    .build());
        }
    }
}
