// Stand-in for the host: which criteria of an advancement a player has met.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();

    public AdvancementProgress(Collection<String> criteria) {
        for (String criterion : criteria) {
            this.criteria.put(criterion, false);
        }
    }

    /**
     * Done only when every criterion is met; Minecraft's requirements may need just one criterion
     * per group.
     */
    public boolean isDone() {
        return !criteria.containsValue(false);
    }

    public boolean grantProgress(String criterion) {
        if (Boolean.FALSE.equals(criteria.get(criterion))) {
            criteria.put(criterion, true);
            return true;
        }
        return false;
    }

    public Iterable<String> getRemainingCriteria() {
        return names(false);
    }

    private List<String> names(boolean done) {
        List<String> out = new ArrayList<>();
        criteria.forEach((name, met) -> {
            if (met == done) {
                out.add(name);
            }
        });
        return out;
    }
}
