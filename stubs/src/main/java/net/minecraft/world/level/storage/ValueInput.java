// Stand-in for the host: saved data being read back by a block entity or an entity, from a map.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ValueInput {
    private final Map<String, Object> values;

    public ValueInput(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    private <T> Optional<T> get(String key, Class<T> type) {
        Object value = values.get(key);
        return type.isInstance(value) ? Optional.of(type.cast(value)) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return get(key, Number.class).map(Number::intValue);
    }

    public Optional<Long> getLong(String key) {
        return get(key, Number.class).map(Number::longValue);
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return get(key, Number.class).map(Number::floatValue).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return get(key, Number.class).map(Number::doubleValue).orElse(fallback);
    }

    /**
     * Only a stored Boolean counts here; the host also reads a stored number as a boolean, with
     * nonzero meaning true.
     */
    public boolean getBooleanOr(String key, boolean fallback) {
        return get(key, Boolean.class).orElse(fallback);
    }

    public Optional<int[]> getIntArray(String key) {
        return get(key, int[].class);
    }

    public String getStringOr(String key, String fallback) {
        return get(key, String.class).orElse(fallback);
    }
}
