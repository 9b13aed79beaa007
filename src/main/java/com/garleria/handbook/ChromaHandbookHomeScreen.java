/*
 * Draws the handbook's home page as one scaled book image. The left page holds a scrollable list
 * of category rows, a wrapping note and a roadmap link, and the right page holds a logo and
 * wrapped welcome text. recalcLayout sets drawLeft, drawTop and scale. init uses them to place the
 * Done button, and render, mouseClicked and mouseScrolled use them to turn screen pixels into
 * unscaled book units. render recomputes the layout and hover state every frame before drawing. A
 * click opens a category's screen through its supplier or opens the roadmap, and scrolling moves
 * categoryScroll, which both the drawing and the hit tests read.
 */
package com.garleria.handbook;

import com.garleria.item.ModArmor;
import com.garleria.item.ModPets;
import com.garleria.item.ModTools;

import java.util.List;
import java.util.function.Supplier;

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
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

@Environment(EnvType.CLIENT)
public final class ChromaHandbookHomeScreen extends LegacyHandbookScreen {
    private static final Identifier TEX_BOOK = Identifier.fromNamespaceAndPath("chroma", "textures/gui/handbook/book.png");
    private static final Identifier TEX_LOGO = Identifier.fromNamespaceAndPath("chroma", "textures/gui/handbook/logo_main.png");

    /**
     * The book art is the 293x180 region starting at (19, 1) in a 512x265 sheet, and every layout
     * coordinate below is in this unscaled 293x180 space.
     */
    private static final int BOOK_TEX_W = 512;
    private static final int BOOK_TEX_H = 265;
    private static final int BOOK_U = 19;
    private static final int BOOK_V = 1;
    private static final int BOOK_SRC_W = 293;
    private static final int BOOK_SRC_H = 180;

    private static final int PAGE_W = 146;
    private static final int PAGE_GAP = 1;
    private static final int RIGHT_PAGE_X = PAGE_W + PAGE_GAP; // 147

    /**
     * Used as both the source region and the sheet size, so the whole logo image is drawn.
     */
    private static final int LOGO_TEX_W = 512;
    private static final int LOGO_TEX_H = 318;
    
    /**
     * Colors are ARGB; the overlay's alpha byte of 0xB0 dims whatever is behind the screen.
     */
    private static final int COL_OVERLAY = 0xB0000000;

    private static final int COL_BASE = 0xFF404040;
    private static final int COL_HOVER = 0xFF909090;
    private static final int COL_CAT_BG_HOVER = 0x22FFFFFF;
    /**
     * Icons draw at 85% of 16 pixels, about 13.6, and category labels never shrink below 72% of
     * their normal size.
     */
    private static final float LIST_ICON_SCALE = 0.85f;
    private static final float CATEGORY_TEXT_MIN_SCALE = 0.72f;
    private static final Style WRAP_STYLE = Style.EMPTY;

    private static final int PAD_X = 10;
    private static final int LEFT_SHIFT = 4;
    /**
     * Rows start 36 units down and are 21 apart, so the list area up to CAT_VIEW_BOTTOM fits three
     * whole rows, with tops at 36, 57 and 78.
     */
    private static final int CAT_START_Y = 36;
    private static final int CAT_ROW_H = 21;
    private static final int LEFT_HEADING_Y = 20;
    private static final int CAT_VIEW_BOTTOM = 100;               // keep this clear for the roadmap box
    private static final int WIP_TEXT_Y = 112;                    // sits between the list and the link
    private static final int ROADMAP_BUTTON_Y = 139;              // anchored just inside the bottom cut
    private static final int ROADMAP_BUTTON_H = 12;
    private static final int COL_NOTE = 0xFF888888;

    /**
     * Each entry pairs a title and an icon with a supplier, so a target screen is only built when
     * its row is clicked, and it gets this screen as its parent.
     */
    private final List<CategoryEntry> categories = List.of(
            new CategoryEntry(Component.translatable("screen.chroma.handbook.category.chromatic"), new ItemStack(ModTools.CHROMATIC_PICKAXE), () -> new ChromaticHandbookScreen(this)),
            new CategoryEntry(Component.translatable("screen.chroma.handbook.category.skyislands"), new ItemStack(ModArmor.CELESTIAL_ELYTRA), () -> new SkyislandsHandbookScreen(this)),
            new CategoryEntry(Component.translatable("screen.chroma.handbook.category.pets"), new ItemStack(ModPets.ZAPPIE_SPAWN_EGG), () -> new PetsHandbookScreen(this))
    );

    /**
     * Book origin and scale, written by recalcLayout.
     */
    private int drawLeft;
    private int drawTop;
    private float scale;
    /**
     * The value -1 means no row is hovered; this is written each frame by render and read while
     * drawing.
     */
    private int hoveredIndex = -1;
    private boolean roadmapHovered;
    /**
     * Index of the first category shown in the list area.
     */
    private int categoryScroll;

    public ChromaHandbookHomeScreen() {
        super(Component.translatable("screen.chroma.handbook.title"));
    }

    @Override
    protected void init() {
        // This must run before the button is placed, because getCloseButtonY reads drawTop and
        // scale.
        recalcLayout();
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .pos((this.width - 200) / 2, getCloseButtonY()).width(200).build());
    }

    /**
     * Fits the book into the screen with a 10-pixel margin on each side and 28 pixels kept below
     * for the button, never enlarging past 1. For example, on a 427x240 screen maxW is 407 and
     * maxH is 192, giving scales of about 1.39 and 1.07, so scale is 1.0. The book is then
     * 293x180, drawLeft is 67 and drawTop is (240 - 208) / 2 = 16.
     */
    private void recalcLayout() {
        int reservedBelow = 28;
        float maxW = this.width - 20f;
        float maxH = this.height - 20f - reservedBelow;
        float scaleW = maxW / BOOK_SRC_W;
        float scaleH = maxH / BOOK_SRC_H;
        this.scale = Math.min(1.0f, Math.min(scaleW, scaleH));
        int drawnW = Math.round(BOOK_SRC_W * scale);
        int drawnH = Math.round(BOOK_SRC_H * scale);
        int groupH = drawnH + reservedBelow;
        this.drawLeft = (this.width - drawnW) / 2;
        // The book and the reserved strip are centered together as one group, and the top is kept
        // at least 2 pixels down.
        this.drawTop = Math.max(2, (this.height - groupH) / 2);
    }

    private int getCloseButtonY() {
        // This is 6 pixels under the drawn book; in the 427x240 example that is 16 + 180 + 6 =
        // 202.
        return drawTop + Math.round(BOOK_SRC_H * scale) + 6;
    }

    @Override
    protected void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, COL_OVERLAY);
        var pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(drawLeft, drawTop);
        pose.scale(scale, scale);
        // Copies the book region into the origin of the translated and scaled pose, so the book
        // lands at drawLeft, drawTop at the current scale.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEX_BOOK, 0, 0, BOOK_U, BOOK_V, BOOK_SRC_W, BOOK_SRC_H, BOOK_TEX_W, BOOK_TEX_H);
        pose.popMatrix();
    }

    @Override
    protected void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Recomputed every frame so that drawing and the hover tests follow the current screen
        // size.
        recalcLayout();
        // Undoes the same translate and scale applied to the pose below, so the hover tests
        // compare book units with book units.
        float bookX = (mouseX - drawLeft) / scale;
        float bookY = (mouseY - drawTop) / scale;
        hoveredIndex = getCategoryAt(bookX, bookY);
        roadmapHovered = isRoadmapButtonAt(bookX, bookY);

        var pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(drawLeft, drawTop);
        pose.scale(scale, scale);

        drawLeftCategories(graphics);
        drawRightInfo(graphics);

        pose.popMatrix();
    }

    private void drawLeftCategories(GuiGraphicsExtractor graphics) {
        int x0 = PAD_X + LEFT_SHIFT;

        // Heading
        Component heading = Component.translatable("screen.chroma.handbook.contents").copy().withStyle(ChatFormatting.UNDERLINE);
        // Centered within the left page's 146-unit width.
        int headingX = PAGE_W / 2 - font.width(heading) / 2;
        graphics.text(this.font, heading, headingX, LEFT_HEADING_Y, COL_BASE, false);

        for (int i = 0; i < categories.size(); i++) {
            CategoryEntry entry = categories.get(i);
            // Rows are shifted up by the scroll offset, and any row not wholly inside 36..100 is
            // skipped. getCategoryAt applies the same test, so drawn rows and clickable rows
            // always match.
            int rowY = CAT_START_Y + (i - this.categoryScroll) * CAT_ROW_H;
            if (rowY < CAT_START_Y || rowY + CAT_ROW_H > CAT_VIEW_BOTTOM) {
                continue;
            }
            // The hit box runs from 2 units left of the icon to 138, and from 2 above the row to 2
            // above the next row, mirroring getCategoryAt.
            int hitX0 = x0 - 2;
            int hitY0 = rowY - 2;
            int hitX1 = x0 + PAGE_W - 24 + 2;
            int hitY1 = rowY + CAT_ROW_H - 2;
            boolean hovered = i == hoveredIndex;
            if (hovered) {
                // Highlight the clickable area under the hovered option
                graphics.fill(hitX0, hitY0, hitX1, hitY1, COL_CAT_BG_HOVER);
            }
            drawScaledItemIcon(graphics, entry.icon(), x0, rowY, LIST_ICON_SCALE);
            // The text starts after the 16-unit icon slot plus a 6-unit gap, which is 36 when x0
            // is 14.
            int textX = x0 + 16 + 6;
            // Category labels can be long; keep each one on a single line and shrink only when needed.
            int maxW = x0 + PAGE_W - 24 - textX; // inset from the page edge
            // Here maxW comes to 100 units. The label sits 4 units below the row top and turns a
            // lighter gray on hover.
            drawSingleLineCategoryLabel(graphics, entry.title(), textX, rowY + 4, maxW, hovered ? COL_HOVER : COL_BASE);
        }

        // Work-in-progress note (wrapping) between the list and the roadmap link
        int contentX = PAD_X + LEFT_SHIFT;
        int contentW = PAGE_W - 24;
        int noteY = WIP_TEXT_Y;
        // Each wrapped line is centered in the 122-unit column that starts at 14, and lines stack
        // downward from 112 by the font's line height.
        for (FormattedCharSequence line : wrap(Component.translatable("screen.chroma.handbook.wip"), contentW)) {
            int lineX = contentX + (contentW - font.width(line)) / 2;
            graphics.text(this.font, line, lineX, noteY, COL_NOTE, false);
            noteY += font.lineHeight;
        }

        Component roadmap = Component.translatable("screen.chroma.handbook.roadmap");
        int roadmapX = contentX + (contentW - font.width(roadmap)) / 2;
        // The label changes from the note gray to the darker base gray while it is hovered.
        graphics.text(this.font, roadmap, roadmapX, ROADMAP_BUTTON_Y, roadmapHovered ? COL_BASE : COL_NOTE, false);
    }

    private void drawRightInfo(GuiGraphicsExtractor graphics) {
        int innerW = PAGE_W - 24;

        // The logo is 120 units wide, so logoScale is 120/512 = 0.234375, its height rounds from
        // 74.53 to 75, and logoX is 147 + 13 = 160.
        int logoDrawW = Math.min(120, innerW);
        float logoScale = logoDrawW / (float) LOGO_TEX_W;
        int logoDrawH = Math.round(LOGO_TEX_H * logoScale);
        int logoX = RIGHT_PAGE_X + (PAGE_W - logoDrawW) / 2;
        int logoY = 16;

        var pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(logoX, logoY);
        pose.scale(logoScale, logoScale);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEX_LOGO, 0, 0, 0, 0, LOGO_TEX_W, LOGO_TEX_H, LOGO_TEX_W, LOGO_TEX_H);
        pose.popMatrix();

        int x = RIGHT_PAGE_X + 14;
        // In that case the body text starts at 16 + 75 + 2 = 93.
        int y = logoY + logoDrawH + 2;

        Component body = Component.translatable("screen.chroma.handbook.welcome.body");
        List<FormattedCharSequence> lines = wrap(body, innerW);
        for (FormattedCharSequence line : lines) {
            // Lines whose top would pass 168 are not drawn, which keeps the text above the book's
            // 180-unit bottom edge.
            if (y > BOOK_SRC_H - 12) {
                break;
            }
            graphics.text(this.font, line, x, y, COL_BASE, false);
            y += this.font.lineHeight;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Only the left button is handled, and coordinates are converted as in render. A category
        // hit is checked before the roadmap link, and any other click goes to the superclass
        // handler.
        if (click.button() == 0 && this.minecraft != null) {
            float bookX = ((float) click.x() - drawLeft) / scale;
            float bookY = ((float) click.y() - drawTop) / scale;
            int index = getCategoryAt(bookX, bookY);
            if (index >= 0 && index < categories.size()) {
                // The supplier builds a new screen on every click.
                this.minecraft.gui.setScreen(categories.get(index).target().get());
                return true;
            }
            if (isRoadmapButtonAt(bookX, bookY)) {
                this.minecraft.gui.setScreen(new RoadmapScreen(this));
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling only counts inside the list area, x 10..136 and y 36..100. Outside it, the
        // event goes to the superclass.
        float bookX = ((float) mouseX - drawLeft) / scale;
        float bookY = ((float) mouseY - drawTop) / scale;
        if (bookX >= PAD_X && bookX <= PAGE_W - PAD_X && bookY >= CAT_START_Y && bookY <= CAT_VIEW_BOTTOM) {
            int oldScroll = categoryScroll;
            // This is (100 - 36) / 21 = 3. With three categories maxScroll is 0, so the scroll
            // stays at 0 and the method returns false.
            int visibleRows = Math.max(1, (CAT_VIEW_BOTTOM - CAT_START_Y) / CAT_ROW_H);
            int maxScroll = Math.max(0, categories.size() - visibleRows);
            // Any nonzero vertical amount moves exactly one row: a negative amount moves down the
            // list and a positive one moves up, clamped to 0..maxScroll.
            categoryScroll = Math.max(0, Math.min(maxScroll, categoryScroll + (verticalAmount < 0 ? 1 : verticalAmount > 0 ? -1 : 0)));
            return categoryScroll != oldScroll;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Returns the index of the first visible row whose inclusive hit box holds the point, or -1 if
     * none does. Row i ends at rowY + 19, where row i + 1 begins, so a point on that shared line
     * goes to the upper row.
     */
    private int getCategoryAt(float bookX, float bookY) {
        int x0 = PAD_X + LEFT_SHIFT;
        int hitX0 = x0 - 2;
        int hitX1 = x0 + PAGE_W - 24 + 2;
        for (int i = 0; i < categories.size(); i++) {
            int rowY = CAT_START_Y + (i - this.categoryScroll) * CAT_ROW_H;
            if (rowY < CAT_START_Y || rowY + CAT_ROW_H > CAT_VIEW_BOTTOM) {
                continue;
            }
            int hitY0 = rowY - 2;
            int hitY1 = rowY + CAT_ROW_H - 2;
            if (bookX >= hitX0 && bookX <= hitX1 && bookY >= hitY0 && bookY <= hitY1) {
                return i;
            }
        }
        return -1;
    }

    private boolean isRoadmapButtonAt(float bookX, float bookY) {
        Component roadmap = Component.translatable("screen.chroma.handbook.roadmap");
        int w = this.font.width(roadmap);
        // The link's hit box is centered on the page center at 73, widened by 3 on each side, and
        // runs from y 139 to 151. A label 40 units wide gives x = 53 and a hit range of 50..96.
        int x = PAGE_W / 2 - w / 2;
        return bookX >= x - 3 && bookX <= x + w + 3 && bookY >= ROADMAP_BUTTON_Y && bookY <= ROADMAP_BUTTON_Y + ROADMAP_BUTTON_H;
    }

    /**
     * The icon shrinks about the center of its 16-unit slot; at 0.85 it is 13.6 units wide and
     * offset 1.2 on each side.
     */
    private void drawScaledItemIcon(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, float iconScale) {
        float drawW = 16f * iconScale;
        float drawH = 16f * iconScale;
        float offsetX = x + (16f - drawW) / 2f;
        float offsetY = y + (16f - drawH) / 2f;

        var pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(offsetX, offsetY);
        pose.scale(iconScale, iconScale);
        graphics.item(stack, 0, 0);
        pose.popMatrix();
    }

    private void drawSingleLineCategoryLabel(GuiGraphicsExtractor graphics, Component label, int x, int y, int maxWidth, int color) {
        int labelWidth = this.font.width(label);
        // The scale is maxWidth / labelWidth, clamped to 0.72..1, and Math.max(1, ...) keeps an
        // empty label from dividing by zero. A 125-unit label with 100 allowed draws at 0.8, while
        // a 200-unit label is held at 0.72 and drawn 144 units wide.
        float textScale = Math.max(CATEGORY_TEXT_MIN_SCALE, Math.min(1.0f, (float) maxWidth / Math.max(1, labelWidth)));

        var pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(textScale, textScale);
        graphics.text(this.font, label, 0, 0, color, false);
        pose.popMatrix();
    }

    private List<FormattedCharSequence> wrap(Component text, int maxWidth) {
        // The text's style is replaced with an empty style before the font splits it into lines of
        // at most maxWidth.
        FormattedText value = text.copy().setStyle(WRAP_STYLE);
        return this.font.split(value, maxWidth);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the handbook is open.
        return false;
    }

    /**
     * The target supplier is only called when the row is clicked.
     */
    private record CategoryEntry(Component title, ItemStack icon, Supplier<Screen> target) { }
}
