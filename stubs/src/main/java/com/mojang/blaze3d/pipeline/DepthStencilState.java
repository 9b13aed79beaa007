// Stand-in for the host: how a pipeline tests and writes depth.
package com.mojang.blaze3d.pipeline;

public record DepthStencilState(String name) {
    public static final DepthStencilState DEFAULT = new DepthStencilState("default");
}
