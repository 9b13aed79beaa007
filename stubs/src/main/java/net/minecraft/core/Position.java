// Stand-in for the host: a point in three dimensions.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
