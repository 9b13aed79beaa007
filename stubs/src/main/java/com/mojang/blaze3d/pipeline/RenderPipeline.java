// Stand-in for the host: a named set of shaders and render states; nothing is compiled.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;

    private RenderPipeline(Identifier location) {
        this.location = location;
    }

    /**
     * The snippets are ignored in this stub, while the host's builder starts from the settings
     * they hold.
     */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    public static final class Builder {
        private Identifier location;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        /**
         * This setter and the ones after it drop their argument in this stub; the host's builder
         * keeps each for the built pipeline, and only the location survives here.
         */
        public Builder withVertexShader(Identifier shader) {
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet();
        }

        public RenderPipeline build() {
            return new RenderPipeline(location);
        }
    }

    /**
     * A shared part that several pipelines start from.
     */
    public static final class Snippet {
        Snippet() {
        }
    }
}
