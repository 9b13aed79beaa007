/*
 * Draws a two-page handbook of pets as a client screen: the left page lists pet icons grouped into
 * scrollable sections, and the right page shows either an introduction or the clicked pet's
 * details across two content pages. All drawing and hit-testing work in the book's own 293×180
 * coordinate space; recalcLayout computes a scale and offset, render pushes that transform, and
 * the mouse handlers undo it to find what lies under the cursor. The static PETS table and the
 * SECTIONS index lists are shared by drawing, hit-testing and scrolling, so sections refer to pets
 * by their position in PETS. Clicks and wheel input only change selected, contentPage and
 * targetCategory, which render reads on the next frame, easing listScroll toward the chosen
 * section.
 */
package com.garleria.handbook;

import com.garleria.item.ModPets;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;

/**
 * Fabric loads this class only in the client environment, matching its use of client rendering
 * classes.
 */
@Environment(EnvType.CLIENT)
public final class PetsHandbookScreen extends LegacyHandbookScreen {
    /**
     * Every texture resolves under the chroma namespace in textures/gui/handbook through
     * texture().
     */
    private static final Identifier BOOK = texture("book.png");
    private static final Identifier BACK = texture("page_backward.png");
    private static final Identifier BACK_HOVER = texture("page_backward_highlighted.png");
    private static final Identifier FORWARD = texture("page_forward.png");
    private static final Identifier FORWARD_HOVER = texture("page_forward_highlighted.png");
    private static final Identifier SELECTED = texture("selecter.png");
    private static final Identifier SELECTED_HOVER = texture("selecter_highlighted.png");

    /**
     * Book geometry in unscaled units: the left page spans x 0 to 146, the right page starts at
     * RIGHT_X, and ARROW_Y puts the 13-unit-tall arrows at y 153, 27 units above the bottom edge.
     */
    private static final int BOOK_W = 293;
    private static final int BOOK_H = 180;
    private static final int PAGE_W = 146;
    private static final int RIGHT_X = 147;
    private static final int PAD = 14;
    private static final int ARROW_Y = BOOK_H - 27;
    private static final int ITEM_SIZE = 16;
    private static final int ITEM_GAP = 6;
    /**
     * List grid: up to five icons per row with rows 22 units apart, clipped between LIST_TOP and
     * LIST_BOTTOM (a 109-unit track); SECTION_GAP separates one section's last row from the next
     * heading.
     */
    private static final int LIST_COLUMNS = 5;
    private static final int LIST_TOP = 36;
    private static final int LIST_BOTTOM = 145;
    private static final int GRID_STEP_Y = 22;
    private static final int SECTION_GAP = 7;
    /**
     * Side of each crafting-grid cell, holding a 16-unit item drawn at 0.75 (12 units) with a
     * 1-unit inset.
     */
    private static final int RECIPE_SLOT = 14;

    /**
     * Colours are ARGB; the alpha byte makes the overlay, slot and scrollbar fills translucent.
     */
    private static final int COL_OVERLAY = 0xB0000000;
    private static final int COL_BASE = 0xFF404040;
    private static final int COL_HOVER = 0xFF909090;
    private static final int COL_SPECIAL = 0xFF8A4DA8;
    private static final int COL_SLOT_BG = 0x22FFFFFF;
    private static final int COL_SLOT_BORDER = 0x55000000;
    private static final int COL_SCROLL_TRACK = 0x22606060;
    private static final int COL_SCROLL_THUMB = 0x88707070;
    private static final int COL_SECTION_LINE = 0x33606060;

    /**
     * Applied to a copy of wrapped text so the root component's style is replaced with an empty
     * one before splitting.
     */
    private static final Style WRAP_STYLE = Style.EMPTY;

    /**
     * Each entry gives a title translation key, icon item, the key for its own translation
     * strings, taming and healing food (null means none), the special-ability flag and an optional
     * crafting recipe. Recipe ingredient ids run row by row across a 3×3 grid, with an empty
     * string for a blank cell. Position in this list is the pet's index, used by SECTIONS,
     * selected, hovered and drawDefaultInfo.
     */
    private static final List<PetEntry> PETS = List.of(
            pet("item.chroma.zappie", ModPets.ZAPPIE_SPAWN_EGG, "zappie", Items.IRON_INGOT, Items.IRON_NUGGET, true,
                    recipe(ModPets.ZAPPIE_SPAWN_EGG, "", "iron_bars", "", "oak_planks", "iron_block", "oak_planks",
                            "oak_planks", "oak_planks", "oak_planks")),
            pet("item.chroma.sparky", ModPets.SPARKY_SPAWN_EGG, "sparky", Items.GOLD_INGOT, Items.GOLD_NUGGET, true,
                    recipe(ModPets.SPARKY_SPAWN_EGG, "oak_planks", "gold_ingot", "oak_planks", "gold_ingot", "redstone_block",
                            "gold_ingot", "oak_planks", "gold_ingot", "oak_planks")),
            pet("item.chroma.dylago", ModPets.DYLAGO, "dylago", Items.DIAMOND, Items.DIAMOND, true,
                    recipe(ModPets.DYLAGO, "iron_ingot", "", "blue_ice", "blue_ice", "diamond_block", "heavy_core", "blue_ice",
                            "", "blue_ice")),
            pet("item.chroma.huggy", ModPets.HUGGY, "huggy", Items.WOOL.blue(), Items.WOOL.blue(), true,
                    recipe(ModPets.HUGGY, "blue_wool", "mutton", "blue_wool", "blue_ice", "note_block", "blue_ice", "blue_ice",
                            "", "blue_ice")),
            pet("item.chroma.guardian", ModPets.GUARDIAN, "guardian", Items.PRISMARINE_SHARD, Items.PRISMARINE_SHARD, true,
                    recipe(ModPets.GUARDIAN, "", "beacon", "", "prismarine", "heavy_core", "prismarine", "dark_prismarine",
                            "prismarine", "dark_prismarine")),
            pet("item.chroma.charred_cube", ModPets.CHARRED_CUBE, "charred_cube", Items.MAGMA_CREAM, Items.MAGMA_CREAM, true,
                    null),
            pet("item.chroma.drillie", ModPets.DRILLIE, "drillie", Items.IRON_INGOT, Items.IRON_INGOT, true,
                    recipe(ModPets.DRILLIE, "observer", "redstone_block", "observer", "oak_planks", "iron_block", "oak_planks",
                            "", "iron_spear", "")),
            pet("item.chroma.spirit_fox", ModPets.SPIRIT_FOX, "spirit_fox", Items.ECHO_SHARD, null, true, null),
            pet("item.chroma.fractone", ModPets.FRACTONE, "fractone", Items.AMETHYST_SHARD, null, true,
                    recipe(ModPets.FRACTONE, "", "lapis_block", "", "lapis_block", "diamond_chestplate", "lapis_block",
                            "lapis_block", "shield", "lapis_block")),
            pet("item.chroma.bubbles", ModPets.BUBBLES, "bubbles", Items.SLIME_BALL, Items.SLIME_BALL, true,
                    recipe(ModPets.BUBBLES, "", "ender_eye", "", "diamond", "slime_block", "diamond", "", "", "")),
            pet("item.chroma.medoh", ModPets.MEDOH, "medoh", Items.BREEZE_ROD, Items.BREEZE_ROD, true,
                    recipe(ModPets.MEDOH, "grass_block", "sniffer_egg", "grass_block", "mud_bricks", "mud_bricks", "mud_bricks",
                            "iron_chain", "", "iron_chain")),
            pet("item.chroma.traubina", ModPets.TRAUBINA, "traubina", null, Items.HONEYCOMB, true,
                    recipe(ModPets.TRAUBINA, "honeycomb", "", "", "honeycomb", "honeycomb", "pointed_dripstone", "honeycomb",
                            "", "")),
            pet("item.chroma.phoenix", ModPets.PHOENIX, "phoenix", Items.FIRE_CHARGE, null, true, null),
            pet("entity.chroma.tri", ModPets.TRI_STAFF, "tri", null, null, true,
                    recipe(ModPets.TRI_STAFF, "", "experience_bottle", "nether_star", "gold_ingot", "breeze_rod",
                            "experience_bottle", "", "gold_ingot", "")),
            pet("item.chroma.hollow", ModPets.HOLLOW, "hollow", Items.GHAST_TEAR, Items.GHAST_TEAR, true,
                    recipe(ModPets.HOLLOW, "", "bone", "", "coal", "dried_ghast", "coal", "", "end_crystal", "")),
            pet("item.chroma.floaty", ModPets.FLOATY_SPAWN_EGG, "floaty", Items.LAPIS_LAZULI, Items.LAPIS_LAZULI, true,
                    recipe(ModPets.FLOATY_SPAWN_EGG, "string", "", "string", "string", "heart_of_the_sea", "string", "",
                            "oak_boat", "")),
            pet("item.chroma.reaper", ModPets.REAPER, "reaper", Items.SALMON, Items.SALMON, true,
                    recipe(ModPets.REAPER, "prismarine_shard", "redstone", "redstone", "prismarine_shard", "prismarine_shard",
                            "", "prismarine_shard", "redstone", "redstone")),
            pet("item.chroma.inkling", ModPets.INKLING, "inkling", Items.INK_SAC, Items.INK_SAC, true,
                    recipe(ModPets.INKLING, "", "", "sea_pickle", "ink_sac", "nautilus_shell", "", "glow_ink_sac",
                            "ink_sac", "")),
            pet("item.chroma.eagle_artillery", ModPets.EAGLE_ARTILLERY_SPAWN_EGG, "eagle_artillery", null, Items.QUARTZ, true,
                    recipe(ModPets.EAGLE_ARTILLERY_SPAWN_EGG, "", "heavy_core", "", "feather", "redstone_block", "feather",
                            "iron_block", "gold_block", "iron_block")),
            pet("item.chroma.spell_tower", ModPets.SPELL_TOWER, "spell_tower", null, Items.NETHER_WART, true,
                    recipe(ModPets.SPELL_TOWER, "crying_obsidian", "oak_planks", "crying_obsidian", "redstone_block",
                            "nether_star", "redstone_block", "crying_obsidian", "gold_block", "crying_obsidian")),
            pet("item.chroma.x_bow", ModPets.X_BOW, "x_bow", null, Items.ARROW, true,
                    recipe(ModPets.X_BOW, "stick", "string", "stick", "string", "crossbow", "string", "iron_block",
                            "iron_block", "iron_block")),
            pet("item.chroma.hot_candle", ModPets.HOT_CANDLE, "hot_candle", null, Items.HONEYCOMB, true,
                    recipe(ModPets.HOT_CANDLE, "gold_ingot", "white_candle", "gold_ingot", "gold_ingot", "enchanted_golden_apple",
                            "gold_ingot", "", "", "")));

    /**
     * Sections hold indices into PETS in display order; with 10, 5, 3 and 4 pets they take 2, 1, 1
     * and 1 grid rows. A pet can be hovered or clicked only through a section, since petAt walks
     * these grids.
     */
    private static final List<PetSection> SECTIONS = List.of(
            section("screen.chroma.handbook.pets.category.ground", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9),
            section("screen.chroma.handbook.pets.category.air", 10, 11, 12, 13, 14),
            section("screen.chroma.handbook.pets.category.water", 15, 16, 17),
            section("screen.chroma.handbook.pets.category.stationary", 18, 19, 20, 21));

    /**
     * Screen shown again when the book's back arrow is clicked.
     */
    private final Screen parent;
    /**
     * Top-left corner of the scaled book in screen pixels, recomputed by recalcLayout on init and
     * every frame.
     */
    private int drawLeft;
    private int drawTop;
    private float scale;

    /**
     * Index into PETS of the clicked pet, or -1 while none has been chosen, which shows the
     * introduction page.
     */
    private int selected = -1;
    /**
     * contentPage is 0 for the about page and 1 for food and recipe or obtain text; listScroll is
     * the list offset in book units, eased each frame toward the offset of section targetCategory.
     */
    private int contentPage;
    private float listScroll;
    private int targetCategory;

    /**
     * Hover state is refreshed at the start of each render and read by the drawing code of that
     * same frame.
     */
    private int hovered = -1;
    private boolean backHovered;
    private boolean contentBackHovered;
    private boolean contentForwardHovered;

    public PetsHandbookScreen(Screen parent) {
        super(Component.translatable("screen.chroma.handbook.category.pets"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Layout must be computed first because the Done button is placed 6 pixels below the
        // scaled book's bottom edge, centred at a width of 200.
        recalcLayout();
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
                .pos((this.width - 200) / 2, this.drawTop + Math.round(BOOK_H * this.scale) + 6)
                .width(200)
                .build());
    }

    private void recalcLayout() {
        // Scale never exceeds 1 and shrinks so the book fits with 20 pixels of side margin and 48
        // pixels of height for the button. Example: a 250×300 window gives min(230/293, 252/180) ≈
        // 0.785, so the book draws about 230 wide and drawLeft is (250 - 230) / 2 = 10.
        this.scale = Math.min(1f, Math.min((this.width - 20f) / BOOK_W, (this.height - 48f) / BOOK_H));
        this.drawLeft = (this.width - Math.round(BOOK_W * this.scale)) / 2;
        // Centres the book vertically above a 28-pixel band for the button, but never closer than
        // 2 pixels to the top.
        this.drawTop = Math.max(2, (this.height - Math.round(BOOK_H * this.scale) - 28) / 2);
    }

    @Override
    protected void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen, then draws the book under the same translate-then-scale transform
        // that render uses.
        graphics.fill(0, 0, this.width, this.height, COL_OVERLAY);

        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(this.drawLeft, this.drawTop);
        pose.scale(this.scale, this.scale);
        // Copies the 293×180 book region starting at (19, 1) from a 512×265 texture sheet.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BOOK, 0, 0, 19f, 1f, BOOK_W, BOOK_H, 512, 265);
        pose.popMatrix();
    }

    @Override
    protected void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Layout is recomputed before mouse coordinates are converted, so hit-tests and drawing
        // use the same scale and offset.
        recalcLayout();
        // Advances the eased scroll once per frame before hit-testing, so hover matches the offset
        // about to be drawn.
        updateSmoothListScroll();
        // Converts the mouse into book units by undoing the translate and scale; mouseClicked and
        // mouseScrolled do the same conversion.
        float lx = (mouseX - this.drawLeft) / this.scale;
        float ly = (mouseY - this.drawTop) / this.scale;
        this.hovered = petAt(lx, ly);
        this.backHovered = isArrowAt(lx, ly, PAD + 2);
        // Page arrows count as hovered only when they are drawn: back on page 1, forward on page
        // 0, and neither while no pet is selected.
        this.contentBackHovered = this.selected >= 0 && this.contentPage > 0 && isArrowAt(lx, ly, RIGHT_X + PAD);
        this.contentForwardHovered = this.selected >= 0 && this.contentPage == 0 && isArrowAt(lx, ly, RIGHT_X + 107);

        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(this.drawLeft, this.drawTop);
        pose.scale(this.scale, this.scale);

        drawPetList(graphics);
        if (this.selected < 0) {
            drawDefaultInfo(graphics);
        } else {
            drawPetInfo(graphics, PETS.get(this.selected));
            drawContentArrows(graphics);
        }

        // The book's back arrow sits at the bottom of the left page and is drawn last, above the
        // list.
        graphics.blit(RenderPipelines.GUI_TEXTURED, this.backHovered ? BACK_HOVER : BACK, PAD + 2, ARROW_Y, 0f, 0f, 23, 13, 23, 13);
        pose.popMatrix();
    }

    private void drawPetList(GuiGraphicsExtractor graphics) {
        Component title = Component.translatable("screen.chroma.handbook.pets.contents").copy().withStyle(ChatFormatting.UNDERLINE);
        graphics.text(this.font, title, (PAGE_W - this.font.width(title)) / 2, PAD + 6, COL_BASE, false);

        // Clips the list so rows scrolled above LIST_TOP or below LIST_BOTTOM are cut off; the
        // scrollbar is drawn after the clip is removed.
        graphics.enableScissor(8, LIST_TOP, 127, LIST_BOTTOM);
        // Sections stack from LIST_TOP shifted up by the rounded scroll; each takes a heading
        // line, 3 units, its grid rows and SECTION_GAP, the same step that petAt and
        // targetScrollForCategory use.
        int y = LIST_TOP - Math.round(this.listScroll);
        for (PetSection section : SECTIONS) {
            drawSectionHeading(graphics, section.heading(), y);
            int gridY = y + this.font.lineHeight + 3;
            drawSectionGrid(graphics, section, gridY);
            y = gridY + rowsFor(section) * GRID_STEP_Y + SECTION_GAP;
        }
        graphics.disableScissor();
        drawScrollbar(graphics);
    }

    private void drawSectionHeading(GuiGraphicsExtractor graphics, Component heading, int y) {
        graphics.text(this.font, heading, 14, y, COL_HOVER, false);
        // A faint rule runs from 5 units after the heading to x 130 at the text's mid-height, and
        // is skipped when the heading already reaches that far.
        int lineX = 14 + this.font.width(heading) + 5;
        int lineEnd = 130;
        if (lineX < lineEnd) {
            graphics.fill(lineX, y + 4, lineEnd, y + 5, COL_SECTION_LINE);
        }
    }

    private void drawSectionGrid(GuiGraphicsExtractor graphics, PetSection section, int gridY) {
        // Each row is centred on its own width, so a short last row sits in the middle. Example: a
        // full row of five is 5×16 + 4×6 = 104 wide and starts at (146 - 104) / 2 = 21; a row of
        // three is 60 wide and starts at 43.
        int count = section.petIndices().size();
        for (int slot = 0; slot < count; slot++) {
            int row = slot / LIST_COLUMNS;
            int col = slot % LIST_COLUMNS;
            int rowStart = row * LIST_COLUMNS;
            int rowCount = Math.min(LIST_COLUMNS, count - rowStart);
            int rowWidth = rowCount * ITEM_SIZE + Math.max(0, rowCount - 1) * ITEM_GAP;
            int x = (PAGE_W - rowWidth) / 2 + col * (ITEM_SIZE + ITEM_GAP);
            int y = gridY + row * GRID_STEP_Y;
            int petIndex = section.petIndices().get(slot);
            // The marker shows for both the selected and the hovered pet, using the highlighted
            // texture when hovered; it is 20 units square, drawn 2 units up and left of the
            // 16-unit icon.
            if (petIndex == this.selected || petIndex == this.hovered) {
                Identifier marker = petIndex == this.hovered ? SELECTED_HOVER : SELECTED;
                graphics.blit(RenderPipelines.GUI_TEXTURED, marker, x - 2, y - 2, 0f, 0f, 20, 20, 20, 20);
            }
            graphics.item(PETS.get(petIndex).icon(), x, y);
        }
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        // No scrollbar is drawn when nothing can scroll.
        int maxScroll = maxListScroll();
        if (maxScroll <= 0) {
            return;
        }
        int x = 128;
        int trackHeight = LIST_BOTTOM - LIST_TOP;
        // Thumb size is track² / (track + maxScroll), at least 18. With a 9-unit line height
        // maxScroll is 145, so the thumb is 109·109 / 254 = 46 units and travels 63 units as
        // listScroll goes from 0 to 145.
        int thumbHeight = Math.max(18, trackHeight * trackHeight / (trackHeight + maxScroll));
        int thumbY = LIST_TOP + Math.round((trackHeight - thumbHeight) * this.listScroll / maxScroll);
        graphics.fill(x, LIST_TOP, x + 1, LIST_BOTTOM, COL_SCROLL_TRACK);
        graphics.fill(x, thumbY, x + 1, thumbY + thumbHeight, COL_SCROLL_THUMB);
    }

    private void drawDefaultInfo(GuiGraphicsExtractor graphics) {
        // Introduction page shown on the right while no pet is selected.
        int midX = RIGHT_X + PAGE_W / 2;
        Component title = Component.translatable("screen.chroma.handbook.pets.default.title").copy().withStyle(ChatFormatting.UNDERLINE);
        graphics.text(this.font, title, midX - this.font.width(title) / 2, PAD + 10, COL_BASE, false);

        // Shows the icons of PETS entries 0, 9 and 13, 26 units apart around the page centre;
        // these indices depend on the order of PETS.
        graphics.item(PETS.get(0).icon(), midX - 34, PAD + 34);
        graphics.item(PETS.get(9).icon(), midX - 8, PAD + 34);
        graphics.item(PETS.get(13).icon(), midX + 18, PAD + 34);
        drawWrapped(graphics, Component.translatable("screen.chroma.handbook.pets.default.body"), RIGHT_X + PAD, PAD + 64, PAGE_W - PAD * 2, COL_BASE);
    }

    private void drawPetInfo(GuiGraphicsExtractor graphics, PetEntry pet) {
        // innerW is the right page less padding on both sides, 118 units; the title is shrunk to
        // the 96 units left beside the icon.
        int x = RIGHT_X + PAD;
        int y = PAD + 2;
        int innerW = PAGE_W - PAD * 2;
        graphics.item(pet.icon(), x, y);
        drawScaledText(graphics, pet.title(), x + ITEM_SIZE + 6, y + 4, innerW - ITEM_SIZE - 6, COL_BASE);
        y += 25;

        // Page 0 holds the description and special ability; page 1 holds food and either a recipe
        // or obtain text.
        if (this.contentPage == 0) {
            graphics.text(this.font, Component.translatable("screen.chroma.handbook.pets.about"), x, y, COL_HOVER, false);
            // body text stops above the special ability block
            drawWrappedUntil(graphics, Component.translatable(key(pet, "body")), x, y + this.font.lineHeight + 2, innerW, COL_BASE, 106);
            // The ability block sits at the fixed height ARROW_Y - 37 = 116 rather than following
            // the body text, and its translated line is drawn unwrapped at 132.
            if (pet.specialAbility()) {
                y = ARROW_Y - 37;
                graphics.item(new ItemStack(Items.AMETHYST_SHARD), x, y - 3);
                graphics.text(this.font, Component.translatable("screen.chroma.handbook.pets.special_ability"), x + ITEM_SIZE + 4, y + 1, COL_SPECIAL, false);
                graphics.text(this.font, Component.translatable(key(pet, "special")), x, y + 16, COL_BASE, false);
            }
        } else {
            drawObtainPage(graphics, pet, x, y, innerW);
        }
    }

    private void drawObtainPage(GuiGraphicsExtractor graphics, PetEntry pet, int x, int y, int innerW) {
        // The food heading appears only when at least one food stack is non-empty; each food line
        // takes 19 units and the block adds 2 more before the recipe.
        if (!pet.tamingFood().isEmpty() || !pet.healingFood().isEmpty()) {
            graphics.text(this.font, Component.translatable("screen.chroma.handbook.pets.food"), x, y, COL_HOVER, false);
            y += this.font.lineHeight + 3;
            if (!pet.tamingFood().isEmpty()) {
                drawItemLine(graphics, Component.translatable("screen.chroma.handbook.pets.food.taming"), pet.tamingFood(), x, y, innerW);
                y += 19;
            }
            if (!pet.healingFood().isEmpty()) {
                drawItemLine(graphics, Component.translatable("screen.chroma.handbook.pets.food.healing"), pet.healingFood(), x, y, innerW);
                y += 19;
            }
            y += 2;
        }
        // Pets without a recipe show wrapped text from their <key>.obtain translation instead of a
        // grid.
        if (pet.recipe() != null) {
            graphics.text(this.font, Component.translatable("screen.chroma.handbook.pets.crafting"), x, y, COL_HOVER, false);
            drawCraftingRecipe(graphics, pet.recipe(), x + 2, y + this.font.lineHeight + 2);
        } else {
            graphics.text(this.font, Component.translatable("screen.chroma.handbook.pets.obtain"), x, y, COL_HOVER, false);
            drawWrapped(graphics, Component.translatable(key(pet, "obtain")), x, y + this.font.lineHeight + 2, innerW, COL_BASE);
        }
    }

    private void drawItemLine(GuiGraphicsExtractor graphics, Component label, ItemStack item, int x, int y, int innerW) {
        // The label drops 4 units to sit level with the icon's middle; the item name is shrunk to
        // fit between the icon and the page's right padding.
        graphics.text(this.font, label, x, y + 4, COL_BASE, false);
        int itemX = x + this.font.width(label) + 4;
        graphics.item(item, itemX, y);
        int nameX = itemX + ITEM_SIZE + 3;
        drawScaledText(graphics, item.getHoverName(), nameX, y + 4, x + innerW - nameX, COL_BASE);
    }

    private void drawCraftingRecipe(GuiGraphicsExtractor graphics, CraftingRecipe recipe, int x, int y) {
        // Ingredients are read row by row at index row * 3 + col, so a recipe needs at least nine
        // entries; empty stacks leave the cell blank.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int slotX = x + col * RECIPE_SLOT;
                int slotY = y + row * RECIPE_SLOT;
                graphics.fill(slotX, slotY, slotX + RECIPE_SLOT, slotY + RECIPE_SLOT, COL_SLOT_BG);
                drawBorder(graphics, slotX, slotY, RECIPE_SLOT, RECIPE_SLOT, COL_SLOT_BORDER);
                ItemStack ingredient = recipe.ingredients().get(row * 3 + col);
                if (!ingredient.isEmpty()) {
                    drawScaledItem(graphics, ingredient, slotX + 1, slotY + 1, 0.75f);
                }
            }
        }
        // The arrow sits 7 units right of the 42-unit grid, and the output cell follows 13 units
        // later, level with the middle row.
        int arrowX = x + RECIPE_SLOT * 3 + 7;
        graphics.text(this.font, Component.literal("→"), arrowX, y + RECIPE_SLOT + 2, COL_HOVER, false);
        int outputX = arrowX + 13;
        int outputY = y + RECIPE_SLOT;
        graphics.fill(outputX, outputY, outputX + RECIPE_SLOT, outputY + RECIPE_SLOT, COL_SLOT_BG);
        drawBorder(graphics, outputX, outputY, RECIPE_SLOT, RECIPE_SLOT, COL_SLOT_BORDER);
        drawScaledItem(graphics, recipe.output(), outputX + 1, outputY + 1, 0.75f);
    }

    private void drawContentArrows(GuiGraphicsExtractor graphics) {
        // One page arrow is drawn for the two content pages, back on page 1 and forward on page 0,
        // at the same x positions that render and mouseClicked test.
        if (this.contentPage > 0) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, this.contentBackHovered ? BACK_HOVER : BACK, RIGHT_X + PAD, ARROW_Y, 0f, 0f, 23, 13, 23, 13);
        }
        if (this.contentPage == 0) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, this.contentForwardHovered ? FORWARD_HOVER : FORWARD, RIGHT_X + 107, ARROW_Y, 0f, 0f, 23, 13, 23, 13);
        }
        // The counter shows contentPage + 1 out of a fixed two pages, centred on the right page.
        Component page = Component.literal((this.contentPage + 1) + "/2");
        graphics.text(this.font, page, RIGHT_X + (PAGE_W - this.font.width(page)) / 2, ARROW_Y + 3, COL_HOVER, false);
    }

    private int drawSection(GuiGraphicsExtractor graphics, Component heading, Component body, int x, int y, int width, int headingColor) {
        graphics.text(this.font, heading, x, y, headingColor, false);
        return drawWrapped(graphics, body, x, y + this.font.lineHeight + 2, width, COL_BASE) + 2;
    }

    private int drawWrapped(GuiGraphicsExtractor graphics, Component text, int x, int y, int width, int color) {
        // The default limit ARROW_Y - lineHeight keeps wrapped text above the arrow row.
        return drawWrappedUntil(graphics, text, x, y, width, color, ARROW_Y - this.font.lineHeight);
    }

    /**
     * Splits the text to the width and draws lines until one would start below maxY; a line
     * starting exactly at maxY still draws. Returns the y just after the last drawn line. Example:
     * with a 9-unit line height, about-page body text starts at 52 and limit 106 allows lines at
     * 52, 61, ... 106, seven in all.
     */
    private int drawWrappedUntil(GuiGraphicsExtractor graphics, Component text, int x, int y, int width, int color, int maxY) {
        for (FormattedCharSequence line : this.font.split(text.copy().setStyle(WRAP_STYLE), width)) {
            if (y > maxY) {
                break;
            }
            graphics.text(this.font, line, x, y, color, false);
            y += this.font.lineHeight;
        }
        return y;
    }

    /**
     * Scales around the given corner, so the stack's top-left stays at (x, y) while its size is
     * multiplied by itemScale.
     */
    private void drawScaledItem(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, float itemScale) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(itemScale, itemScale);
        graphics.item(stack, 0, 0);
        pose.popMatrix();
    }

    private void drawScaledText(GuiGraphicsExtractor graphics, Component text, int x, int y, int maxWidth, int color) {
        // Only ever shrinks: the scale is maxWidth over the text width, capped at 1, with the
        // width floored at 1 so empty text avoids dividing by zero. Example: 150-unit text given
        // 96 units draws at 0.64.
        float textScale = Math.min(1f, (float) maxWidth / Math.max(1, this.font.width(text)));
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(textScale, textScale);
        graphics.text(this.font, text, 0, 0, color, false);
        pose.popMatrix();
    }

    /**
     * Draws four one-unit edges inside the given rectangle.
     */
    private void drawBorder(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y + 1, x + 1, y + height, color);
        graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Mirrors the geometry of drawPetList and drawSectionGrid, so a change to row centring,
     * spacing or section steps must be made in all three places. Takes book units and returns the
     * PETS index under the point or -1; the 14 to 132 horizontal bounds and the overlap test
     * against the list area keep clipped icons from matching. Icon edges are inclusive.
     */
    private int petAt(float mouseX, float mouseY) {
        if (mouseX < 14 || mouseX > 132 || mouseY < LIST_TOP || mouseY > LIST_BOTTOM) {
            return -1;
        }

        int y = LIST_TOP - Math.round(this.listScroll);
        for (PetSection section : SECTIONS) {
            int gridY = y + this.font.lineHeight + 3;
            int count = section.petIndices().size();
            for (int slot = 0; slot < count; slot++) {
                int row = slot / LIST_COLUMNS;
                int col = slot % LIST_COLUMNS;
                int rowStart = row * LIST_COLUMNS;
                int rowCount = Math.min(LIST_COLUMNS, count - rowStart);
                int rowWidth = rowCount * ITEM_SIZE + Math.max(0, rowCount - 1) * ITEM_GAP;
                int iconX = (PAGE_W - rowWidth) / 2 + col * (ITEM_SIZE + ITEM_GAP);
                int iconY = gridY + row * GRID_STEP_Y;
                if (iconY + ITEM_SIZE > LIST_TOP && iconY < LIST_BOTTOM && mouseX >= iconX && mouseX <= iconX + ITEM_SIZE && mouseY >= iconY && mouseY <= iconY + ITEM_SIZE) {
                    return section.petIndices().get(slot);
                }
            }
            y = gridY + rowsFor(section) * GRID_STEP_Y + SECTION_GAP;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Only the left button (0) is handled here; other buttons and clicks on empty space go to
        // the superclass.
        if (click.button() == 0 && this.minecraft != null) {
            float mx = (float) click.x();
            float my = (float) click.y();
            float lx = (mx - this.drawLeft) / this.scale;
            float ly = (my - this.drawTop) / this.scale;
            // Order matters: the book back arrow is checked before page arrows and pet slots.
            if (isArrowAt(lx, ly, PAD + 2)) {
                // Switches directly to the parent screen.
                this.minecraft.gui.setScreen(this.parent);
                return true;
            }
            if (this.selected >= 0 && this.contentPage > 0 && isArrowAt(lx, ly, RIGHT_X + PAD)) {
                this.contentPage = 0;
                return true;
            }
            // The forward arrow exists only on page 0 and the back arrow only on page 1, so at
            // most one of these two branches can match a click.
            if (this.selected >= 0 && this.contentPage == 0 && isArrowAt(lx, ly, RIGHT_X + 107)) {
                this.contentPage = 1;
                return true;
            }
            int index = petAt(lx, ly);
            if (index >= 0) {
                // Choosing a pet, even the one already selected, returns to its first content
                // page.
                this.selected = index;
                this.contentPage = 0;
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        float lx = ((float) mouseX - this.drawLeft) / this.scale;
        float ly = ((float) mouseY - this.drawTop) / this.scale;
        // Wheel input over the list moves between whole sections, downward (negative) to the next
        // and upward to the previous, clamped to the first and last. It reports handled only when
        // the target changed, so at either end it returns false without passing the event to the
        // superclass.
        if (lx >= 14 && lx <= 132 && ly >= LIST_TOP && ly <= LIST_BOTTOM) {
            int old = this.targetCategory;
            if (verticalAmount < 0) {
                this.targetCategory = Math.min(SECTIONS.size() - 1, this.targetCategory + 1);
            }
            else if (verticalAmount > 0) {
                this.targetCategory = Math.max(0, this.targetCategory - 1);
            }
            return this.targetCategory != old;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private void updateSmoothListScroll() {
        // Moves 22% of the remaining distance per rendered frame and snaps once within 0.15 units,
        // so the easing speed depends on frame rate. Example: heading from 0 toward 63, the first
        // frames reach about 13.9, then 24.7.
        float target = targetScrollForCategory(this.targetCategory);
        float diff = target - this.listScroll;
        if (Math.abs(diff) < 0.15f) {
            this.listScroll = target;
            return;
        }
        this.listScroll += diff * 0.22f;
    }

    /**
     * Offset that brings the given section's heading to LIST_TOP, the summed heights of all
     * earlier sections. With a 9-unit line height the ground section is 9 + 3 + 2×22 + 7 = 63 and
     * air and water are 41 each, giving targets 0, 63, 104 and 145.
     */
    private int targetScrollForCategory(int categoryIndex) {
        int offset = 0;
        for (int i = 0; i < categoryIndex && i < SECTIONS.size(); i++) {
            offset += this.font.lineHeight + 3 + rowsFor(SECTIONS.get(i)) * GRID_STEP_Y + SECTION_GAP;
        }
        return offset;
    }

    /**
     * The same sum over all but the last section, which equals the last section's target, so the
     * list can scroll until the last heading reaches the top.
     */
    private int maxListScroll() {
        int offset = 0;
        for (int i = 0; i < SECTIONS.size() - 1; i++) {
            offset += this.font.lineHeight + 3 + rowsFor(SECTIONS.get(i)) * GRID_STEP_Y + SECTION_GAP;
        }
        return offset;
    }

    /**
     * Ceiling division: 10 pets give 2 rows, 3 pets give 1.
     */
    private static int rowsFor(PetSection section) {
        return (section.petIndices().size() + LIST_COLUMNS - 1) / LIST_COLUMNS;
    }

    /**
     * Builds per-pet translation keys such as screen.chroma.handbook.pets.zappie.body; drawing
     * uses the suffixes body, special and obtain.
     */
    private static String key(PetEntry pet, String suffix) {
        return "screen.chroma.handbook.pets." + pet.key() + "." + suffix;
    }

    private static PetEntry pet(String titleKey, Item icon, String key, @Nullable Item tamingFood, @Nullable Item healingFood, boolean specialAbility, @Nullable CraftingRecipe recipe) {
        return new PetEntry(Component.translatable(titleKey), new ItemStack(icon), key, stackOrEmpty(tamingFood), stackOrEmpty(healingFood), specialAbility, recipe);
    }

    /**
     * Indices arrive boxed so List.of yields a List<Integer>; List.of gives an unmodifiable list
     * and rejects null elements.
     */
    private static PetSection section(String headingKey, Integer... indices) {
        return new PetSection(Component.translatable(headingKey), List.of(indices));
    }

    private static ItemStack stackOrEmpty(@Nullable Item item) {
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private static CraftingRecipe recipe(Item output, String... ingredientIds) {
        return new CraftingRecipe(new ItemStack(output), Arrays.stream(ingredientIds).map(PetsHandbookScreen::vanillaStack).toList());
    }

    /**
     * An empty id gives an empty cell; ids without a namespace are looked up under minecraft, so
     * other namespaces must be written as namespace:path.
     */
    private static ItemStack vanillaStack(String path) {
        if (path.isEmpty()) {
            return ItemStack.EMPTY;
        }
        Identifier id = path.contains(":") ? Identifier.parse(path) : Identifier.fromNamespaceAndPath("minecraft", path);
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // A null registry result also becomes an empty stack, leaving the cell blank.
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * Hit box for a 23×13 arrow on the ARROW_Y row, with inclusive edges.
     */
    private static boolean isArrowAt(float mouseX, float mouseY, int arrowX) {
        return mouseX >= arrowX && mouseX <= arrowX + 23 && mouseY >= ARROW_Y && mouseY <= ARROW_Y + 13;
    }

    private static Identifier texture(String file) {
        return Identifier.fromNamespaceAndPath("chroma", "textures/gui/handbook/" + file);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Heading shown above a grid of PETS indices.
     */
    private record PetSection(Component heading, List<Integer> petIndices) {}

    /**
     * Output stack plus nine ingredient stacks read row by row.
     */
    private record CraftingRecipe(ItemStack output, List<ItemStack> ingredients) {}

    private record PetEntry(Component title, ItemStack icon, String key, ItemStack tamingFood, ItemStack healingFood,
                            boolean specialAbility, @Nullable CraftingRecipe recipe) {
        @Nullable
        public CraftingRecipe recipe() {
            return this.recipe;
        }
    }
}
