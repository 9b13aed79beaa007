// Stand-in for the host: a group of equipment slots an attribute modifier applies in.
package net.minecraft.world.entity;

import java.util.List;

public enum EquipmentSlotGroup {
    ANY(List.of(EquipmentSlot.values())),
    MAINHAND(List.of(EquipmentSlot.MAINHAND)),
    OFFHAND(List.of(EquipmentSlot.OFFHAND)),
    HAND(List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)),
    FEET(List.of(EquipmentSlot.FEET)),
    LEGS(List.of(EquipmentSlot.LEGS)),
    CHEST(List.of(EquipmentSlot.CHEST)),
    HEAD(List.of(EquipmentSlot.HEAD)),
    ARMOR(List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD)),
    BODY(List.of(EquipmentSlot.BODY));

    private final List<EquipmentSlot> slots;

    EquipmentSlotGroup(List<EquipmentSlot> slots) {
        this.slots = slots;
    }

    public boolean test(EquipmentSlot slot) {
        return slots.contains(slot);
    }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> MAINHAND;
            case OFFHAND -> OFFHAND;
            case FEET -> FEET;
            case LEGS -> LEGS;
            case CHEST -> CHEST;
            case HEAD -> HEAD;
            // SADDLE lands in BODY in this stub; Minecraft has its own SADDLE group for it.
            default -> BODY;
        };
    }
}
