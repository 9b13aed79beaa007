// Stand-in for the host: how vertices are joined into primitives.
package com.mojang.blaze3d;

public enum PrimitiveTopology {
    QUADS
}
