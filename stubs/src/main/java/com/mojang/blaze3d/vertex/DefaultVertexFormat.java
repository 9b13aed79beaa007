// Stand-in for the host: the host's vertex layouts.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat ENTITY = new VertexFormat("entity");

    private DefaultVertexFormat() {
    }
}
