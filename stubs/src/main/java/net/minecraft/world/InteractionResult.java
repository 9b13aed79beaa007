// Stand-in for the host: the outcome of using an item, block or entity.
package net.minecraft.world;

public final class InteractionResult {
    public static final InteractionResult SUCCESS = new InteractionResult("success", true);
    public static final InteractionResult SUCCESS_SERVER = new InteractionResult("success_server", true);
    public static final InteractionResult CONSUME = new InteractionResult("consume", true);
    public static final InteractionResult FAIL = new InteractionResult("fail", false);
    public static final InteractionResult PASS = new InteractionResult("pass", false);

    private final String name;
    private final boolean consumesAction;

    private InteractionResult(String name, boolean consumesAction) {
        this.name = name;
        this.consumesAction = consumesAction;
    }

    public boolean consumesAction() {
        return consumesAction;
    }

    @Override
    public String toString() {
        return name;
    }
}
