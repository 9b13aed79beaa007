// Stand-in for the host: the advancements and progress the client was sent.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

public class ClientAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
}
