// Stand-in for the host: a type with a single value.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
