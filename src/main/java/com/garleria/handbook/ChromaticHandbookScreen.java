/*
 * Draws a client-side handbook as a book texture scaled to fit the window, showing one of seven
 * two-page spreads, and lets arrow buttons and a contents list move between them. Each frame
 * recalcLayout sets drawLeft, drawTop and scale from the window size. render and mouseClicked both
 * invert that transform to turn mouse positions into source pixels, so hit tests share geometry
 * with drawing. Spread methods draw in source-pixel space using shared helpers for titles,
 * shrinking text blocks, textures and item slots. The spread field is the shared state: render
 * picks a draw method by it, and only mouseClicked changes it.
 */
package com.garleria.handbook;

import com.garleria.block.ModBlocks;
import com.garleria.item.ModItems;
import com.garleria.item.ModPets;
import com.garleria.item.ModShinyItems;
import com.garleria.item.ModTools;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3x2fStack;

/**
 * The Chromatic handbook. The open book is a 293x180 region of the book
 * texture, scaled uniformly to fit the window; text, slots, and images are
 * overlaid in that source space.
 */
@Environment(EnvType.CLIENT)
public final class ChromaticHandbookScreen extends LegacyHandbookScreen {
    /**
     * Each texture resolves under the chroma namespace's handbook GUI folder via texture().
     */
    private static final Identifier BOOK = texture("book.png");
    private static final Identifier BACK = texture("page_backward.png");
    private static final Identifier BACK_HOVER = texture("page_backward_highlighted.png");
    private static final Identifier FORWARD = texture("page_forward.png");
    private static final Identifier FORWARD_HOVER = texture("page_forward_highlighted.png");
    private static final Identifier CHARRED_CAVES = texture("charred_caves.png");
    private static final Identifier FOUNTAIN_DUNGEON = texture("fountain_dungeon.png");
    private static final Identifier XP_FOUNTAIN = texture("xp_fountain.png");
    private static final Identifier CHARRED_GHOST = texture("charred_ghost.png");
    private static final Identifier CHARRED_STALKER = texture("charred_stalker.png");
    private static final Identifier CHARRED_ENCHANTED_MOBS = texture("charred_enchanted_mobs.png");
    private static final Identifier CHROMATIC_EQUIPMENT = texture("chromatic_equipment.png");

    /**
     * Full pixel size of book.png; blit needs it so BOOK_U and BOOK_V address the right region.
     */
    private static final int BOOK_TEX_W = 512;
    private static final int BOOK_TEX_H = 265;
    // Region of the book texture holding the open book.
    private static final int BOOK_U = 19;
    private static final int BOOK_V = 1;
    /**
     * BOOK_SRC_W and BOOK_SRC_H also define the source space every other coordinate in this class
     * uses.
     */
    private static final int BOOK_SRC_W = 293;
    private static final int BOOK_SRC_H = 180;

    // Page geometry in source pixels.
    private static final int PAGE_W = 146;
    private static final int PAGE_GAP = 1;
    /**
     * The right page starts after the 146 px left page and a 1 px gap, at x 147.
     */
    private static final int RIGHT_X = PAGE_W + PAGE_GAP;
    private static final int PAD_X = 10;
    /**
     * pageX adds PAD_X and LEFT_SHIFT, so left-page content starts at x 14 and right-page content
     * at x 161.
     */
    private static final int LEFT_SHIFT = 4;
    /**
     * Width of the content column: 14 + 122 = 136, leaving 10 px before the left page edge at 146.
     */
    private static final int INNER_W = 122;
    private static final int ARROW_W = 23;
    private static final int ARROW_H = 13;
    private static final int ARROW_Y = 153;
    private static final int BACK_X = 16;
    /**
     * 293 - 23 - 16 = 254, which mirrors the back arrow's 16 px inset from the left edge.
     */
    private static final int FORWARD_X = BOOK_SRC_W - ARROW_W - BACK_X;

    /**
     * Colors are ARGB; the overlay's 0xB0 alpha dims whatever is behind the screen.
     */
    private static final int COL_OVERLAY = 0xB0000000;
    private static final int COL_BASE = 0xFF404040;
    private static final int COL_MUTED = 0xFF777777;
    private static final int COL_HOVER = 0xFF909090;
    private static final int COL_ROW_HOVER = 0x22FFFFFF;
    private static final int COL_SLOT_BG = 0x22FFFFFF;
    private static final int COL_SLOT_BORDER = 0x55000000;
    private static final int COL_WARNING_BG = 0x33D84A4A;
    private static final int COL_WARNING_BORDER = 0xAA9E3030;
    private static final int COL_WARNING_TEXT = 0xFF8A2020;
    /**
     * drawTextBlock first shrinks text in 0.025 steps down to this scale, then continues to a hard
     * floor of 0.4.
     */
    private static final float MIN_TEXT_SCALE = 0.65F;
    private static final float TEXT_SCALE_STEP = 0.025F;

    /**
     * Spreads are numbered 0 to 6, matching the cases in drawSpread; spread 0 is the contents
     * page.
     */
    private static final int SPREAD_COUNT = 7;

    /**
     * Parallel to CONTENT_ICONS and indexed together. Row i also opens spread i + 1, so this order
     * must follow drawSpread's cases 1 to 6.
     */
    private static final List<String> CONTENT_CHAPTERS = List.of(
            "caves", "mobs", "dungeon", "fountain", "resources", "forge");
    private static final List<ItemStack> CONTENT_ICONS = List.of(
            new ItemStack(ModBlocks.CHARRED_BASALT),
            new ItemStack(ModPets.CHARRED_GHOST_SPAWN_EGG),
            new ItemStack(ModBlocks.XP_FOUNTAIN),
            new ItemStack(ModItems.CHROMATIC_UPGRADE_SMITHING_TEMPLATE),
            new ItemStack(ModBlocks.CHARRED_BASALT_CHROMATIC_ORE),
            new ItemStack(ModTools.CHROMATIC_PICKAXE));

    /**
     * Returned to when the back arrow is clicked on the contents spread.
     */
    private final Screen parent;

    /**
     * Current spread index, kept within 0 to SPREAD_COUNT - 1 by mouseClicked.
     */
    private int spread;
    private int drawLeft, drawTop;    // where the book is drawn on screen, px
    private float scale;              // screen px per source px
    private boolean backHovered;
    private boolean forwardHovered;
    /**
     * Contents row under the mouse, or -1; render recomputes it each frame and sets it only on
     * spread 0.
     */
    private int hoveredContents = -1;

    public ChromaticHandbookScreen(Screen parent) {
        super(Component.translatable("screen.chroma.handbook.category.chromatic"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Layout must be computed first because closeButtonY reads drawTop and scale.
        this.recalcLayout();
        // A 200 px Done button, centered horizontally and placed just below the drawn book.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
                .pos((this.width - 200) / 2, this.closeButtonY())
                .width(200)
                .build());
    }

    private void recalcLayout() {
        // Screen pixels kept free under the book for the Done button.
        int reservedBelow = 28;
        float maxW = this.width - 20F;
        float maxH = this.height - 20F - reservedBelow;
        // Uniform fit, capped at 1 so the book is never enlarged. For a 320x200 window: maxW 300,
        // maxH 152, giving ratios 1.024 and 0.844, so scale is 0.844.
        this.scale = Math.min(1F, Math.min(maxW / BOOK_SRC_W, maxH / BOOK_SRC_H));
        int drawnW = Math.round(BOOK_SRC_W * this.scale);
        int drawnH = Math.round(BOOK_SRC_H * this.scale);
        this.drawLeft = (this.width - drawnW) / 2;
        // Continuing the 320x200 example: drawn size is 247x152, so drawLeft = 36 and drawTop =
        // max(2, (200 - 152 - 28) / 2) = 10.
        this.drawTop = Math.max(2, (this.height - drawnH - reservedBelow) / 2);
    }

    private int closeButtonY() {
        // Places the button 6 px below the book's scaled bottom edge, inside the reserved strip.
        return this.drawTop + Math.round(BOOK_SRC_H * this.scale) + 6;
    }

    @Override
    protected void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen, then draws the book under the same translate and scale that
        // render uses, so page content lines up with it.
        graphics.fill(0, 0, this.width, this.height, COL_OVERLAY);
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(this.drawLeft, this.drawTop);
        pose.scale(this.scale, this.scale);
        // Copies the 293x180 region at (19, 1) of the 512x265 texture to the source origin.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BOOK, 0, 0, BOOK_U, BOOK_V,
                BOOK_SRC_W, BOOK_SRC_H, BOOK_TEX_W, BOOK_TEX_H);
        pose.popMatrix();
    }

    @Override
    protected void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Recomputed every frame so the layout follows the current window size.
        this.recalcLayout();
        // Inverts the translate and scale. With drawLeft 36 and scale 0.844, mouse x 50 maps to
        // (50 - 36) / 0.844 ≈ 16.6, inside the back arrow.
        float bookX = (mouseX - this.drawLeft) / this.scale;
        float bookY = (mouseY - this.drawTop) / this.scale;
        this.backHovered = this.isOverBack(bookX, bookY);
        // Hover on the forward arrow counts only when a next spread exists, matching
        // drawNavigation, which hides that arrow on the last spread.
        this.forwardHovered = this.spread < SPREAD_COUNT - 1 && this.isOverForward(bookX, bookY);
        // Contents rows react only on the contents spread.
        this.hoveredContents = this.spread == 0 ? this.contentsAt(bookX, bookY) : -1;

        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(this.drawLeft, this.drawTop);
        pose.scale(this.scale, this.scale);
        // Drawn after the hover fields are updated, so highlights reflect this frame's mouse
        // position.
        this.drawSpread(graphics);
        this.drawNavigation(graphics);
        pose.popMatrix();
    }

    private void drawSpread(GuiGraphicsExtractor graphics) {
        switch (this.spread) {
            case 0 -> this.drawContentsSpread(graphics);
            case 1 -> this.drawCavesSpread(graphics);
            case 2 -> this.drawMobsSpread(graphics);
            case 3 -> this.drawDungeonSpread(graphics);
            case 4 -> this.drawFountainSpread(graphics);
            case 5 -> this.drawResourcesSpread(graphics);
            case 6 -> this.drawForgeSpread(graphics);
            // Not reached while spread stays within 0 to 6.
            default -> throw new IllegalStateException("Unknown handbook spread " + this.spread);
        }
    }

    private void drawContentsSpread(GuiGraphicsExtractor graphics) {
        this.drawPageTitle(graphics, 0, Component.translatable("screen.chroma.handbook.book.contents"));
        int x = pageX(0);
        // Rows start at y 38 with a 19 px pitch. contentsAt uses 36, the top of each row's
        // highlight, and the same pitch, so clicks match the drawn boxes.
        int startY = 38;
        int rowHeight = 19;
        for (int i = 0; i < CONTENT_CHAPTERS.size(); i++) {
            int y = startY + i * rowHeight;
            if (i == this.hoveredContents) {
                // The highlight extends 2 px past each side of the column, the same x range
                // contentsAt accepts.
                graphics.fill(x - 2, y - 2, x + INNER_W + 2, y + 16, COL_ROW_HOVER);
            }
            // The icon is drawn at 0.85 scale, centered in its 16 px cell by drawItem.
            this.drawItem(graphics, CONTENT_ICONS.get(i), x, y, 0.85F);
            // The translation key is built from the chapter name, for example
            // screen.chroma.handbook.book.caves.title.
            graphics.text(this.font,
                    Component.translatable("screen.chroma.handbook.book." + CONTENT_CHAPTERS.get(i) + ".title"),
                    x + 22, y + 3,
                    i == this.hoveredContents ? COL_HOVER : COL_BASE, false);
        }

        this.drawPageTitle(graphics, 1, Component.translatable("screen.chroma.handbook.book.intro.title"));
        // A 512x288 image drawn 106 wide scales by about 0.207, so it is about 60 px tall (y 36 to
        // 96), just above the text at y 99.
        this.drawTexture(graphics, CHROMATIC_EQUIPMENT, 512, 288, pageX(1) + 8, 36, 106);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.intro.body"),
                pageX(1), 99, INNER_W, 54, COL_BASE);
    }

    private void drawCavesSpread(GuiGraphicsExtractor graphics) {
        this.drawPageTitle(graphics, 0, Component.translatable("screen.chroma.handbook.book.caves.left_title"));
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.caves.left_body"),
                pageX(0), 38, INNER_W, 70, COL_BASE);
        // The box spans y 101 to 150, ending above the arrow row at y 153.
        this.drawWarningBox(graphics, 0, 101, 49, "screen.chroma.handbook.book.caves.warning");

        this.drawPageTitle(graphics, 1, Component.translatable("screen.chroma.handbook.book.caves.right_title"));
        this.drawTexture(graphics, CHARRED_CAVES, 512, 288, pageX(1) + 8, 36, 106);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.caves.right_body"),
                pageX(1), 99, INNER_W, 54, COL_BASE);
    }

    private void drawMobsSpread(GuiGraphicsExtractor graphics) {
        this.drawPageTitle(graphics, 0, Component.translatable("screen.chroma.handbook.book.mobs.title"));
        // Entries sit at y 34 and 96. Each body is capped at 48 px from y + 12, so the first ends
        // at 94, before the second begins.
        this.drawMobEntry(graphics, 0, 34, CHARRED_GHOST,
                "screen.chroma.handbook.book.mobs.ghost.title",
                "screen.chroma.handbook.book.mobs.ghost.body");
        this.drawMobEntry(graphics, 0, 96, CHARRED_STALKER,
                "screen.chroma.handbook.book.mobs.stalker.title",
                "screen.chroma.handbook.book.mobs.stalker.body");

        this.drawPageTitle(graphics, 1, Component.translatable("screen.chroma.handbook.book.mobs.enchanted.title"));
        // Uses the artwork if the resource exists; otherwise shows the orb item at 2x, centered on
        // the page.
        this.drawOptionalArtwork(graphics, CHARRED_ENCHANTED_MOBS, 1, 36,
                new ItemStack(ModItems.RARE_MOB_ORB), 2.0F);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.mobs.enchanted.body"),
                pageX(1), 99, INNER_W, 55, COL_BASE);
    }

    private void drawDungeonSpread(GuiGraphicsExtractor graphics) {
        this.drawPageTitle(graphics, 0, Component.translatable("screen.chroma.handbook.book.dungeon.left_title"));
        this.drawTexture(graphics, FOUNTAIN_DUNGEON, 512, 288, pageX(0) + 8, 36, 106);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.dungeon.left_body"),
                pageX(0), 99, INNER_W, 54, COL_BASE);

        this.drawPageTitle(graphics, 1, Component.translatable("screen.chroma.handbook.book.dungeon.loot_title"));
        this.drawLootTable(graphics, pageX(1));
    }

    private void drawFountainSpread(GuiGraphicsExtractor graphics) {
        this.drawPageTitle(graphics, 0, Component.translatable("screen.chroma.handbook.book.fountain.left_title"));
        // A 256x256 texture drawn 64 wide is 64 px tall (y 34 to 98). The +29 offset centers it in
        // the 122 px column, since (122 - 64) / 2 = 29.
        this.drawTexture(graphics, XP_FOUNTAIN, 256, 256, pageX(0) + 29, 34, 64);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.fountain.left_body"),
                pageX(0), 102, INNER_W, 52, COL_BASE);

        this.drawPageTitle(graphics, 1, Component.translatable("screen.chroma.handbook.book.fountain.right_title"));
        this.drawFountainFlow(graphics, pageX(1), 43);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.fountain.right_body"),
                pageX(1), 82, INNER_W, 70, COL_BASE);
    }

    private void drawResourcesSpread(GuiGraphicsExtractor graphics) {
        this.drawPageTitle(graphics, 0, Component.translatable("screen.chroma.handbook.book.resources.left_title"));
        // pageCenter(0) is 73, and a 16 px item at 2x is 32 wide, so subtracting 16 centers it.
        this.drawLargeItem(graphics, new ItemStack(ModBlocks.CHARRED_BASALT_CHROMATIC_ORE),
                pageCenter(0) - 16, 37, 2.0F);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.resources.left_body"),
                pageX(0), 82, INNER_W, 70, COL_BASE);

        this.drawPageTitle(graphics, 1, Component.translatable("screen.chroma.handbook.book.resources.right_title"));
        // The 3x3 grid of 15 px slots covers y 38 to 83, its labels sit at y 90, and the text
        // block starts at y 111.
        this.drawNuggetRecipe(graphics, pageX(1), 38);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.resources.right_body"),
                pageX(1), 111, INNER_W, 42, COL_BASE);
    }

    private void drawForgeSpread(GuiGraphicsExtractor graphics) {
        this.drawPageTitle(graphics, 0, Component.translatable("screen.chroma.handbook.book.forge.left_title"));
        this.drawSmithingFlow(graphics, pageX(0), 43);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.forge.left_body"),
                pageX(0), 83, INNER_W, 70, COL_BASE);

        this.drawPageTitle(graphics, 1, Component.translatable("screen.chroma.handbook.book.forge.right_title"));
        this.drawTexture(graphics, CHROMATIC_EQUIPMENT, 512, 288, pageX(1) + 8, 36, 106);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.forge.right_body"),
                pageX(1), 99, INNER_W, 54, COL_BASE);
    }

    private void drawMobEntry(GuiGraphicsExtractor graphics, int page, int y, Identifier image,
            String titleKey, String bodyKey) {
        int x = pageX(page);
        this.drawTexture(graphics, image, 256, 256, x, y, 30);
        // The title and body start 36 px right of the 30 px image, and the body width shrinks by
        // the same 36 px to stay inside the column.
        graphics.text(this.font, Component.translatable(titleKey), x + 36, y, COL_HOVER, false);
        this.drawTextBlock(graphics, Component.translatable(bodyKey), x + 36, y + 12, INNER_W - 36, 48, COL_BASE);
    }

    private void drawWarningBox(GuiGraphicsExtractor graphics, int page, int y, int height,
            String translationKey) {
        int x = pageX(page);
        graphics.fill(x, y, x + INNER_W, y + height, COL_WARNING_BG);
        graphics.outline(x, y, INNER_W, height, COL_WARNING_BORDER);
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // The doubled glyph is about two line heights tall, so offsetting by (height - 2 *
        // lineHeight) / 2 centers it vertically in the box.
        pose.translate(x + 7, y + (height - this.font.lineHeight * 2) / 2F);
        pose.scale(2.0F, 2.0F);
        graphics.text(this.font, "!", 0, 0, COL_WARNING_TEXT, false);
        pose.popMatrix();
        // Text starts 21 px in, clearing the "!" mark, with a 4 px right margin and 5 px margins
        // top and bottom.
        this.drawTextBlock(graphics, Component.translatable(translationKey),
                x + 21, y + 5, INNER_W - 25, height - 10, COL_WARNING_TEXT);
    }

    private void drawLootTable(GuiGraphicsExtractor graphics, int x) {
        // Three tiers with headers at y 38, 76 and 114; each tier's items sit 12 px below its
        // header, with a second column 59 px to the right.
        graphics.text(this.font, Component.translatable("screen.chroma.handbook.book.loot.common"), x, 38, COL_HOVER, false);
        this.drawLootItem(graphics, new ItemStack(ModItems.CHROMATIC_NUGGET), "1-5", x, 50);
        this.drawLootItem(graphics, new ItemStack(Items.EXPERIENCE_BOTTLE), "2-7", x + 59, 50);

        graphics.text(this.font, Component.translatable("screen.chroma.handbook.book.loot.valuable"), x, 76, COL_HOVER, false);
        this.drawLootItem(graphics, new ItemStack(ModItems.CHROMATIC_INGOT), "1", x, 88);
        this.drawLootItem(graphics, new ItemStack(Items.NETHERITE_INGOT), "1", x + 59, 88);

        graphics.text(this.font, Component.translatable("screen.chroma.handbook.book.loot.rare"), x, 114, COL_HOVER, false);
        this.drawItem(graphics, new ItemStack(Items.NETHERITE_PICKAXE), x, 126, 0.85F);
        this.drawItem(graphics, new ItemStack(Items.NETHERITE_SHOVEL), x + 25, 126, 0.85F);
        this.drawItem(graphics, new ItemStack(Items.NETHERITE_HOE), x + 50, 126, 0.85F);
        this.drawItem(graphics, new ItemStack(ModShinyItems.DEBRIS_LAUNCHER), x + 75, 126, 0.85F);
        this.drawTextBlock(graphics, Component.translatable("screen.chroma.handbook.book.loot.rolls"),
                x, 147, INNER_W, 17, COL_MUTED);
    }

    private void drawLootItem(GuiGraphicsExtractor graphics, ItemStack stack, String count, int x, int y) {
        this.drawSlot(graphics, x, y, stack);
        // The count is drawn just right of the 18 px slot, 6 px down, roughly level with the item.
        graphics.text(this.font, count, x + 22, y + 6, COL_BASE, false);
    }

    private void drawFountainFlow(GuiGraphicsExtractor graphics, int x, int y) {
        this.drawSlot(graphics, x + 4, y, new ItemStack(Items.EXPERIENCE_BOTTLE));
        graphics.text(this.font, "50", x + 26, y + 6, COL_BASE, false);
        graphics.text(this.font, "\u2192", x + 46, y + 6, COL_MUTED, false);
        this.drawSlot(graphics, x + 59, y, new ItemStack(ModBlocks.XP_FOUNTAIN));
        graphics.text(this.font, "\u2192", x + 80, y + 6, COL_MUTED, false);
        this.drawSlot(graphics, x + 94, y, new ItemStack(ModItems.CHROMATIC_UPGRADE_SMITHING_TEMPLATE));
    }

    private void drawNuggetRecipe(GuiGraphicsExtractor graphics, int x, int y) {
        // With 15 px slots, drawSlot scales each item to min(1, 13 / 16) = 0.8125.
        int slot = 15;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                this.drawSlot(graphics, x + col * slot, y + row * slot, new ItemStack(ModItems.CHROMATIC_NUGGET), slot);
            }
        }
        graphics.text(this.font, "\u2192", x + 51, y + 18, COL_MUTED, false);
        this.drawSlot(graphics, x + 68, y + 13, new ItemStack(ModItems.CHROMATIC_INGOT));
        graphics.text(this.font, "9 Nuggets", x, y + 52, COL_MUTED, false);
        graphics.text(this.font, "1 Ingot", x + 68, y + 52, COL_MUTED, false);
    }

    private void drawSmithingFlow(GuiGraphicsExtractor graphics, int x, int y) {
        this.drawSlot(graphics, x, y, new ItemStack(ModItems.CHROMATIC_UPGRADE_SMITHING_TEMPLATE));
        graphics.text(this.font, "+", x + 20, y + 6, COL_MUTED, false);
        this.drawSlot(graphics, x + 30, y, new ItemStack(Items.NETHERITE_PICKAXE));
        graphics.text(this.font, "+", x + 50, y + 6, COL_MUTED, false);
        this.drawSlot(graphics, x + 60, y, new ItemStack(ModItems.CHROMATIC_INGOT));
        graphics.text(this.font, "\u2192", x + 80, y + 6, COL_MUTED, false);
        this.drawSlot(graphics, x + 96, y, new ItemStack(ModTools.CHROMATIC_PICKAXE));
    }

    private void drawPageTitle(GuiGraphicsExtractor graphics, int page, Component title) {
        Component underlined = title.copy().withStyle(ChatFormatting.UNDERLINE);
        // Centers the title on the page using the rendered width of the underlined text.
        int x = pageCenter(page) - this.font.width(underlined) / 2;
        // Every page title sits at y 20 in source space.
        graphics.text(this.font, underlined, x, 20, COL_BASE, false);
    }

    private void drawNavigation(GuiGraphicsExtractor graphics) {
        // The back arrow is always shown because on spread 0 it leads back to the parent screen.
        graphics.blit(RenderPipelines.GUI_TEXTURED,
                this.backHovered ? BACK_HOVER : BACK, BACK_X, ARROW_Y, 0, 0, ARROW_W, ARROW_H, ARROW_W, ARROW_H);
        if (this.spread < SPREAD_COUNT - 1) {
            graphics.blit(RenderPipelines.GUI_TEXTURED,
                    this.forwardHovered ? FORWARD_HOVER : FORWARD, FORWARD_X, ARROW_Y, 0, 0,
                    ARROW_W, ARROW_H, ARROW_W, ARROW_H);
        }
    }

    private void drawTextBlock(GuiGraphicsExtractor graphics, Component text, int x, int y,
            int maxWidth, int maxHeight, int color) {
        // Starts at scale 1 with the text wrapped to maxWidth. Each step lowers the scale and
        // rewraps at maxWidth / scale, so the lines are still maxWidth wide once scaled down.
        float textScale = 1.0F;
        List<FormattedCharSequence> lines = this.font.split(text, maxWidth);
        // First pass: shrinks only while the lines are too tall and the scale is above 0.65.
        while (!this.fits(lines, textScale, maxHeight) && textScale > MIN_TEXT_SCALE) {
            textScale = Math.max(MIN_TEXT_SCALE, textScale - TEXT_SCALE_STEP);
            // Math.max(1, ...) keeps the wrap width positive.
            lines = this.font.split(text, Math.max(1, (int) (maxWidth / textScale)));
        }
        // Second pass goes down to 0.4. If the text still does not fit there, it is drawn anyway
        // and can run past maxHeight.
        while (!this.fits(lines, textScale, maxHeight) && textScale > 0.4F) {
            textScale = Math.max(0.4F, textScale - TEXT_SCALE_STEP);
            lines = this.font.split(text, Math.max(1, (int) (maxWidth / textScale)));
        }
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(textScale, textScale);
        for (int i = 0; i < lines.size(); i++) {
            // Lines are spaced by the unscaled line height under the scaled pose, so the spacing
            // on screen shrinks with the text.
            graphics.text(this.font, lines.get(i), 0, i * this.font.lineHeight, color, false);
        }
        pose.popMatrix();
    }

    private boolean fits(List<FormattedCharSequence> lines, float textScale, int maxHeight) {
        // The block's height in source pixels is lines × lineHeight × scale. For example, 6 lines
        // at a 9 px line height fit 54 px only at scale 1 or below.
        return lines.size() * this.font.lineHeight * textScale <= maxHeight;
    }

    private void drawTexture(GuiGraphicsExtractor graphics, Identifier texture, int textureWidth, int textureHeight,
            int x, int y, int drawWidth) {
        // A uniform scale makes the drawn width equal drawWidth and keeps the aspect ratio;
        // 512x288 at 106 wide is about 59.6 tall.
        float imageScale = (float) drawWidth / textureWidth;
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(imageScale, imageScale);
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, 0, 0, 0, 0,
                textureWidth, textureHeight, textureWidth, textureHeight);
        pose.popMatrix();
    }

    private void drawOptionalArtwork(GuiGraphicsExtractor graphics, Identifier artwork, int page, int y,
            ItemStack fallback, float fallbackScale) {
        // The resource is looked up on every draw. With no client instance or no such resource,
        // the item fallback is shown instead.
        if (this.minecraft != null && this.minecraft.getResourceManager().getResource(artwork).isPresent()) {
            this.drawTexture(graphics, artwork, 512, 288, pageX(page) + 8, y, 106);
        } else {
            // At a fallback scale of 2 the item is 32 px wide; it is centered on the page and
            // drawn 7 px below y.
            int itemWidth = Math.round(16 * fallbackScale);
            this.drawLargeItem(graphics, fallback, pageCenter(page) - itemWidth / 2, y + 7, fallbackScale);
        }
    }

    /**
     * Scales from the given top-left corner, unlike drawItem, which keeps the item centered in a
     * 16 px cell.
     */
    private void drawLargeItem(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, float itemScale) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(itemScale, itemScale);
        graphics.item(stack, 0, 0);
        pose.popMatrix();
    }

    private void drawItem(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, float itemScale) {
        // Keeps the scaled item centered in its 16 px cell; at 0.85 the offset is (16 - 13.6) / 2
        // = 1.2.
        float offset = (16 - 16 * itemScale) / 2.0F;
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x + offset, y + offset);
        pose.scale(itemScale, itemScale);
        graphics.item(stack, 0, 0);
        pose.popMatrix();
    }

    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y, ItemStack stack) {
        // Standard slots are 18 px, which leaves full-size 16 px items with a 1 px margin.
        this.drawSlot(graphics, x, y, stack, 18);
    }

    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y, ItemStack stack, int size) {
        graphics.fill(x, y, x + size, y + size, COL_SLOT_BG);
        graphics.outline(x, y, size, size, COL_SLOT_BORDER);
        // Size 18 gives scale 1 and a 1 px inset; size 15 gives scale 0.8125, and (15 - 16) / 2
        // truncates to 0 in integer division.
        float itemScale = Math.min(1.0F, (size - 2) / 16.0F);
        this.drawItem(graphics, stack, x + (size - 16) / 2, y + (size - 16) / 2, itemScale);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Only left clicks are handled here, and only when a client instance is present to switch
        // screens.
        if (click.button() == 0 && this.minecraft != null) {
            // Uses the same inverse transform as render, with the layout from the latest frame.
            float bookX = ((float) click.x() - this.drawLeft) / this.scale;
            float bookY = ((float) click.y() - this.drawTop) / this.scale;
            if (this.isOverBack(bookX, bookY)) {
                // On the contents spread, the back arrow closes the book and shows the parent
                // screen.
                if (this.spread == 0) {
                    this.minecraft.gui.setScreen(this.parent);
                } else {
                    this.spread--;
                }
                return true;
            }
            // The forward arrow counts only when a next spread exists, so spread never goes past
            // 6.
            if (this.spread < SPREAD_COUNT - 1 && this.isOverForward(bookX, bookY)) {
                this.spread++;
                return true;
            }
            if (this.spread == 0) {
                int chapter = this.contentsAt(bookX, bookY);
                if (chapter >= 0) {
                    // Row i opens spread i + 1, for example the fourth row (i = 3, fountain) opens
                    // spread 4.
                    this.spread = chapter + 1;
                    return true;
                }
            }
        }
        // All other clicks, including those on the Done button, go to the superclass handling.
        return super.mouseClicked(click, doubled);
    }

    private int contentsAt(float x, float y) {
        int left = pageX(0) - 2;
        // Only the top edge is checked here; rows below the last one are rejected by the size
        // check that follows.
        if (x < left || x > left + INNER_W + 4 || y < 36) {
            return -1;
        }
        // For example, y = 80 gives (80 - 36) / 19 ≈ 2.3, which truncates to row 2 (dungeon),
        // opening spread 3.
        int chapter = (int) ((y - 36) / 19);
        return chapter >= 0 && chapter < CONTENT_CHAPTERS.size() ? chapter : -1;
    }

    private boolean isOverBack(float x, float y) {
        // Bounds are inclusive on both ends, in source pixels.
        return x >= BACK_X && x <= BACK_X + ARROW_W && y >= ARROW_Y && y <= ARROW_Y + ARROW_H;
    }

    private boolean isOverForward(float x, float y) {
        return x >= FORWARD_X && x <= FORWARD_X + ARROW_W && y >= ARROW_Y && y <= ARROW_Y + ARROW_H;
    }

    /** Source-px left edge of a page's text block. */
    private static int pageX(int page) {
        // Returns 14 for page 0 and 161 for page 1.
        return (page == 0 ? 0 : RIGHT_X) + PAD_X + LEFT_SHIFT;
    }

    /** Source-px horizontal center of a page. */
    private static int pageCenter(int page) {
        // Returns 73 for page 0 and 220 for page 1.
        return (page == 0 ? 0 : RIGHT_X) + PAGE_W / 2;
    }

    private static Identifier texture(String file) {
        return Identifier.fromNamespaceAndPath("chroma", "textures/gui/handbook/" + file);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the handbook is open.
        return false;
    }
}
