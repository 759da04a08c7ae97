/*
 * Runs a loadout editor that shows two consecutive ability pages as cards, with a row of page
 * chips for jumping between pages. A left click picks up the ability in a filled slot. A second
 * click or a mouse release on another slot sends a SwapAbilitySlotsPacket to the server; the
 * screen never edits slot data itself and redraws from ClientSkillState.data() every frame. Card
 * and slot geometry is recomputed on demand by pageLayout and slotView, so drawing and hit-testing
 * always agree. The page chips' hit boxes are rebuilt during each render and read by mouseClicked.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.SwapAbilitySlotsPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** Screen for arranging the player's ability slots across pages. */
public final class AbilityLoadoutScreen extends Screen {
    /**
     * Upper bound on page indices: pages at or above it are skipped, and the first visible page
     * stops at MAX_PAGES - 2 so both cards stay below it.
     */
    private static final int MAX_PAGES = 32;
    private final Screen previousScreen;
    private final SkillTreeRenderer backgroundRenderer = new SkillTreeRenderer();
    private final SkillTooltipRenderer tooltipRenderer = new SkillTooltipRenderer();
    /**
     * Page index of the first card; the second card always shows pageStart + 1.
     */
    private int pageStart;
    /**
     * Global slot index the held ability came from, or -1; draggedDefinition being non-null is the
     * test the handlers use for "holding an ability".
     */
    private int draggedFrom = -1;
    private SkillDefinition draggedDefinition;
    private Button previousPageButton;
    private Button nextPageButton;
    private Button trajectoryButton;
    /**
     * Empty until the first render, so chip clicks only register after a frame has been drawn.
     */
    private final List<PageChip> pageChips = new ArrayList<>();
    /**
     * Timestamp in milliseconds of the last edge-triggered page turn; starting at 0 lets the first
     * edge drag turn a page at once.
     */
    private long lastEdgePageChange;

    public AbilityLoadoutScreen(Screen previousScreen) {
        super(Component.translatable("screen.astral_skill_tree.loadout_title"));
        this.previousScreen = previousScreen;
        // Puts the currently configured page on the second card, e.g. configured page 3 gives
        // pageStart 2; page 0 gives 0 and shows it first. Any upper clamp happens later in
        // updateNavigation.
        this.pageStart = Math.max(0, ClientAbilitySlots.page() - 1);
    }

    @Override
    protected void init() {
        int controlY = this.height - 36;
        previousPageButton = addRenderableWidget(new AstralButton(this.width / 2 - 272, controlY, 118, 24,
                Component.translatable("screen.astral_skill_tree.previous_pages"), b -> changePageStart(-1),
                AstralButton.Tone.GHOST));
        nextPageButton = addRenderableWidget(new AstralButton(this.width / 2 - 146, controlY, 118, 24,
                Component.translatable("screen.astral_skill_tree.next_pages"), b -> changePageStart(1),
                AstralButton.Tone.GHOST));
        addRenderableWidget(new AstralButton(this.width / 2 + 18, controlY, 122, 24,
                Component.translatable("screen.astral_skill_tree.configure_keys"),
                b -> this.minecraft.setScreen(new KeyBindsScreen(this, this.minecraft.options)),
                AstralButton.Tone.SECONDARY));
        addRenderableWidget(new AstralButton(this.width / 2 + 148, controlY, 118, 24, Component.translatable("gui.done"),
                b -> onClose(), AstralButton.Tone.PRIMARY));
        // Created with an empty label; updateTrajectoryButton fills in the text and tooltip.
        trajectoryButton = addRenderableWidget(new AstralButton(this.width / 2 - 84, 58, 168, 19, Component.empty(),
                b -> toggleTrajectory(), AstralButton.Tone.GHOST));
        // Both updates return early while their buttons are null, so they must run after the
        // widgets above are created.
        updateTrajectoryButton();
        updateNavigation();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long now = System.currentTimeMillis();
        backgroundRenderer.renderBackground(graphics, this.width, this.height, now);
        graphics.fillGradient(0, 0, this.width, 68, 0xF20B1020, 0xC90E1730);
        graphics.drawCenteredString(this.font, Component.literal("✦ ").append(this.title).append(" ✦"), this.width / 2, 18,
                0xFFFFD36A);
        Component hint = draggedDefinition == null
                ? Component.translatable("screen.astral_skill_tree.loadout_instructions")
                : Component.translatable("screen.astral_skill_tree.loadout_move_selected", Component.translatable(draggedDefinition.nameKey()));
        graphics.drawCenteredString(this.font, hint, this.width / 2, 39,
                draggedDefinition == null ? 0xFFB9C5E3 : 0xFFFFD36A);

        PlayerSkillData data = ClientSkillState.data();
        renderPageChips(graphics, data);
        SlotView hovered = null;
        // If slot boxes ever overlapped, the last match would become the tooltip target.
        for (int visible = 0; visible < 2; visible++) {
            int page = pageStart + visible;
            if (page >= MAX_PAGES) {
                continue;
            }
            renderPage(graphics, data, visible, page, mouseX, mouseY);
            for (int slot = 0; slot < ClientAbilitySlots.PAGE_SIZE; slot++) {
                SlotView view = slotView(data, visible, page, slot);
                if (view.contains(mouseX, mouseY)) {
                    hovered = view;
                }
            }
        }
        // Runs every frame so the paging buttons and pageStart follow page-count changes as synced
        // data arrives.
        updateNavigation();
        super.render(graphics, mouseX, mouseY, partialTick);
        // The held icon and the tooltip are drawn after super.render so they appear above the
        // buttons; no tooltip is shown while an ability is held.
        if (draggedDefinition != null) {
            AstralUi.roundedBorder(graphics, mouseX - 27, mouseY - 27, 54, 54, 9,
                    draggedDefinition.branch().color(), 0xF20A0F1D);
            SkillNodeWidget.renderIcon(graphics, draggedDefinition, mouseX - 22, mouseY - 22, 44);
            graphics.drawCenteredString(this.font,
                    Component.translatable(draggedDefinition.nameKey()), mouseX, mouseY + 31, 0xFFFFFFFF);
        } else if (hovered != null && hovered.definition() != null) {
            tooltipRenderer.render(graphics, hovered.definition(), data, mouseX, mouseY, 250);
        }
    }

    private void renderPage(GuiGraphics graphics, PlayerSkillData data, int visibleIndex, int page, int mouseX,
            int mouseY) {
        PageLayout layout = pageLayout(visibleIndex);
        boolean configured = ClientAbilitySlots.page() == page;
        int accent = configured ? 0xFFFFC85A : 0xFF53658D;
        AstralUi.roundedBorder(graphics, layout.x(), layout.y(), layout.width(), layout.height(), 11, accent, 0xE9111728);
        graphics.drawCenteredString(this.font,
                Component.translatable("screen.astral_skill_tree.ability_page_title", page + 1), layout.x() + layout.width() / 2,
                layout.y() + 13, configured ? 0xFFFFD36A : 0xFFD8DFF3);
        graphics.drawCenteredString(this.font,
                Component.translatable("screen.astral_skill_tree.page_keys_hint"), layout.x() + layout.width() / 2,
                layout.y() + 29, 0xFF8FA0C5);

        for (int slot = 0; slot < ClientAbilitySlots.PAGE_SIZE; slot++) {
            SlotView view = slotView(data, visibleIndex, page, slot);
            SkillDefinition ability = view.definition();
            // Highlights whichever slot is under the cursor while an ability is held, including
            // the slot it came from.
            boolean valid = draggedDefinition != null && view.contains(mouseX, mouseY);
            int border = valid ? 0xFFFFFFFF : ability == null ? 0xFF35415C : ability.branch().color();
            AstralUi.roundedBorder(graphics, view.x(), view.y(), view.size(), view.size(), 8, border,
                    valid ? 0xE3273150 : 0xED090E1B);
            if (ability != null) {
                SkillNodeWidget.renderIcon(graphics, ability, view.x() + 6, view.y() + 6, view.size() - 12);
                // The mana badge is only drawn for a positive cost, anchored to the slot's
                // bottom-right corner.
                int cost = SkillManager.manaCost(ability);
                if (cost > 0) {
                    Component costText = Component.translatable("screen.astral_skill_tree.slot_mana", cost);
                    int backgroundWidth = this.font.width(costText) + 5;
                    graphics.fill(view.x() + view.size() - backgroundWidth - 2, view.y() + view.size() - 13,
                            view.x() + view.size() - 2, view.y() + view.size() - 2, 0xC6071020);
                    graphics.drawString(this.font, costText,
                            view.x() + view.size() - backgroundWidth, view.y() + view.size() - 12, 0xFF70DFFF, true);
                }
            } else {
                graphics.drawCenteredString(this.font, Component.literal("+").withColor(0x52607D), view.x() + view.size() / 2,
                        view.y() + 20, 0xFF52607D);
            }
            // The key label uses the mapping for the slot's position within the page, so every
            // page shows the same keys.
            Component key = ModKeyMappings.ABILITY_SLOTS[slot].getTranslatedKeyMessage();
            int keyWidth = this.font.width(key) + 7;
            AstralUi.fillRounded(graphics, view.x() + 3, view.y() + 3, keyWidth, 13, 4, 0xD9000000);
            graphics.drawString(this.font, key, view.x() + 6, view.y() + 5, 0xFFFFFFFF, true);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Order matters: right click cancels a held ability, then left click checks chips, then a
        // drop, then a pick-up. Any click not consumed reaches the widgets.
        if (event.button() == 1 && draggedDefinition != null) {
            clearSelection();
            return true;
        }
        if (event.button() == 0) {
            PlayerSkillData data = ClientSkillState.data();
            for (PageChip chip : pageChips) {
                if (chip.contains(event.x(), event.y())) {
                    showPage(chip.page());
                    return true;
                }
            }
            if (draggedDefinition != null) {
                // findSlot also returns empty slots, so an ability can be dropped into a free
                // slot.
                SlotView target = findSlot(data, event.x(), event.y());
                if (target != null) {
                    // Clicking the origin slot puts the ability back down without sending
                    // anything.
                    if (target.globalSlot() == draggedFrom) {
                        clearSelection();
                    } else {
                        moveTo(target);
                    }
                    return true;
                }
            }
            for (int visible = 0; visible < 2; visible++) {
                int page = pageStart + visible;
                if (page >= MAX_PAGES) {
                    continue;
                }
                for (int slot = 0; slot < ClientAbilitySlots.PAGE_SIZE; slot++) {
                    SlotView view = slotView(data, visible, page, slot);
                    // Only filled slots can be picked up; clicking an empty slot falls through to
                    // the base handler.
                    if (view.contains(event.x(), event.y()) && view.definition() != null) {
                        draggedFrom = view.globalSlot();
                        draggedDefinition = view.definition();
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // While holding an ability, dragging within 28 px of either side edge turns one page, at
        // most once per 320 ms. For example, a drag held at x = 10 with steady events turns at 0,
        // 320, 640 and 960 ms until pageStart reaches 0.
        if (draggedDefinition != null) {
            long now = System.currentTimeMillis();
            if (now - lastEdgePageChange >= 320L) {
                if (event.x() <= 28.0) {
                    changePageStart(-1);
                    lastEdgePageChange = now;
                } else if (event.x() >= this.width - 28) {
                    changePageStart(1);
                    lastEdgePageChange = now;
                }
            }
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Dropping on release supports press-drag-release. Releasing over the origin slot or
        // outside every slot keeps the ability held, so click-then-click moving still works.
        if (event.button() == 0 && draggedDefinition != null) {
            PlayerSkillData data = ClientSkillState.data();
            SlotView target = findSlot(data, event.x(), event.y());
            if (target != null && target.globalSlot() != draggedFrom) {
                moveTo(target);
            }
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0.0) {
            // Scrolling up (positive) moves back one page, scrolling down moves forward.
            changePageStart(scrollY > 0.0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape only cancels a held ability; otherwise it reaches the base Screen handling.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && draggedDefinition != null) {
            clearSelection();
            return true;
        }
        if (event.key() == GLFW.GLFW_KEY_LEFT) {
            changePageStart(-1);
            return true;
        }
        if (event.key() == GLFW.GLFW_KEY_RIGHT) {
            changePageStart(1);
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Returns the first slot on either visible card whose box contains the point, or null; pages
     * at or past MAX_PAGES are ignored as in render.
     */
    private SlotView findSlot(PlayerSkillData data, double mouseX, double mouseY) {
        for (int visible = 0; visible < 2; visible++) {
            int page = pageStart + visible;
            if (page >= MAX_PAGES) {
                continue;
            }
            for (int slot = 0; slot < ClientAbilitySlots.PAGE_SIZE; slot++) {
                SlotView view = slotView(data, visible, page, slot);
                if (view.contains(mouseX, mouseY)) {
                    return view;
                }
            }
        }
        return null;
    }

    private SlotView slotView(PlayerSkillData data, int visibleIndex, int page, int slot) {
        PageLayout layout = pageLayout(visibleIndex);
        int gap = 8;
        // Sizes a row of four slots with 8 px gaps, capped at 62 px. A 410 px card gives min(62,
        // (410 - 30 - 24) / 4 = 89) = 62, a total width of 272 and a left inset of 69. A 300 px
        // card gives 61.
        int size = Math.min(62, (layout.width() - 30 - gap * 3) / 4);
        int totalWidth = size * 4 + gap * 3;
        int x = layout.x() + (layout.width() - totalWidth) / 2 + slot * (size + gap);
        int y = layout.y() + 49;
        // Flattens page and in-page slot into the index the player data and the swap packet use,
        // e.g. page 2, slot 1 becomes 2 * PAGE_SIZE + 1.
        int globalSlot = page * ClientAbilitySlots.PAGE_SIZE + slot;
        SkillDefinition ability = SkillRegistry.get(data.abilityAt(globalSlot));
        return new SlotView(globalSlot, x, y, size, ability);
    }

    private PageLayout pageLayout(int visibleIndex) {
        // Below 720 px the two cards are stacked, at y 106 and 252, up to 520 px wide. Otherwise
        // they sit side by side. For example, a 900 px wide screen gives cards 404 px wide at x 35
        // and 461, and a height of 500 gives y = max(110, 250 - 66 - 18) = 166.
        boolean compact = this.width < 720;
        int cardHeight = 132;
        if (compact) {
            int width = Math.min(520, this.width - 28);
            int x = (this.width - width) / 2;
            int y = 106 + visibleIndex * (cardHeight + 14);
            return new PageLayout(x, y, width, cardHeight);
        }

        int gap = 22;
        int width = Math.min(410, (this.width - 70 - gap) / 2);
        int totalWidth = width * 2 + gap;
        int x = (this.width - totalWidth) / 2 + visibleIndex * (width + gap);
        int y = Math.max(110, this.height / 2 - cardHeight / 2 - 18);
        return new PageLayout(x, y, width, cardHeight);
    }

    private void changePageStart(int delta) {
        // The last allowed first page is one below the page count, capped at MAX_PAGES - 2. A
        // count of 5 allows starts 0 to 4; a count of 40 allows 0 to 30.
        int maxStart = Math.min(MAX_PAGES - 2, Math.max(0, ClientAbilitySlots.pageCount(ClientSkillState.data()) - 1));
        pageStart = Mth.clamp(pageStart + delta, 0, maxStart);
        updateNavigation();
    }

    /**
     * Makes the chosen chip's page the first card, clamped with the same bound as changePageStart.
     */
    private void showPage(int page) {
        int maxStart = Math.min(MAX_PAGES - 2, Math.max(0, ClientAbilitySlots.pageCount(ClientSkillState.data()) - 1));
        pageStart = Mth.clamp(page, 0, maxStart);
        updateNavigation();
    }

    private void moveTo(SlotView target) {
        // Sends the source and target global slots to the server and clears the selection right
        // away; the slots redraw once the client data changes.
        NetworkHandler.CHANNEL.send(new SwapAbilitySlotsPacket(draggedFrom, target.globalSlot()),
                PacketDistributor.SERVER.noArg());
        clearSelection();
    }

    private void clearSelection() {
        draggedFrom = -1;
        draggedDefinition = null;
    }

    private void renderPageChips(GuiGraphics graphics, PlayerSkillData data) {
        pageChips.clear();
        int pages = ClientAbilitySlots.pageCount(data);
        // Shows as many chips as fit at 26 px each, with at least one, but never more than there
        // are pages; a page count of 0 draws none.
        int maxVisible = Math.min(pages, Math.max(1, (this.width - 70) / 26));
        // Centres the chip window on pageStart without running past either end. For example, width
        // 400 fits 12 chips; with 20 pages and pageStart 10, first = clamp(4, 0, 8) = 4, so chips
        // 5 to 16 are shown.
        int first = Mth.clamp(pageStart - maxVisible / 2, 0, Math.max(0, pages - maxVisible));
        int chipWidth = 22;
        int gap = 4;
        int totalWidth = maxVisible * chipWidth + Math.max(0, maxVisible - 1) * gap;
        int x = (this.width - totalWidth) / 2;
        int y = 82;
        for (int index = 0; index < maxVisible; index++) {
            int page = first + index;
            boolean configured = ClientAbilitySlots.page() == page;
            boolean visible = page == pageStart || page == pageStart + 1;
            // The configured page is drawn gold, the two pages on screen in the accent style, and
            // other pages dimmed.
            int border = configured ? 0xFFFFD36A : visible ? 0xFF947DFF : 0xFF3A4765;
            int fill = configured ? 0xFF6D501C : visible ? 0xFF32766D : 0xD9111728;
            AstralUi.roundedBorder(graphics, x, y, chipWidth, 16, 5, border, fill);
            graphics.drawCenteredString(this.font, Integer.toString(page + 1), x + chipWidth / 2, y + 4,
                    configured ? 0xFFFFFFFF : 0xFFCCD5EF);
            pageChips.add(new PageChip(page, x, y, chipWidth, 16));
            x += chipWidth + gap;
        }
    }

    private void updateNavigation() {
        // Guards calls made before init has created the buttons.
        if (previousPageButton == null || nextPageButton == null) {
            return;
        }
        int maxStart = Math.min(MAX_PAGES - 2, Math.max(0, ClientAbilitySlots.pageCount(ClientSkillState.data()) - 1));
        // Only lowers pageStart; callers that move it keep it at 0 or above.
        pageStart = Math.min(pageStart, maxStart);
        previousPageButton.active = pageStart > 0;
        nextPageButton.active = pageStart < maxStart;
    }

    private void toggleTrajectory() {
        // Flips the stored client setting, then refreshes the label to match.
        ClientConfig.setTargetingTrajectory(!ClientConfig.SHOW_TARGETING_TRAJECTORY.get());
        updateTrajectoryButton();
    }

    private void updateTrajectoryButton() {
        if (trajectoryButton == null) {
            return;
        }
        boolean enabled = ClientConfig.SHOW_TARGETING_TRAJECTORY.get();
        trajectoryButton.setMessage(Component.translatable(enabled
                ? "screen.astral_skill_tree.trajectory_on"
                : "screen.astral_skill_tree.trajectory_off"));
        trajectoryButton.setTooltip(Tooltip.create(Component.translatable(
                "screen.astral_skill_tree.trajectory_tooltip")));
    }

    /**
     * Returns to the screen this one was opened from.
     */
    @Override
    public void onClose() {
        this.minecraft.setScreen(previousScreen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private record PageLayout(int x, int y, int width, int height) {
    }

    private record PageChip(int page, int x, int y, int width, int height) {
        /**
         * Bounds are half-open, so a point on the shared edge of two adjacent boxes matches only
         * one.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    private record SlotView(int globalSlot, int x, int y, int size, SkillDefinition definition) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
        }
    }
}
