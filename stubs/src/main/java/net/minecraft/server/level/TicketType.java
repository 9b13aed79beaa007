// Stand-in for the host: a reason for keeping chunks loaded.
package net.minecraft.server.level;

public record TicketType(String name) {
    public static final TicketType PORTAL = new TicketType("portal");
    public static final TicketType PLAYER_SIMULATION = new TicketType("player_simulation");
}
