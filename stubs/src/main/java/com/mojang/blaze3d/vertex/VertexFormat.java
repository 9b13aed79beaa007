// Stand-in for the host: a named vertex layout.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
}
