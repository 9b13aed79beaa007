/*
 * Shows a centered two-card picker for a spell tower's mode, where the left half of the panel
 * means Support and the right half Offense. previewModeId is the highlighted choice that every
 * draw method reads, while modeId changes only when a choice is committed. A click inside the
 * panel starts a drag that moves the preview, and the mouse release commits it; arrow keys commit
 * a side directly, and Enter or Space commit the current preview. Each commit plays a sound, sends
 * the mode to the server, applies it to the local entity if loaded, and closes the screen.
 */
package com.garleria.client;

import com.garleria.entities.SpellTower;
import com.garleria.network.SpellTowerModePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public class SpellTowerModeScreen extends Screen {
    private static final int WIDTH = 340;
    private static final int HEIGHT = 164;
    private static final int CARD_WIDTH = 150;
    private static final int CARD_HEIGHT = 98;
    private static final int CARD_GAP = 20;

    private static final int SUPPORT_COLOR = 0xFF42E8E0;
    private static final int SUPPORT_SOFT = 0x3319D6D0;
    private static final int SUPPORT_DARK = 0x55155A5A;
    private static final int OFFENSE_COLOR = 0xFFFF7A24;
    private static final int OFFENSE_SOFT = 0x33FF7A24;
    private static final int OFFENSE_DARK = 0x55451D08;

    private static final int PANEL = 0xEA101018;
    private static final int PANEL_INNER = 0xDD171720;
    private static final int CARD = 0xDD1B1B25;
    private static final int CARD_ACTIVE = 0xEE21212D;
    private static final int BORDER = 0xFF505060;
    private static final int BORDER_ACTIVE = 0xFFE8ECF8;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int TEXT_SOFT = 0xFFD4D4DF;
    private static final int TEXT_MUTED = 0xFF9C9CAB;
    private static final int TEXT_DIM = 0xFF777785;

    private final int entityId;
    /**
     * Committed mode that gets sent; previewModeId is the highlighted one, and both start at the
     * initial mode.
     */
    private int modeId;
    private int previewModeId;
    private boolean dragging;
    /**
     * Starts true, so a drag or release that arrives before any click on this screen is still
     * handled; such a release commits the current preview and closes.
     */
    private boolean releaseSelectActive = true;
    /**
     * Set by a click or drag; only then does the release position change the preview, so a bare
     * release keeps the preview as it is.
     */
    private boolean hasInteracted;
    /**
     * Preview at the last mouse update, checked before playing the change tick.
     */
    private int lastPreviewModeId;

    public SpellTowerModeScreen(int entityId, SpellTower.SpellMode initialMode) {
        super(Component.literal("Spell Tower Mode"));
        this.entityId = entityId;
        this.modeId = initialMode.id;
        this.previewModeId = initialMode.id;
        this.lastPreviewModeId = initialMode.id;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        // Centers the panel; isInsidePanel and updatePreviewFromMouse repeat this origin math, so
        // a layout change must update all three.
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        // Order matters, since each step draws over the one before.
        drawBackground(graphics, x, y);
        drawPanel(graphics, x, y);
        drawHeader(graphics, x, y);
        drawCards(graphics, x, y, mouseX, mouseY);
        drawBottomHint(graphics, x, y);
    }

    private void drawBackground(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(0, 0, width, height, 0x66000000);
        boolean support = previewModeId == SpellTower.SpellMode.SUPPORT.id;
        int fade = support ? SUPPORT_SOFT : OFFENSE_SOFT;
        // Accent tint for the panel area, drawn before drawPanel paints over it.
        graphics.fill(x + 2, y + 2, x + WIDTH - 2, y + HEIGHT - 2, fade);
    }

    private void drawPanel(GuiGraphicsExtractor graphics, int x, int y) {
        boolean support = previewModeId == SpellTower.SpellMode.SUPPORT.id;
        int accent = support ? SUPPORT_COLOR : OFFENSE_COLOR;
        // A drop shadow offset 4 right and 5 down, then the body, the inner fill, a 2-pixel accent
        // bar at the top and two outlines.
        graphics.fill(x + 4, y + 5, x + WIDTH + 4, y + HEIGHT + 5, 0x70000000);
        graphics.fill(x, y, x + WIDTH, y + HEIGHT, PANEL);
        graphics.fill(x + 2, y + 2, x + WIDTH - 2, y + HEIGHT - 2, PANEL_INNER);
        graphics.fill(x + 2, y + 2, x + WIDTH - 2, y + 4, accent);
        graphics.outline(x, y, WIDTH, HEIGHT, 0xFF2D2D38);
        graphics.outline(x + 1, y + 1, WIDTH - 2, HEIGHT - 2, 0xFF555566);
    }

    private void drawHeader(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.centeredText(font, "Spell Tower Mode", x + WIDTH / 2, y + 12, TEXT);
        graphics.centeredText(font, "Drag or click a side to select", x + WIDTH / 2, y + 28, TEXT_DIM);
    }

    private void drawCards(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        // Two 150-wide cards plus the gap make 320, leaving 10 pixels on each side, so the left
        // card starts at x + 10 and the right at x + 180.
        int cardsWidth = CARD_WIDTH * 2 + CARD_GAP;
        int leftX = x + (WIDTH - cardsWidth) / 2;
        int rightX = leftX + CARD_WIDTH + CARD_GAP;
        // Cards span y + 46 to y + 144, above the hint text at y + 151.
        int cardY = y + 46;

        drawCard(graphics, leftX, cardY, mouseX, mouseY, previewModeId == SpellTower.SpellMode.SUPPORT.id, SUPPORT_COLOR, SUPPORT_DARK,
                "Support",
                "Speed II", "Strength II", "Resistance II", "Haste II", "Large Range");
        drawCard(graphics, rightX, cardY, mouseX, mouseY, previewModeId == SpellTower.SpellMode.OFFENSE.id, OFFENSE_COLOR, OFFENSE_DARK,
                "Offense",
                "Poison II", "Nausea", "Slowness II", "Damage II", "Small Range");
    }

    private void drawCard(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY, boolean active, int accent, int accentDark,
            String name, String effectsLine1, String effectsLine2, String effectsLine3, String effectsLine4, String rangeLine) {
        // Inclusive bounds; hover only changes the border of an inactive card.
        boolean hovered = mouseX >= x && mouseX <= x + CARD_WIDTH && mouseY >= y && mouseY <= y + CARD_HEIGHT;
        // The active card gets a 3-pixel faint glow in its accent color.
        if (active) graphics.fill(x - 3, y - 3, x + CARD_WIDTH + 3, y + CARD_HEIGHT + 3, withAlpha(accent, 0x33));
        graphics.fill(x, y, x + CARD_WIDTH, y + CARD_HEIGHT, active ? CARD_ACTIVE : CARD);
        graphics.fill(x + 3, y + 3, x + CARD_WIDTH - 3, y + 18, active ? accentDark : 0x55181822);
        graphics.fill(x + 4, y + 4, x + CARD_WIDTH - 4, y + 6, withAlpha(accent, active ? 0xFF : 0x88));
        graphics.outline(x, y, CARD_WIDTH, CARD_HEIGHT, active ? BORDER_ACTIVE : hovered ? 0xFF707080 : BORDER);
        graphics.centeredText(font, name, x + CARD_WIDTH / 2, y + 8, active ? TEXT : TEXT_SOFT);
        // Effect names sit in a two by two grid centered 37 and 112 pixels into the card, with
        // rows 32 and 53 pixels down.
        int left = x + 37;
        int right = x + 112;
        int top = y + 32;
        int bottom = y + 53;
        graphics.centeredText(font, effectsLine1, left, top, active ? TEXT_SOFT : TEXT_MUTED);
        graphics.centeredText(font, effectsLine2, right, top, active ? TEXT_SOFT : TEXT_MUTED);
        graphics.centeredText(font, effectsLine3, left, bottom, active ? TEXT_SOFT : TEXT_MUTED);
        graphics.centeredText(font, effectsLine4, right, bottom, active ? TEXT_SOFT : TEXT_MUTED);
        graphics.centeredText(font, rangeLine, x + CARD_WIDTH / 2, y + 76, active ? TEXT : TEXT_SOFT);
    }

    private void drawBottomHint(GuiGraphicsExtractor graphics, int x, int y) {
        boolean support = previewModeId == SpellTower.SpellMode.SUPPORT.id;
        int accent = support ? SUPPORT_COLOR : OFFENSE_COLOR;
        String text = support ? "Support selected" : "Offense selected";
        graphics.centeredText(font, text, x + WIDTH / 2, y + HEIGHT - 13, accent);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left and right buttons inside the panel start a selection; anything else gets the
        // default handling.
        if ((event.button() != 0 && event.button() != 1) || !isInsidePanel(event.x(), event.y())) {
            return super.mouseClicked(event, doubleClick);
        }
        dragging = true;
        releaseSelectActive = true;
        hasInteracted = true;
        // A click always ticks, even when the preview side does not change.
        updatePreviewFromMouse(event.x(), false);
        playSelectTick();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drags are handled while dragging, or before any release has cleared releaseSelectActive.
        if (!dragging && !releaseSelectActive) return super.mouseDragged(event, dragX, dragY);
        releaseSelectActive = true;
        hasInteracted = true;
        // A drag can tick when the pointer crosses the panel's midline.
        updatePreviewFromMouse(event.x(), true);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!dragging && !releaseSelectActive) return super.mouseReleased(event);
        dragging = false;
        releaseSelectActive = false;
        // Without a click or drag, the release position is ignored and the current preview is
        // committed.
        if (hasInteracted) updatePreviewFromMouse(event.x(), false);
        // Commit, sound, send, then close; keyPressed follows the same order.
        modeId = previewModeId;
        hasInteracted = false;
        playConfirm();
        sendMode();
        onClose();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // GLFW key codes: 263 is left arrow, which picks Support, and 262 is right arrow, which
        // picks Offense; either commits at once.
        if (event.key() == 263 || event.key() == 262) {
            previewModeId = event.key() == 263 ? SpellTower.SpellMode.SUPPORT.id : SpellTower.SpellMode.OFFENSE.id;
            modeId = previewModeId;
            releaseSelectActive = false;
            playConfirm();
            sendMode();
            onClose();
            return true;
        }
        // 257 Enter, 335 keypad Enter and 32 Space commit the current preview.
        if (event.key() == 257 || event.key() == 335 || event.key() == 32) {
            modeId = previewModeId;
            releaseSelectActive = false;
            playConfirm();
            sendMode();
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game from pausing while the picker is open.
        return false;
    }

    private boolean isInsidePanel(double mouseX, double mouseY) {
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        // Inclusive edges, matching the hover test in drawCard.
        return mouseX >= x && mouseX <= x + WIDTH && mouseY >= y && mouseY <= y + HEIGHT;
    }

    private void updatePreviewFromMouse(double mouseX, boolean allowSound) {
        int x = (width - WIDTH) / 2;
        // Splits at the panel's midline, and a pointer outside the panel still picks a side; with
        // screen width 854, x is 257, so mouseX below 427 picks Support.
        int next = mouseX < x + WIDTH / 2.0 ? SpellTower.SpellMode.SUPPORT.id : SpellTower.SpellMode.OFFENSE.id;
        if (next != previewModeId) {
            previewModeId = next;
            // Ticks only on a real change and only when allowed, so a click does not tick twice.
            if (allowSound && lastPreviewModeId != next) playSelectTick();
        }
        lastPreviewModeId = previewModeId;
    }

    private void sendMode() {
        // Sends the mode to the server, then also sets it on the client copy of the entity when
        // that entity is loaded.
        ClientPlayNetworking.send(new SpellTowerModePayload(entityId, modeId));
        Minecraft client = Minecraft.getInstance();
        if (client.level != null && client.level.getEntity(entityId) instanceof SpellTower spellTower) {
            spellTower.setSpellMode(SpellTower.SpellMode.fromId(modeId));
        }
    }

    private void playSelectTick() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.15F));
    }

    private void playConfirm() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.25F));
    }

    private static int withAlpha(int color, int alpha) {
        // No clamping, so alpha must already be within 0 to 255, as the 0x33, 0x88 and 0xFF from
        // drawCard are.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
