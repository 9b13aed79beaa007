// Stand-in for the host: a type of entity.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Arrow> ARROW = register("arrow",
            Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display",
            Builder.<Display.BlockDisplay>of(Display.BlockDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = register("item_display",
            Builder.<Display.ItemDisplay>of(Display.ItemDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block",
            Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final EntityType<LargeFireball> FIREBALL = register("fireball",
            Builder.<LargeFireball>of(LargeFireball::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Wolf> WOLF = register("wolf",
            Builder.<Wolf>of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));
    // Players are not made by their type.
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<ThrownSplashPotion> SPLASH_POTION = register("splash_potion",
            Builder.<ThrownSplashPotion>of(ThrownSplashPotion::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<PrimedTnt> TNT = register("tnt",
            Builder.<PrimedTnt>of(PrimedTnt::new, MobCategory.MISC).sized(0.98F, 0.98F).fireImmune());

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final float[] passengerAttachments;
    private final ResourceKey<EntityType<?>> key;

    public EntityType(EntityFactory<T> factory) {
        this(factory, MobCategory.MISC, EntityDimensions.scalable(0.6F, 1.8F), false, 5, 3, new float[0], null);
    }

    EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            int clientTrackingRange, int updateInterval, float[] passengerAttachments,
            ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.passengerAttachments = passengerAttachments;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> register(String path, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE,
                Identifier.withDefaultNamespace(path));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key.identifier(), builder.build(key));
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public T create(Level level, EntitySpawnReason reason) {
        return create(level);
    }

    // Makes the entity, places it on the block (centred) and runs the processor; not added.
    public T create(ServerLevel level, PostSpawnProcessor<T> processor, BlockPos pos, EntitySpawnReason reason,
            boolean alignToBottom, boolean offsetUp) {
        T entity = create(level, reason);
        if (entity == null) {
            return null;
        }
        // The alignToBottom flag is ignored and the yaw is always 0 in this stub, and offsetUp
        // raises the entity by a whole block on its own; Minecraft applies the raise only when
        // aligning to the bottom, adds the block's collision-shape offset, picks a random yaw and
        // runs finalizeSpawn for mobs.
        entity.snapTo(pos.getX() + 0.5, pos.getY() + (offsetUp ? 1.0 : 0.0), pos.getZ() + 0.5, 0.0F, 0.0F);
        if (processor != null) {
            processor.process(entity);
        }
        return entity;
    }

    // Makes the entity, places it on the block (centred), runs the processor and adds it to the level.
    public T spawn(ServerLevel level, PostSpawnProcessor<T> processor, BlockPos pos, EntitySpawnReason reason,
            boolean alignToBottom, boolean offsetUp) {
        T entity = create(level, processor, pos, reason, alignToBottom, offsetUp);
        if (entity != null) {
            level.addFreshEntity(entity);
        }
        return entity;
    }

    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        return spawn(level, null, pos, reason, false, false);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getHeight() {
        return dimensions.height();
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    @Override
    public String toString() {
        return key == null ? "EntityType" : key.identifier().toString();
    }

    // The type is raw so that a constructor reference to a class with several constructors
    // (taking EntityType<? extends X>) still fixes T from the class it makes.
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private float[] passengerAttachments = new float[0];

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public Builder<T> passengerAttachments(float... attachments) {
            this.passengerAttachments = attachments;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, dimensions, fireImmune, clientTrackingRange, updateInterval,
                    passengerAttachments, key);
        }
    }
}
