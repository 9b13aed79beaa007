// Stand-in for the host: the sampler names a render pipeline binds.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.List;

public final class BindGroupLayout {
    private final List<String> samplers;

    private BindGroupLayout(List<String> samplers) {
        this.samplers = List.copyOf(samplers);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> samplers = new ArrayList<>();

        private Builder() {
        }

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(samplers);
        }
    }
}
