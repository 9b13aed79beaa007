// Stand-in for the host: a named blend mode.
package com.mojang.blaze3d.pipeline;

public record BlendFunction(String name) {
    public static final BlendFunction ADDITIVE = new BlendFunction("additive");
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
}
