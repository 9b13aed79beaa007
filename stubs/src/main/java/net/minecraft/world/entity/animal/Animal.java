// Stand-in for the host: an animal that can be fed and bred.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public abstract class Animal extends AgeableMob {
    private int inLove;
    private Player loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return Mob.createMobAttributes();
    }

    // No ground or light rules here: every spot passes.
    public static boolean checkAnimalSpawnRules(EntityType<? extends Animal> type, LevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return true;
    }

    public boolean isFood(ItemStack stack) {
        return false;
    }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    public void setInLove(Player player) {
        this.inLove = 600;
        this.loveCause = player;
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    // Food given to a grown animal that is not in love uses one item and puts it in love.
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Feeding a young animal does nothing here; the game uses the item and speeds its growth.
        if (isFood(stack) && getAge() == 0 && !isInLove()) {
            if (!level().isClientSide()) {
                stack.consume(1, player);
                setInLove(player);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    // What a breed goal does once two partners meet: the offspring is born young beside this one
    // and both parents wait before breeding again.
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        if (child == null) {
            return;
        }
        child.setAge(-24000);
        child.snapTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        // No experience is dropped here, unlike the game.
        level.addFreshEntity(child);
        setAge(6000);
        partner.setAge(6000);
        inLove = 0;
        partner.inLove = 0;
    }
}
