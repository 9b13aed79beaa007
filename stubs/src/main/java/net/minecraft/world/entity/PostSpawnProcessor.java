// Stand-in for the host: work done on an entity after it is made and before it is added.
package net.minecraft.world.entity;

@FunctionalInterface
public interface PostSpawnProcessor<T extends Entity> {
    void process(T entity);
}
