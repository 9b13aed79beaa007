// Stand-in for the host's renderer: a frame buffer that is drawn into; nothing is drawn here.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
