/*
 * Draws a client-side guide book for the Skyislands, one two-page spread at a time, scaled to fit
 * the window. recalcLayout sets the scale and the screen offset of the book, and render,
 * renderBackground, init and mouseClicked all use them. Every drawing helper works in unscaled
 * book coordinates, a 293x180 space, under a translate-then-scale pose, and mouse positions are
 * mapped back into that space for hit tests. The spread field is the shared state: render draws
 * the spread it names, and mouseClicked moves it with the arrows or the contents rows, or returns
 * to the parent screen.
 */
package com.garleria.handbook;

import com.garleria.block.ModBlocks;
import com.garleria.item.ModArmor;
import com.garleria.item.ModItems;
import com.garleria.item.ModPets;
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

/** The Skyislands handbook, shown one two-page spread at a time. */
@Environment(EnvType.CLIENT)
public final class SkyislandsHandbookScreen extends LegacyHandbookScreen {
    private static final Identifier BOOK = texture("book.png");
    private static final Identifier BACK = texture("page_backward.png");
    private static final Identifier BACK_HOVER = texture("page_backward_highlighted.png");
    private static final Identifier FORWARD = texture("page_forward.png");
    private static final Identifier FORWARD_HOVER = texture("page_forward_highlighted.png");
    private static final Identifier SKYISLANDS_OVERVIEW = texture("skyislands_overview.png");
    private static final Identifier SKYISLANDS_ASCENT = texture("skyislands_ascent.png");
    private static final Identifier SKYISLANDS_RETURN = texture("skyislands_return.png");
    private static final Identifier SKYISLANDS_LANDSCAPE = texture("skyislands_landscape.png");
    private static final Identifier SKYISLANDS_ENCHANTED_MOBS =
        texture("skyislands_enchanted_mobs.png");
    private static final Identifier SKYISLANDS_MONOLITH = texture("skyislands_monolith.png");
    private static final Identifier SKYISLANDS_GUARDIANS = texture("skyislands_guardians.png");
    private static final Identifier SKYISLANDS_ORIGIN = texture("skyislands_origin.png");
    private static final Identifier SKYISLANDS_RUNES = texture("skyislands_runes.png");
    private static final Identifier CELESTIAL_EQUIPMENT =
        texture("celestial_equipment.png");

    /**
     * The texture is 512x265, but only the 293x180 region at (19, 1) is drawn. That region defines
     * the book space in which every other position constant is measured.
     */
    private static final int BOOK_TEX_W = 512;
    private static final int BOOK_TEX_H = 265;
    private static final int BOOK_U = 19;
    private static final int BOOK_V = 1;
    private static final int BOOK_SRC_W = 293;
    private static final int BOOK_SRC_H = 180;
    /**
     * The right page begins at x 147 in book space. Page centres are PAGE_W / 2 = 73 from each
     * page's start, and text starts PAD_X + LEFT_SHIFT = 14 in.
     */
    private static final int PAGE_W = 146;
    private static final int RIGHT_X = 147;
    private static final int PAD_X = 10;
    private static final int LEFT_SHIFT = 4;
    private static final int INNER_W = 122;
    /**
     * In book space the back arrow spans x 16..39 and the forward arrow x 254..277, both at y
     * 153..166. drawNavigation and the hover and click tests share these values.
     */
    private static final int ARROW_W = 23;
    private static final int ARROW_H = 13;
    private static final int ARROW_Y = 153;
    private static final int BACK_X = 16;
    private static final int FORWARD_X = 254;

    /**
     * Colours are ARGB with alpha in the top byte, so the 0x22 and 0x33 fills are faint tints and
     * COL_OVERLAY darkens the world behind the book.
     */
    private static final int COL_OVERLAY = 0xB0000000;
    private static final int COL_BASE = 0xFF404040;
    private static final int COL_MUTED = 0xFF777777;
    private static final int COL_HOVER = 0xFF909090;
    private static final int COL_ROW_HOVER = 0x22FFFFFF;
    private static final int COL_SLOT_BG = 0x22FFFFFF;
    private static final int COL_SLOT_BORDER = 0x55000000;
    private static final int COL_WARNING_BG = 0x33D89C4A;
    private static final int COL_WARNING_BORDER = 0xAA9E6B30;
    private static final int COL_WARNING_TEXT = 0xFF7A4B16;
    /**
     * Stepping down from 1.0 by 0.025, text reaches the 0.40 floor after 24 shrink steps.
     */
    private static final float MIN_TEXT_SCALE = 0.40F;
    private static final float TEXT_SCALE_STEP = 0.025F;

    /**
     * This must equal the number of cases in drawSpread, 0..8. A larger value would let the
     * forward arrow reach the default branch, which throws.
     */
    private static final int SPREAD_COUNT = 9;

    /**
     * Entry i opens spread i + 1 when clicked, so this order must match drawSpread: ascent 1,
     * monolith 2, and so on up to islands 8. Each name also forms the translation key
     * "<name>.title".
     */
    private static final List<String> CONTENT_CHAPTERS = List.of(
        "ascent",
        "monolith",
        "materials",
        "origin",
        "runes",
        "template",
        "smithing",
        "islands"
    );

    /**
     * Parallel to CONTENT_CHAPTERS and read with the same index, so both lists must keep the same
     * length and order.
     */
    private static final List<ItemStack> CONTENT_ICONS = List.of(
        new ItemStack(ModArmor.CHROMATIC_ELYTRA),
        new ItemStack(ModBlocks.MONOLITH),
        new ItemStack(ModItems.CELESTIAL_LUMP),
        new ItemStack(ModBlocks.ORIGIN_ALTAR),
        new ItemStack(Items.AMETHYST_SHARD),
        new ItemStack(ModItems.CELESTIAL_UPGRADE_SMITHING_TEMPLATE),
        new ItemStack(ModTools.CELESTIAL_PICKAXE),
        new ItemStack(ModBlocks.SKYGRASS));

    /**
     * Restored when the back arrow is clicked on the contents spread.
     */
    private final Screen parent;
    /**
     * Index of the spread being shown, from 0 (contents) to SPREAD_COUNT - 1.
     */
    private int spread;
    /**
     * Screen position of book-space (0, 0), set by recalcLayout.
     */
    private int drawLeft;
    private int drawTop;
    /**
     * Screen pixels per book unit, at most 1.0.
     */
    private float scale;
    /**
     * Hover flags are computed at the start of render and read later in the same frame by
     * drawNavigation and drawContentsSpread; -1 means no contents row is hovered.
     */
    private boolean backHovered;
    private boolean forwardHovered;
    private int hoveredContents = -1;

    public SkyislandsHandbookScreen(Screen parent) {
        super(Component.translatable("screen.chroma.handbook.category.skyislands"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The layout is computed before the button is placed, because closeButtonY depends on
        // drawTop and scale.
        recalcLayout();
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
            .pos((width - 200) / 2, closeButtonY())
            .width(200)
            .build());
    }

    /**
     * Picks the largest scale, capped at 1, that fits the book with a 10 px margin on each side
     * and 28 px kept free below for the Done button. Example: a 400x220 window gives min(380/293,
     * 172/180) = 0.956, a drawn size of 280x172, drawLeft 60 and drawTop max(2, (220-172-28)/2) =
     * 10.
     */
    private void recalcLayout() {
        int reservedBelow = 28;
        scale = Math.min(
            1.0F,
            Math.min(
                (width - 20.0F) / BOOK_SRC_W,
                (height - 20.0F - reservedBelow) / BOOK_SRC_H));
        int drawnW = Math.round(BOOK_SRC_W * scale);
        int drawnH = Math.round(BOOK_SRC_H * scale);
        drawLeft = (width - drawnW) / 2;
        // Vertical centring leaves out the reserved strip, and the top is clamped so the book
        // never touches the window edge.
        drawTop = Math.max(2, (height - drawnH - reservedBelow) / 2);
    }

    private int closeButtonY() {
        // Places the Done button 6 px below the drawn book; in the 400x220 example, 10 + 172 + 6 =
        // 188.
        return drawTop + Math.round(BOOK_SRC_H * scale) + 6;
    }

    @Override
    protected void renderBackground(
        GuiGraphicsExtractor graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        graphics.fill(0, 0, width, height, COL_OVERLAY);
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(drawLeft, drawTop);
        pose.scale(scale, scale);
        // Draws the 293x180 book region at book-space (0, 0). Under the pose this lands at
        // drawLeft, drawTop at the current scale.
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            BOOK,
            0,
            0,
            BOOK_U,
            BOOK_V,
            BOOK_SRC_W,
            BOOK_SRC_H,
            BOOK_TEX_W,
            BOOK_TEX_H);
        pose.popMatrix();
    }

    @Override
    protected void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The layout is recomputed each frame so the mouse mapping and the drawing always use the
        // current window size.
        recalcLayout();
        // Inverts the translate-then-scale transform. With drawLeft 60, drawTop 10 and scale
        // 0.956, mouse (100, 50) maps to about (41.8, 41.8) in book space.
        float bookX = (mouseX - drawLeft) / scale;
        float bookY = (mouseY - drawTop) / scale;
        backHovered = isOverBack(bookX, bookY);
        // The forward arrow is not drawn on the last spread, so it cannot show as hovered there.
        forwardHovered = spread < SPREAD_COUNT - 1 && isOverForward(bookX, bookY);
        // Contents rows exist only on spread 0.
        hoveredContents = spread == 0 ? contentsAt(bookX, bookY) : -1;
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(drawLeft, drawTop);
        pose.scale(scale, scale);
        // Drawn inside the pushed pose, so each helper below uses book coordinates.
        drawSpread(graphics);
        drawNavigation(graphics);
        pose.popMatrix();
    }

    private void drawSpread(GuiGraphicsExtractor graphics) {
        switch (spread) {
            case 0 -> drawContentsSpread(graphics);
            case 1 -> drawAscentSpread(graphics);
            case 2 -> drawMonolithSpread(graphics);
            case 3 -> drawMaterialsSpread(graphics);
            case 4 -> drawOriginSpread(graphics);
            case 5 -> drawRunesSpread(graphics);
            case 6 -> drawTemplateSpread(graphics);
            case 7 -> drawSmithingSpread(graphics);
            case 8 -> drawIslandsSpread(graphics);
            // Unreachable while spread stays in 0..SPREAD_COUNT-1, which mouseClicked keeps.
            default -> throw new IllegalStateException("Unknown Skylands handbook spread " + spread);
        }
    }

    /**
     * Rows are 13 units apart starting at y 35. The highlight spans y-1 to y+12, which matches
     * contentsAt's bands from 34. For example, row 2 has text at 61, highlight 60..73, and
     * contentsAt turns any y in [60, 73) into (y-34)/13 = 2.
     */
    private void drawContentsSpread(GuiGraphicsExtractor graphics) {
        drawPageTitle(graphics, 0, tr("contents"));
        int x = pageX(0);
        int startY = 35;
        int rowHeight = 13;
        for (int i = 0; i < CONTENT_CHAPTERS.size(); i++) {
            int y = startY + i * rowHeight;
            if (i == hoveredContents) {
                graphics.fill(
                    x - 2,
                    y - 1,
                    x + INNER_W + 2,
                    y + 12,
                    COL_ROW_HOVER);
            }
            // Icons are drawn at 0.65 scale, about 10 px, so they fit the row height; the label
            // starts 18 units right.
            drawItem(graphics, CONTENT_ICONS.get(i), x, y - 1, 0.65F);
            graphics.text(
                font,
                tr(CONTENT_CHAPTERS.get(i) + ".title"),
                x + 18,
                y,
                i == hoveredContents ? COL_HOVER : COL_BASE,
                false);
        }
        drawPageTitle(graphics, 1, tr("intro.title"));
        // If the overview texture is missing, a 2.5x elytra icon takes its place.
        drawOptionalArtwork(graphics, SKYISLANDS_OVERVIEW, 1, 36, new ItemStack(ModArmor.CELESTIAL_ELYTRA), 2.5F);
        drawTextBlock(graphics, tr("intro.body"), pageX(1), 99, INNER_W, 54, COL_BASE);
    }

    /**
     * The chapter spreads share one layout: title at y 20, artwork or icon from y 36, body box
     * from y 99 with height 54. The body therefore ends at 153, the top of the arrows.
     */
    private void drawAscentSpread(GuiGraphicsExtractor graphics) {
        drawPageTitle(graphics, 0, tr("ascent.left_title"));
        drawOptionalArtwork(graphics, SKYISLANDS_ASCENT, 0, 36, new ItemStack(ModArmor.CHROMATIC_ELYTRA), 2.0F);
        drawTextBlock(graphics, tr("ascent.left_body"), pageX(0), 99, INNER_W, 54, COL_BASE);
        drawPageTitle(graphics, 1, tr("ascent.right_title"));
        drawOptionalArtwork(graphics, SKYISLANDS_RETURN, 1, 36, new ItemStack(Items.FIREWORK_ROCKET), 2.0F);
        drawTextBlock(graphics, tr("ascent.right_body"), pageX(1), 99, INNER_W, 54, COL_BASE);
    }

    private void drawIslandsSpread(GuiGraphicsExtractor graphics) {
        drawPageTitle(graphics, 0, tr("islands.left_title"));
        drawOptionalArtwork(graphics, SKYISLANDS_LANDSCAPE, 0, 36, new ItemStack(ModBlocks.MARBLE), 2.0F);
        drawTextBlock(graphics, tr("islands.left_body"), pageX(0), 99, INNER_W, 54, COL_BASE);
        drawPageTitle(graphics, 1, tr("enchanted.title"));
        drawOptionalArtwork(graphics, SKYISLANDS_ENCHANTED_MOBS, 1, 36, new ItemStack(ModItems.EPIC_MOB_ORB), 2.0F);
        drawTextBlock(graphics, tr("enchanted.body"), pageX(1), 99, INNER_W, 54, COL_BASE);
    }

    private void drawMonolithSpread(GuiGraphicsExtractor graphics) {
        drawPageTitle(graphics, 0, tr("monolith.left_title"));
        drawOptionalArtwork(graphics, SKYISLANDS_MONOLITH, 0, 36, new ItemStack(ModBlocks.MONOLITH), 2.0F);
        drawTextBlock(graphics, tr("monolith.left_body"), pageX(0), 99, INNER_W, 54, COL_BASE);
        drawPageTitle(graphics, 1, tr("monolith.right_title"));
        drawOptionalArtwork(graphics, SKYISLANDS_GUARDIANS, 1, 36, new ItemStack(ModPets.STINGER_SPAWN_EGG), 2.0F);
        drawTextBlock(graphics, tr("monolith.right_body"), pageX(1), 99, INNER_W, 54, COL_BASE);
    }

    private void drawMaterialsSpread(GuiGraphicsExtractor graphics) {
        drawPageTitle(graphics, 0, tr("materials.left_title"));
        // Three slots in a row, at pageX(0) + 6, +45 and +84.
        drawFlow(
            graphics,
            pageX(0) + 6,
            39,
            new ItemStack(ModBlocks.MEGALITHIC_CELESTIAL_ORE),
            new ItemStack(ModItems.CELESTIAL_LUMP),
            new ItemStack(ModItems.CELESTIAL_NUGGET));
        // Sits below the third slot, which spans y 39..57.
        graphics.text(font, "2-5", pageX(0) + 94, 61, COL_MUTED, false);
        drawTextBlock(graphics, tr("materials.left_body"), pageX(0), 76, INNER_W, 77, COL_BASE);

        drawPageTitle(graphics, 1, tr("materials.right_title"));
        drawNuggetRecipe(graphics, pageX(1), 38);
        drawTextBlock(graphics, tr("materials.right_body"), pageX(1), 111, INNER_W, 42, COL_BASE);
    }

    private void drawOriginSpread(GuiGraphicsExtractor graphics) {
        drawPageTitle(graphics, 0, tr("origin.left_title"));
        // A 2x item is 32 units wide, so subtracting 16 centres it on the page.
        drawLargeItem(graphics, new ItemStack(ModItems.CELESTIAL_COMPASS), pageCenter(0) - 16, 38, 2.0F);
        drawTextBlock(graphics, tr("origin.left_body"), pageX(0), 78, INNER_W, 75, COL_BASE);

        drawPageTitle(graphics, 1, tr("origin.right_title"));
        drawOptionalArtwork(graphics, SKYISLANDS_ORIGIN, 1, 36, new ItemStack(ModBlocks.ORIGIN_ALTAR), 2.0F);
        drawTextBlock(graphics, tr("origin.right_body"), pageX(1), 99, INNER_W, 54, COL_BASE);
    }

    private void drawRunesSpread(GuiGraphicsExtractor graphics) {
        drawPageTitle(graphics, 0, tr("runes.left_title"));
        drawOptionalArtwork(graphics, SKYISLANDS_RUNES, 0, 36, new ItemStack(Items.AMETHYST_SHARD), 2.0F);
        drawTextBlock(graphics, tr("runes.left_body"), pageX(0), 99, INNER_W, 54, COL_BASE);

        drawPageTitle(graphics, 1, tr("runes.right_title"));
        drawRunePath(graphics, pageX(1), 40);
        drawTextBlock(graphics, tr("runes.right_body"), pageX(1), 78, INNER_W, 75, COL_BASE);
    }

    private void drawTemplateSpread(GuiGraphicsExtractor graphics) {
        drawPageTitle(graphics, 0, tr("template.left_title"));
        // At 2.5x the item is 40 units wide, so subtracting 20 centres it.
        drawLargeItem(
            graphics,
            new ItemStack(ModItems.CELESTIAL_UPGRADE_SMITHING_TEMPLATE),
            pageCenter(0) - 20,
            37,
            2.5F);
        drawTextBlock(graphics, tr("template.left_body"), pageX(0), 83, INNER_W, 70, COL_BASE);

        drawPageTitle(graphics, 1, tr("template.right_title"));
        drawTemplateRecipe(graphics, pageX(1), 38);
        drawTextBlock(graphics, tr("template.right_body"), pageX(1), 100, INNER_W, 53, COL_BASE);
    }

    private void drawSmithingSpread(GuiGraphicsExtractor graphics) {
        drawPageTitle(graphics, 0, tr("smithing.left_title"));
        drawSmithingFlow(graphics, pageX(0), 43);
        drawTextBlock(graphics, tr("smithing.left_body"), pageX(0), 83, INNER_W, 70, COL_BASE);

        drawPageTitle(graphics, 1, tr("smithing.right_title"));
        drawOptionalArtwork(graphics, CELESTIAL_EQUIPMENT, 1, 36, new ItemStack(ModTools.CELESTIAL_PICKAXE), 2.0F);
        drawTextBlock(graphics, tr("smithing.right_body"), pageX(1), 99, INNER_W, 54, COL_BASE);
    }

    /**
     * Draws a slot icon with a title beside it and a body below. The body box runs from x+23 and
     * is 99 wide, ending at x+122 = INNER_W. Its height excludes the 13-unit title line.
     */
    private void drawEntry(
        GuiGraphicsExtractor graphics,
        int page,
        int y,
        ItemStack icon,
        String title,
        String body,
        int bodyHeight
    ) {
        int x = pageX(page);
        drawSlot(graphics, x, y, icon);
        graphics.text(font, tr(title), x + 23, y + 1, COL_HOVER, false);
        drawTextBlock(graphics, tr(body), x + 23, y + 13, 99, bodyHeight - 13, COL_BASE);
    }

    /**
     * Draws a tinted, outlined box the full inner width, with a "!" marker. The text starts at
     * x+18 and is 100 wide, ending at x+118 inside the box, with 4 units of inset at top and
     * bottom.
     */
    private void drawWarningBox(
        GuiGraphicsExtractor graphics,
        int page,
        int y,
        int height,
        String key
    ) {
        int x = pageX(page);
        graphics.fill(x, y, x + INNER_W, y + height, COL_WARNING_BG);
        graphics.outline(x, y, INNER_W, height, COL_WARNING_BORDER);
        graphics.text(font, "!", x + 7, y + 6, COL_WARNING_TEXT, false);
        drawTextBlock(graphics, tr(key), x + 18, y + 4, 100, height - 8, COL_WARNING_TEXT);
    }

    /**
     * Slots are 18 units and sit at offsets 0, 39 and 78, with ">" drawn in each 21-unit gap.
     */
    private void drawFlow(
        GuiGraphicsExtractor graphics,
        int x,
        int y,
        ItemStack first,
        ItemStack second,
        ItemStack third
    ) {
        drawSlot(graphics, x, y, first);
        graphics.text(font, ">", x + 25, y + 6, COL_MUTED, false);
        drawSlot(graphics, x + 39, y, second);
        graphics.text(font, ">", x + 64, y + 6, COL_MUTED, false);
        drawSlot(graphics, x + 78, y, third);
    }

    /**
     * Draws five 10x10 squares 23 units apart, at offsets 4, 27, 50, 73 and 96, so the row ends at
     * 106.
     */
    private void drawRunePath(GuiGraphicsExtractor graphics, int x, int y) {
        int[] colors = {
            0xFF62C8FF,
            0xFFFFC44D,
            0xFF59B6D9,
            0xFF9A72E8,
            0xFF72C96B
        };
        for (int i = 0; i < colors.length; i++) {
            int px = x + 4 + i * 23;
            graphics.fill(px, y + 4, px + 10, y + 14, colors[i]);
            graphics.outline(px, y + 4, 10, 10, COL_SLOT_BORDER);
        }
        graphics.text(font, "5 x", x + 47, y + 20, COL_MUTED, false);
    }

    /**
     * Draws a 3x3 grid of 15-unit slots, 45 units square, then an arrow, then one 18-unit output
     * slot at y+13. This roughly centres the output on the grid, at 22 against 22.5.
     */
    private void drawTemplateRecipe(GuiGraphicsExtractor graphics, int x, int y) {
        int slot = 15;
        ItemStack template = new ItemStack(ModItems.CELESTIAL_UPGRADE_SMITHING_TEMPLATE);
        ItemStack diamond = new ItemStack(Items.DIAMOND);
        ItemStack amethyst = new ItemStack(Items.AMETHYST_SHARD);
        ItemStack[][] grid = {
            {diamond, amethyst, diamond},
            {diamond, template, diamond},
            {diamond, diamond, diamond}
        };
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                drawSlot(graphics, x + col * slot, y + row * slot, grid[row][col], slot);
            }
        }
        graphics.text(font, ">", x + 51, y + 18, COL_MUTED, false);
        drawSlot(graphics, x + 68, y + 13, template);
        // Placed just right of the output slot, which ends at x+86.
        graphics.text(font, "x2", x + 88, y + 18, COL_BASE, false);
    }

    /**
     * Uses the same geometry as drawTemplateRecipe. The labels at y+52 sit below the grid's bottom
     * edge at y+45; with y 38 they land at 90, clear of the body box at 111.
     */
    private void drawNuggetRecipe(GuiGraphicsExtractor graphics, int x, int y) {
        int slot = 15;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                drawSlot(
                    graphics,
                    x + col * slot,
                    y + row * slot,
                    new ItemStack(ModItems.CELESTIAL_NUGGET),
                    slot);
            }
        }
        graphics.text(font, ">", x + 51, y + 18, COL_MUTED, false);
        drawSlot(graphics, x + 68, y + 13, new ItemStack(ModItems.CELESTIAL_INGOT));
        graphics.text(font, "9 Nuggets", x, y + 52, COL_MUTED, false);
        graphics.text(font, "1 Ingot", x + 68, y + 52, COL_MUTED, false);
    }

    /**
     * Slots at 0, 30, 60 and 96, so the result slot ends at 114, inside INNER_W.
     */
    private void drawSmithingFlow(GuiGraphicsExtractor graphics, int x, int y) {
        drawSlot(graphics, x, y, new ItemStack(ModItems.CELESTIAL_UPGRADE_SMITHING_TEMPLATE));
        graphics.text(font, "+", x + 20, y + 6, COL_MUTED, false);
        drawSlot(graphics, x + 30, y, new ItemStack(ModTools.CHROMATIC_PICKAXE));
        graphics.text(font, "+", x + 50, y + 6, COL_MUTED, false);
        drawSlot(graphics, x + 60, y, new ItemStack(ModItems.CELESTIAL_INGOT));
        graphics.text(font, ">", x + 80, y + 6, COL_MUTED, false);
        drawSlot(graphics, x + 96, y, new ItemStack(ModTools.CELESTIAL_PICKAXE));
    }

    private void drawItemRow(GuiGraphicsExtractor graphics, int x, int y, List<ItemStack> stacks) {
        for (int i = 0; i < stacks.size(); i++) {
            drawSlot(graphics, x + i * 24, y, stacks.get(i));
        }
    }

    /**
     * Lays items out three per row in 24x22 cells. For example, index 4 lands at column 1, row 1,
     * which is offset (24, 22).
     */
    private void drawItemGrid(GuiGraphicsExtractor graphics, int x, int y, List<ItemStack> stacks) {
        for (int i = 0; i < stacks.size(); i++) {
            drawSlot(graphics, x + (i % 3) * 24, y + (i / 3) * 22, stacks.get(i));
        }
    }

    private void drawPageTitle(GuiGraphicsExtractor graphics, int page, Component title) {
        // The underline style is applied to a copy, and the width is measured on the styled copy
        // so centring uses the drawn width.
        Component underlined = title.copy().withStyle(ChatFormatting.UNDERLINE);
        graphics.text(font, underlined, pageCenter(page) - font.width(underlined) / 2, 20, COL_BASE, false);
    }

    /**
     * Wraps text to maxWidth. While the lines are taller than maxHeight, it lowers the scale and
     * rewraps at maxWidth / textScale, so scaled lines still fill the box width; at 0.8 a 122-wide
     * box rewraps at (int) 152.5 = 152. At 0.40 the loop stops even if the text is still too tall.
     */
    private void drawTextBlock(
        GuiGraphicsExtractor graphics,
        Component text,
        int x,
        int y,
        int maxWidth,
        int maxHeight,
        int color
    ) {
        float textScale = 1.0F;
        List<FormattedCharSequence> lines = font.split(text, maxWidth);
        // Shrink the text step by step until it fits the box height, down to MIN_TEXT_SCALE.
        while (!fits(lines, textScale, maxHeight) && textScale > MIN_TEXT_SCALE) {
            // The clamp makes the final step land exactly on the floor, so the loop condition
            // ends.
            textScale = Math.max(MIN_TEXT_SCALE, textScale - TEXT_SCALE_STEP);
            lines = font.split(text, Math.max(1, (int)(maxWidth / textScale)));
        }
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(textScale, textScale);
        for (int i = 0; i < lines.size(); i++) {
            // Line spacing is applied inside the scaled pose, so it shrinks along with the glyphs.
            graphics.text(font, lines.get(i), 0, i * font.lineHeight, color, false);
        }
        pose.popMatrix();
    }

    private boolean fits(List<FormattedCharSequence> lines, float textScale, int maxHeight) {
        // Compares the scaled stack height. For example, 6 lines with lineHeight L fit at a given
        // scale only when 6 * L * scale <= maxHeight.
        return lines.size() * font.lineHeight * textScale <= maxHeight;
    }

    /**
     * Draws a 16-unit item scaled about its top-left corner, so it covers 16 * itemScale units
     * from (x, y).
     */
    private void drawLargeItem(
        GuiGraphicsExtractor graphics,
        ItemStack stack,
        int x,
        int y,
        float itemScale
    ) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(itemScale, itemScale);
        graphics.item(stack, 0, 0);
        pose.popMatrix();
    }

    /**
     * Draws the artwork if the texture exists in the loaded resources; otherwise it draws the
     * fallback item centred on the page. The check runs on every call.
     */
    private void drawOptionalArtwork(
        GuiGraphicsExtractor graphics,
        Identifier artwork,
        int page,
        int y,
        ItemStack fallback,
        float fallbackScale
    ) {
        if (minecraft != null && minecraft.getResourceManager().getResource(artwork).isPresent()) {
            // The 512x288 image shrinks to 106 units wide, a scale of about 0.207, making it about
            // 59.6 tall. At y 36 it ends near 95.6, just above the body boxes at 99.
            int drawWidth = 106;
            float imageScale = drawWidth / 512.0F;
            Matrix3x2fStack pose = graphics.pose();
            pose.pushMatrix();
            // An offset of pageX + 8 places the 106-wide image at 22..128 on the left page, about
            // centred on 73.
            pose.translate(pageX(page) + 8, y);
            pose.scale(imageScale, imageScale);
            graphics.blit(RenderPipelines.GUI_TEXTURED, artwork, 0, 0, 0, 0, 512, 288, 512, 288);
            pose.popMatrix();
            return;
        }
        int itemWidth = Math.round(16 * fallbackScale);
        // Shifted down 7 and centred on the page; at 2x, itemWidth 32 gives an x offset of -16.
        drawLargeItem(graphics, fallback, pageCenter(page) - itemWidth / 2, y + 7, fallbackScale);
    }

    private void drawItem(
        GuiGraphicsExtractor graphics,
        ItemStack stack,
        int x,
        int y,
        float itemScale
    ) {
        // Centres the scaled item in a 16-unit cell. At 0.65 the item is 10.4 wide, so the offset
        // is (16 - 10.4) / 2 = 2.8.
        float offset = (16.0F - 16.0F * itemScale) / 2.0F;
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x + offset, y + offset);
        pose.scale(itemScale, itemScale);
        graphics.item(stack, 0, 0);
        pose.popMatrix();
    }

    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y, ItemStack stack) {
        drawSlot(graphics, x, y, stack, 18);
    }

    /**
     * Draws a tinted, outlined square and fits the item inside with at least a 1-unit margin. Size
     * 18 gives scale 1.0 with the item at +1, +1. Size 15 gives scale 0.8125; (15-16)/2 truncates
     * to 0, and drawItem then centres it by 1.5.
     */
    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y, ItemStack stack, int size) {
        graphics.fill(x, y, x + size, y + size, COL_SLOT_BG);
        graphics.outline(x, y, size, size, COL_SLOT_BORDER);
        float itemScale = Math.min(1.0F, (size - 2) / 16.0F);
        drawItem(graphics, stack, x + (size - 16) / 2, y + (size - 16) / 2, itemScale);
    }

    private void drawNavigation(GuiGraphicsExtractor graphics) {
        // The back arrow is always shown; on the contents spread it leads back to the parent
        // screen.
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            backHovered ? BACK_HOVER : BACK,
            BACK_X,
            ARROW_Y,
            0.0F,
            0.0F,
            ARROW_W,
            ARROW_H,
            ARROW_W,
            ARROW_H);
        if (spread < SPREAD_COUNT - 1) {
            graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                forwardHovered ? FORWARD_HOVER : FORWARD,
                FORWARD_X,
                ARROW_Y,
                0.0F,
                0.0F,
                ARROW_W,
                ARROW_H,
                ARROW_W,
                ARROW_H);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Only the left button is handled. The click is mapped to book space with the layout from
        // the last frame.
        if (click.button() == 0 && minecraft != null) {
            float x = (float)click.x() - drawLeft;
            float y = (float)click.y() - drawTop;
            x /= scale;
            y /= scale;
            if (isOverBack(x, y)) {
                if (spread == 0) {
                    // Back on the contents spread leaves the book instead of going below 0.
                    minecraft.gui.setScreen(parent);
                } else {
                    spread--;
                }
                return true;
            }
            if (spread < SPREAD_COUNT - 1 && isOverForward(x, y)) {
                spread++;
                return true;
            }
            // The arrows are checked before the contents rows, though their areas do not overlap.
            if (spread == 0) {
                int chapter = contentsAt(x, y);
                if (chapter >= 0) {
                    // Row i opens spread i + 1; for example, a click at y 100 gives row
                    // (100-34)/13 = 5, "template", which is spread 6.
                    spread = chapter + 1;
                    return true;
                }
            }
        }
        // Any click not handled here, including those on the Done button, passes to the
        // superclass.
        return super.mouseClicked(click, doubled);
    }

    /**
     * Accepts x from pageX(0) - 2 = 12 to 138, matching the row highlight's width. The row index
     * is floored from y 34 in 13-unit steps, and any index past the last chapter, at y 138 and
     * below, returns -1.
     */
    private int contentsAt(float x, float y) {
        int left = pageX(0) - 2;
        if (x < left
            || x > left + INNER_W + 4
            || y < 34.0F
        ) {
            return -1;
        }

        int chapter = (int)((y - 34.0F) / 13.0F);
        return chapter >= 0 && chapter < CONTENT_CHAPTERS.size() ? chapter : -1;
    }

    private boolean isOverBack(float x, float y) {
        // Both edges are inclusive, so the hit area is one unit larger than the 23x13 arrow
        // texture in each direction.
        return x >= BACK_X
            && x <= BACK_X + ARROW_W
            && y >= ARROW_Y
            && y <= ARROW_Y + ARROW_H;
    }

    private boolean isOverForward(float x, float y) {
        return x >= FORWARD_X
            && x <= FORWARD_X + ARROW_W
            && y >= ARROW_Y
            && y <= ARROW_Y + ARROW_H;
    }

    private static Component tr(String suffix) {
        // All page text comes from keys under this prefix, for example "ascent.left_title" becomes
        // "screen.chroma.handbook.sky.ascent.left_title".
        return Component.translatable("screen.chroma.handbook.sky." + suffix);
    }

    private static int pageX(int page) {
        // Gives the text start of each page: 14 for the left page and 161 for the right.
        return (page == 0 ? 0 : RIGHT_X) + PAD_X + LEFT_SHIFT;
    }

    private static int pageCenter(int page) {
        // Gives the horizontal centre of each page: 73 for the left and 220 for the right.
        return (page == 0 ? 0 : RIGHT_X) + PAGE_W / 2;
    }

    private static Identifier texture(String file) {
        // Builds an Identifier in the "chroma" namespace under textures/gui/handbook/.
        return Identifier.fromNamespaceAndPath("chroma", "textures/gui/handbook/" + file);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the book is open.
        return false;
    }
}
