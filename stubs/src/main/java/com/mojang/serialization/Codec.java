// Stand-in for the host's serialization library: reads a value from plain Java data (maps, strings, numbers).
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public interface Codec<A> {
    Codec<String> STRING = input -> (String) input;
    Codec<Double> DOUBLE = input -> ((Number) input).doubleValue();

    A decode(Object input);

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return input -> {
            Map<K, V> map = new LinkedHashMap<>();
            ((Map<?, ?>) input).forEach((key, value) -> map.put(keyCodec.decode(key), valueCodec.decode(value)));
            return map;
        };
    }

    default MapCodec<A> fieldOf(String name) {
        // Missing fields decode null, unlike the library's error.
        return fields -> decode(fields.get(name));
    }
}
