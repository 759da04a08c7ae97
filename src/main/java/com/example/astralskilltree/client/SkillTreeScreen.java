/*
 * Builds the skill-tree screen: a pannable, zoomable node map on the left and a fixed-width detail
 * panel on the right with filters, build slots and action buttons. The constructor caches one
 * widget per registered skill and the tree bounds. Each frame, render re-projects every node
 * through panX, panY and zoom, culls and filters them, then draws the map, the minimap, the side
 * panel and the buttons. Mouse and keyboard handlers only change the view state or the selection,
 * and every learn, upgrade, activate, refund, reset or build request goes to the server as a
 * packet, often after a confirmation screen.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillBranch;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillNodeType;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.common.skill.SkillRequirements;
import com.example.astralskilltree.common.skill.SkillSynergyRegistry;
import com.example.astralskilltree.network.ActivateSkillPacket;
import com.example.astralskilltree.network.LearnSkillPacket;
import com.example.astralskilltree.network.ManageBuildPacket;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.RefundSkillsPacket;
import com.example.astralskilltree.network.ResetSkillsPacket;
import com.example.astralskilltree.network.UpgradeSkillPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class SkillTreeScreen extends Screen {
    /**
     * Width of the right-hand detail panel; the tree viewport is whatever is left of the screen
     * width, so every panel coordinate is an offset from width minus this value.
     */
    private static final int PANEL_WIDTH = 330;
    private static final int MINIMAP_WIDTH = 164;
    private static final int MINIMAP_HEIGHT = 108;

    private final Screen previousScreen;
    private final SkillTreeRenderer treeRenderer = new SkillTreeRenderer();
    private final SkillTooltipRenderer tooltipRenderer = new SkillTooltipRenderer();
    private final List<SkillNodeWidget> widgets = new ArrayList<>();
    /**
     * Reused every frame by updateVisible so no new list is allocated per render; the returned
     * list is only valid until the next call.
     */
    private final List<SkillNodeWidget> visibleWidgets = new ArrayList<>(96);
    /**
     * Lets the renderer look up node positions by skill id when it draws connections, synergies
     * and the selected route.
     */
    private final Map<Identifier, SkillNodeWidget> widgetsById = new HashMap<>();
    private SkillDefinition selected;
    private EditBox searchBox;
    private Button learnButton;
    private Button upgradeButton;
    private Button activateButton;
    private Button refundButton;
    private Button refundBranchButton;
    private Button branchFilterButton;
    private Button typeFilterButton;
    private Button stateFilterButton;
    private AstralButton languageButton;
    private double panX;
    private double panY;
    /**
     * zoom is the value actually drawn and eases toward targetZoom in render; input only ever
     * changes targetZoom, except in mouseScrolled's pan correction, which uses targetZoom as the
     * end state.
     */
    private double zoom = 0.82;
    private double targetZoom = 0.82;
    private boolean dragging;
    private double lastMouseX;
    private double lastMouseY;
    private SkillBranch branchFilter;
    private SkillNodeType typeFilter;
    private StateFilter stateFilter = StateFilter.ALL;
    /**
     * Start time of the fade-in overlay drawn in render.
     */
    private long openedAt = System.currentTimeMillis();
    /**
     * Top edge of the tree viewport; init moves it down to 96 in the compact layout because the
     * utility buttons get their own row.
     */
    private int treeTop = 69;
    private int buildSlot;
    private Button buildSlotButton;
    /**
     * Ids on the prerequisite chain of the selected skill, rebuilt by updateSelectedRoute whenever
     * the selection changes.
     */
    private Set<Identifier> selectedRoute = Set.of();
    /**
     * World-space bounding box of all skill positions, computed once in the constructor and used
     * only to scale the minimap.
     */
    private double treeMinX;
    private double treeMaxX;
    private double treeMinY;
    private double treeMaxY;
    /**
     * Pixel offset of the detail card contents; clamped to 0..420 in mouseScrolled and reset to 0
     * on every new selection.
     */
    private int detailScroll;

    public SkillTreeScreen(Screen previousScreen) {
        super(Component.translatable("screen.astral_skill_tree.title"));
        this.previousScreen = previousScreen;
        // Widgets are ordered by the id's string form, so draw order and hit-test order stay the
        // same between openings regardless of registry iteration order.
        SkillRegistry.all().stream()
                .sorted(Comparator.comparing(definition -> definition.id().toString()))
                .forEach(definition -> {
                    SkillNodeWidget widget = new SkillNodeWidget(definition);
                    widgets.add(widget);
                    widgetsById.put(definition.id(), widget);
                });
        // Each bound falls back to -1 or 1 when the registry is empty, giving the minimap a 2-unit
        // range instead of an infinite or NaN scale.
        treeMinX = SkillRegistry.all().stream().mapToDouble(SkillDefinition::x).min().orElse(-1.0);
        treeMaxX = SkillRegistry.all().stream().mapToDouble(SkillDefinition::x).max().orElse(1.0);
        treeMinY = SkillRegistry.all().stream().mapToDouble(SkillDefinition::y).min().orElse(-1.0);
        treeMaxY = SkillRegistry.all().stream().mapToDouble(SkillDefinition::y).max().orElse(1.0);
    }

    @Override
    protected void init() {
        // The layout switches to compact when the viewport is narrower than 560 px; for example a
        // 854 px wide window gives a 524 px viewport, so compact is true.
        int panelX = width - PANEL_WIDTH;
        boolean compact = panelX < 560;
        treeTop = compact ? 96 : 69;
        // In the wide layout the search box leaves about 435 px for the utility and filter buttons
        // on its right; in both layouts it keeps a minimum width of 90 or 130 px.
        int searchWidth = compact ? Math.max(90, panelX - 90) : Math.max(130, panelX - 435);
        searchBox = new AstralEditBox(
                font,
                12,
                11,
                searchWidth,
                22,
                Component.translatable("screen.astral_skill_tree.search"));
        searchBox.setHint(Component.translatable("screen.astral_skill_tree.search_hint"));
        searchBox.setMaxLength(64);
        addRenderableWidget(searchBox);

        // The button only moves keyboard focus to the search box; filtering itself happens live
        // each frame from the box contents.
        addRenderableWidget(new AstralButton(16 + searchWidth, 11, compact ? 58 : 66, 22, Component.translatable("screen.astral_skill_tree.search"), button -> {
            setFocused(searchBox);
            searchBox.setFocused(true);
        }, AstralButton.Tone.PRIMARY));
        int utilityY = compact ? 39 : 11;
        // In the compact layout the two utility buttons split the viewport width in half on their
        // own row at y 39, each at least 82 px wide.
        int utilityWidth = compact ? Math.max(82, (panelX - 30) / 2) : 110;
        int utilityX = compact ? 12 : Math.max(152, panelX - 235);
        int utilityX2 = compact ? 18 + utilityWidth : Math.max(265, panelX - 121);
        addRenderableWidget(new AstralButton(utilityX, utilityY, utilityWidth, 22, Component.translatable("screen.astral_skill_tree.center"), button -> centerOnLearned(), AstralButton.Tone.SECONDARY));
        // Only the target is set, so the view animates to 1.0 over the next frames instead of
        // jumping.
        addRenderableWidget(new AstralButton(utilityX2, utilityY, utilityWidth, 22, Component.translatable("screen.astral_skill_tree.reset_zoom"), button -> targetZoom = 1.0, AstralButton.Tone.SECONDARY));

        int filterY = compact ? 68 : 43;
        // In compact mode the three filter buttons share the viewport width in thirds with 6 px
        // gaps, each at least 64 px wide.
        int filterWidth = compact ? Math.max(64, (panelX - 36) / 3) : 122;
        branchFilterButton = addRenderableWidget(new AstralButton(12, filterY, filterWidth, 22, branchLabel(), button -> cycleBranch(), AstralButton.Tone.GHOST));
        typeFilterButton = addRenderableWidget(new AstralButton(18 + filterWidth, filterY, filterWidth, 22, typeLabel(), button -> cycleType(), AstralButton.Tone.GHOST));
        stateFilterButton = addRenderableWidget(new AstralButton(24 + filterWidth * 2, filterY, filterWidth, 22, stateLabel(), button -> cycleState(), AstralButton.Tone.GHOST));
        // The language toggle starts with an empty label; updateLanguageButton fills in the label
        // and tooltip right after creation.
        languageButton = addRenderableWidget(new AstralButton(panelX + PANEL_WIDTH - 56, 17, 40, 18, Component.empty(), button -> toggleLanguage(), AstralButton.Tone.ACCENT));
        updateLanguageButton();

        buildSlotButton = addRenderableWidget(new AstralButton(panelX + 14, 91, 92, 20, buildSlotLabel(), button -> cycleBuildSlot(), AstralButton.Tone.GHOST));
        // Saving a build sends immediately, while loading goes through a confirmation screen
        // first.
        addRenderableWidget(new AstralButton(panelX + 112, 91, 96, 20, Component.translatable("screen.astral_skill_tree.build_save"), button -> manageBuild(false), AstralButton.Tone.SECONDARY));
        addRenderableWidget(new AstralButton(panelX + 214, 91, 102, 20, Component.translatable("screen.astral_skill_tree.build_load"), button -> confirmLoadBuild(), AstralButton.Tone.ACCENT));

        // Action buttons are anchored to the bottom of the panel in three 26 px rows, so
        // renderSidePanel keeps its detail card above height minus 142.
        learnButton = addRenderableWidget(new AstralButton(panelX + 14, height - 126, 147, 22, Component.translatable("screen.astral_skill_tree.learn"), button -> learnSelected(false), AstralButton.Tone.PRIMARY));
        upgradeButton = addRenderableWidget(new AstralButton(panelX + 169, height - 126, 147, 22, Component.translatable("screen.astral_skill_tree.upgrade"), button -> learnSelected(true), AstralButton.Tone.ACCENT));
        activateButton = addRenderableWidget(new AstralButton(panelX + 14, height - 100, 147, 22, Component.translatable("screen.astral_skill_tree.activate"), button -> activateSelected(), AstralButton.Tone.SECONDARY));
        refundButton = addRenderableWidget(new AstralButton(panelX + 169, height - 100, 147, 22, Component.translatable("screen.astral_skill_tree.refund_skill"), button -> confirmRefund(false), AstralButton.Tone.DANGER));
        refundBranchButton = addRenderableWidget(new AstralButton(panelX + 14, height - 74, 147, 22, Component.translatable("screen.astral_skill_tree.refund_branch"), button -> confirmRefund(true), AstralButton.Tone.DANGER));
        addRenderableWidget(new AstralButton(panelX + 169, height - 74, 147, 22, Component.translatable("screen.astral_skill_tree.reset"), button -> confirmReset(), AstralButton.Tone.DANGER));
        addRenderableWidget(new AstralButton(panelX + 14, height - 46, 70, 24, Component.translatable("screen.astral_skill_tree.ability_loadout"), button -> minecraft.setScreen(new AbilityLoadoutScreen(this)), AstralButton.Tone.SECONDARY));
        addRenderableWidget(new AstralButton(panelX + 90, height - 46, 70, 24, Component.translatable("screen.astral_skill_tree.progress"), button -> minecraft.setScreen(new AstralProgressScreen(this)), AstralButton.Tone.ACCENT));
        addRenderableWidget(new AstralButton(panelX + 166, height - 46, 70, 24, Component.translatable("screen.astral_skill_tree.settings"), button -> minecraft.setScreen(new AstralSettingsScreen(this)), AstralButton.Tone.GHOST));
        addRenderableWidget(new AstralButton(panelX + 242, height - 46, 74, 24, Component.translatable("gui.done"), button -> onClose(), AstralButton.Tone.GHOST));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Eases zoom toward targetZoom by a fraction that grows with partialTick; for example with
        // partialTick 0.5 the factor is 0.24, so zoom 0.82 heading to 1.0 becomes 0.82 + 0.18 *
        // 0.24 = 0.8632.
        zoom += (targetZoom - zoom) * Math.min(1.0, partialTick * 0.24 + 0.12);
        long now = System.currentTimeMillis();
        // Fade-in progress over 220 ms; at 110 ms appear is 0.5 and the overlay drawn later has
        // alpha 95 out of 255.
        double appear = Mth.clamp((now - openedAt) / 220.0, 0.0, 1.0);
        int viewportWidth = Math.max(1, width - PANEL_WIDTH);
        treeRenderer.renderBackground(graphics, width, height, now);
        graphics.fillGradient(0, 0, viewportWidth, treeTop, -234156000, -653387984);
        graphics.fill(0, treeTop - 1, viewportWidth, treeTop, -2142355834);
        graphics.fill(viewportWidth / 2 - 42, 18, viewportWidth / 2 + 42, 19, 1079997613);
        graphics.fill(viewportWidth / 2 - 12, 17, viewportWidth / 2 + 12, 20, 1618634198);

        PlayerSkillData data = ClientSkillState.data();
        // Bounds are updated here before any hit testing, so hover checks and later mouse clicks
        // use this frame's projected positions.
        List<SkillNodeWidget> visible = updateVisible(viewportWidth, height, data);
        // Clips connections and nodes to the area below the header so they never draw over the
        // search and filter bar.
        graphics.enableScissor(0, treeTop, viewportWidth, height);
        treeRenderer.renderConnections(graphics, visible, widgetsById, data, viewportWidth, height);
        treeRenderer.renderSynergies(graphics, widgetsById, data, viewportWidth, height);
        treeRenderer.renderSelectedRoute(graphics, selectedRoute, widgetsById, viewportWidth, height);
        SkillNodeWidget hovered = null;
        for (SkillNodeWidget widget : visible) {
            boolean available = isAvailable(widget.definition(), data);
            boolean hoveredNode = widget.hit(mouseX, mouseY);
            if (hoveredNode) {
                hovered = widget;
            }
            // The final flag asks the widget to show its detailed text only when zoomed in to at
            // least 0.88, or when the node is hovered or selected.
            widget.render(graphics, data, selected == widget.definition(), isRelated(widget.definition()), available, hoveredNode, zoom >= 0.88 || hoveredNode || selected == widget.definition(), now);
        }
        graphics.disableScissor();
        renderMinimap(graphics, viewportWidth, height, data);
        renderSidePanel(graphics, viewportWidth, data);
        updateButtons(data);
        // Buttons and the search box are drawn by super.render after the map and the panel, so
        // they sit on top of both.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (appear < 1.0) {
            // Shifting the alpha into the top byte gives a pure black overlay that fades out as
            // appear reaches 1.
            graphics.fill(0, 0, width, height, ((int) ((1.0 - appear) * 190.0)) << 24);
        }
        // The tooltip is drawn last so it covers everything, and is skipped when the cursor is
        // over the side panel.
        if (hovered != null && mouseX < viewportWidth) {
            tooltipRenderer.render(graphics, hovered.definition(), data, mouseX, mouseY, 240);
        }
    }

    private List<SkillNodeWidget> updateVisible(int viewportWidth, int viewportHeight, PlayerSkillData data) {
        // The query is trimmed and lower-cased with the root locale so matching does not depend on
        // the user's language settings.
        String query = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        visibleWidgets.clear();
        for (SkillNodeWidget widget : widgets) {
            SkillDefinition definition = widget.definition();
            double sx = viewportWidth * 0.5 + (definition.x() + panX) * zoom;
            double sy = viewportHeight * 0.5 + (definition.y() + panY) * zoom;
            // Bounds are refreshed even for nodes that are filtered out or off-screen, so the hit
            // boxes of every widget always match the current pan and zoom.
            widget.updateBounds(sx, sy, zoom, viewportWidth, viewportHeight);
            if (!matchesFilters(widget, data, query)) {
                continue;
            }
            // Keeps a 60 px margin left, right and below so nodes partly outside the viewport
            // still appear, but a node whose projected centre is above y 0 is dropped.
            if (sx >= -60 && sx <= viewportWidth + 60 && sy >= 0 && sy <= viewportHeight + 60) {
                visibleWidgets.add(widget);
            }
        }
        return visibleWidgets;
    }

    /**
     * A null branch or type filter means no restriction; the state filter ALL adds no check, and
     * the search query is tested last.
     */
    private boolean matchesFilters(SkillNodeWidget widget, PlayerSkillData data, String query) {
        SkillDefinition definition = widget.definition();
        if (branchFilter != null && definition.branch() != branchFilter) {
            return false;
        }
        if (typeFilter != null && definition.type() != typeFilter) {
            return false;
        }
        if (stateFilter == StateFilter.LEARNED && !data.hasSkill(definition.id())) {
            return false;
        }
        if (stateFilter == StateFilter.AVAILABLE && !isAvailable(definition, data)) {
            return false;
        }
        return widget.matchesQuery(query);
    }

    private boolean isAvailable(SkillDefinition definition, PlayerSkillData data) {
        // A skill already at its effective maximum rank is never available, which also disables
        // upgrading it further.
        if (data.rank(definition.id()) >= maximumRank(definition)) {
            return false;
        }
        // Branch limits apply only when the server has not allowed all branches and the archetype
        // is not HYBRID; then the skill's branch must be one the archetype prefers.
        if (!ClientSkillState.allowAllBranches() && data.archetype() != Archetype.HYBRID && !data.archetype().prefers(definition.branch())) {
            return false;
        }
        // The player-level check is skipped while there is no client player, so the prerequisite
        // check alone decides that step.
        if (!definition.hasPrerequisites(data::hasSkill) || (minecraft.player != null && minecraft.player.experienceLevel < definition.requirements().minPlayerLevel())) {
            return false;
        }
        if (definition.requirements().advancement() != null && !data.completedAdvancements().contains(definition.requirements().advancement())) {
            return false;
        }
        if (!data.visitedDimensions().containsAll(definition.requirements().visitedDimensions()) || !data.defeatedBosses().containsAll(definition.requirements().defeatedBosses())) {
            return false;
        }
        if (definition.requirements().conflictingSkills().stream().anyMatch(data::hasSkill)) {
            return false;
        }
        // A preferred branch lowers the cost by one point but never below one; a cost of 3 needs 2
        // points, while a cost of 1 still needs 1.
        return data.skillPoints() >= Math.max(1, definition.cost() - (data.archetype().prefers(definition.branch()) ? 1 : 0));
    }

    /**
     * Called with the viewport width as panelX, so the panel begins exactly where the tree
     * viewport ends.
     */
    private void renderSidePanel(GuiGraphics graphics, int panelX, PlayerSkillData data) {
        graphics.fillGradient(panelX, 0, width, height, -100070119, -99609815);
        graphics.fill(panelX, 0, panelX + 2, height, -9151532);
        graphics.fill(panelX + 2, 0, panelX + 5, height, 812932052);
        AstralUi.roundedBorder(graphics, panelX + 14, 12, PANEL_WIDTH - 28, 72, 8, -12760470, -652927951);
        graphics.drawCenteredString(font, Component.literal("✦ ").append(title).append(" ✦"), panelX + 165, 22, -11414);
        graphics.drawString(font, Component.translatable("screen.astral_skill_tree.points", data.skillPoints()), panelX + 26, 41, -11414, false);
        graphics.drawString(font, Component.translatable("screen.astral_skill_tree.total", data.totalEarned()), panelX + 26, 57, -3550482, false);
        graphics.drawString(font, Component.translatable("screen.astral_skill_tree.spent", data.spentPoints()), panelX + 168, 57, -5326375, false);
        graphics.drawString(font, Component.translatable("screen.astral_skill_tree.archetype", Component.translatable("archetype.astral_skill_tree." + data.archetype().id())), panelX + 26, 70, -6311205, false);

        int cardTop = 122;
        // The detail card ends 142 px above the bottom to clear the action buttons, but is never
        // shorter than 96 px on small windows.
        int cardBottom = Math.max(cardTop + 96, height - 142);
        // Windows under 430 px tall get a shorter active-effects footer that lists two entries
        // instead of three.
        int activeFooterHeight = height < 430 ? 46 : 58;
        int activeFooterTop = cardBottom - activeFooterHeight;
        int activeLimit = height < 430 ? 2 : 3;
        AstralUi.roundedBorder(graphics, panelX + 14, cardTop, PANEL_WIDTH - 28, cardBottom - cardTop, 9, -13682088, -1207102684);
        // The scissor stops scrolled detail text at the top of the footer, so long descriptions
        // never draw over the active-effects list.
        graphics.enableScissor(panelX + 15, cardTop + 1, width - 15, Math.max(cardTop + 2, activeFooterTop - 2));
        int y = 130 - detailScroll;
        y += 6;
        if (selected == null) {
            graphics.drawCenteredString(font, Component.literal("✦"), panelX + 165, y + 17, -11414);
            graphics.drawWordWrap(font, Component.translatable("screen.astral_skill_tree.select_prompt"), panelX + 28, y + 42, PANEL_WIDTH - 56, -5326379);
            int historyY = y + 86;
            graphics.drawString(font, Component.translatable("screen.astral_skill_tree.history"), panelX + 28, historyY, -11414, false);
            int shownHistory = 0;
            // Only registered skills count toward the seven shown history entries; unknown ids are
            // skipped without using a slot.
            for (Identifier historyId : data.learningHistory()) {
                SkillDefinition historySkill = SkillRegistry.get(historyId);
                if (historySkill != null && shownHistory < 7) {
                    graphics.drawString(font, Component.literal("• ").append(Component.translatable(historySkill.nameKey())), panelX + 34, historyY + 14 + shownHistory * 12, -4207640, false);
                    shownHistory++;
                }
            }
            if (shownHistory == 0) {
                graphics.drawString(font, Component.translatable("screen.astral_skill_tree.history_empty"), panelX + 34, historyY + 14, -9142116, false);
            }
        } else {
            AstralUi.fillOctagon(graphics, panelX + 40, y + 22, 22, selected.branch().color());
            AstralUi.fillOctagon(graphics, panelX + 40, y + 22, 19, -16117987);
            SkillNodeWidget.renderIcon(graphics, selected, panelX + 24, y + 6, 32);
            graphics.drawString(font, Component.translatable(selected.nameKey()), panelX + 70, y + 7, -1, false);
            graphics.drawString(font, Component.translatable(selected.branch().translationKey()), panelX + 70, y + 22, selected.branch().color(), false);
            y += 52;
            y = drawWrapped(graphics, Component.translatable(selected.descriptionKey()), panelX + 26, y, PANEL_WIDTH - 52, -4667934);
            y += 6;
            graphics.drawString(font, Component.translatable("screen.astral_skill_tree.effect"), panelX + 26, y, -11414, false);
            y += 14;
            for (Component effectLine : SkillEffectFormatter.describe(selected, data)) {
                y = drawWrapped(graphics, effectLine, panelX + 30, y, PANEL_WIDTH - 60, -4201265);
                y += 3;
            }
            y += 5;
            int currentRank = data.rank(selected.id());
            graphics.drawString(font, Component.translatable("screen.astral_skill_tree.rank_comparison"), panelX + 26, y, -11414, false);
            y += 13;
            if (currentRank > 0) {
                // The current-rank line only appears once the skill is learned, and the next-rank
                // line only while another rank is allowed by maximumRank.
                y = drawWrapped(graphics, Component.translatable("screen.astral_skill_tree.current_rank_values", SkillEffectFormatter.rankSummary(selected, currentRank)), panelX + 30, y, PANEL_WIDTH - 60, -7219536);
            }
            if (currentRank < maximumRank(selected)) {
                y = drawWrapped(graphics, Component.translatable("screen.astral_skill_tree.next_rank_values", SkillEffectFormatter.rankSummary(selected, currentRank + 1)), panelX + 30, y, PANEL_WIDTH - 60, -13725);
            }
            y += 4;
            List<SkillSynergyRegistry.Synergy> synergies = SkillSynergyRegistry.related(selected.id());
            if (!synergies.isEmpty()) {
                graphics.drawString(font, Component.translatable("screen.astral_skill_tree.synergies"), panelX + 26, y, -10098689, false);
                y += 13;
                for (SkillSynergyRegistry.Synergy synergy : synergies) {
                    // A filled diamond marks a synergy already active for this player, a hollow
                    // one an inactive synergy.
                    boolean active = SkillSynergyRegistry.active(data, synergy);
                    Component line = Component.literal(active ? "◆ " : "◇ ").append(Component.translatable(synergy.nameKey()));
                    y = drawWrapped(graphics, line, panelX + 30, y, PANEL_WIDTH - 60, active ? -9378356 : -6583617);
                }
                y += 3;
            }
            graphics.drawString(font, Component.translatable("screen.astral_skill_tree.cost", selected.cost()), panelX + 26, y, -13725, false);
            y += 14;
            graphics.drawString(font, Component.translatable("screen.astral_skill_tree.rank", data.rank(selected.id()), maximumRank(selected)), panelX + 26, y, -4208152, false);
            y += 18;
            graphics.drawString(font, Component.translatable("screen.astral_skill_tree.requirements"), panelX + 26, y, -1578254, false);
            y += 14;
            // Requirement lines stop once y passes height minus 142, the same edge as the card
            // bottom, so overflowing requirements are dropped rather than drawn below the card.
            int requirementLimit = height - 142;
            for (Identifier id : selected.prerequisites()) {
                y = drawRequirement(graphics, skillName(id), data.hasSkill(id), panelX + 32, y, requirementLimit);
            }
            // Alternative prerequisites get a heading first and are indented 6 px further than the
            // required ones.
            if (!selected.alternativePrerequisites().isEmpty() && y <= requirementLimit) {
                graphics.drawString(font, Component.translatable("screen.astral_skill_tree.requirement_any"), panelX + 32, y, -4668450, false);
                y += 12;
                for (Identifier id : selected.alternativePrerequisites()) {
                    y = drawRequirement(graphics, skillName(id), data.hasSkill(id), panelX + 38, y, requirementLimit);
                }
            }
            SkillRequirements requirements = selected.requirements();
            if (requirements.minPlayerLevel() > 0) {
                int currentLevel = minecraft.player == null ? 0 : minecraft.player.experienceLevel;
                y = drawRequirement(graphics, Component.translatable("screen.astral_skill_tree.requirement_level", currentLevel, requirements.minPlayerLevel()), currentLevel >= requirements.minPlayerLevel(), panelX + 32, y, requirementLimit);
            }
            if (requirements.advancement() != null && y <= requirementLimit) {
                y = drawRequirement(graphics, Component.translatable("screen.astral_skill_tree.requirement_advancement", requirements.advancement().toString()), data.completedAdvancements().contains(requirements.advancement()), panelX + 32, y, requirementLimit);
            }
            for (ResourceKey<Level> dimension : requirements.visitedDimensions()) {
                y = drawRequirement(graphics, Component.translatable("screen.astral_skill_tree.requirement_dimension", dimension.identifier().toString()), data.visitedDimensions().contains(dimension), panelX + 32, y, requirementLimit);
            }
            for (String boss : requirements.defeatedBosses()) {
                y = drawRequirement(graphics, Component.translatable("screen.astral_skill_tree.requirement_boss", boss), data.defeatedBosses().contains(boss), panelX + 32, y, requirementLimit);
            }
            for (Identifier conflict : requirements.conflictingSkills()) {
                // A conflict counts as fulfilled when the conflicting skill is not learned, so it
                // shows a check mark in that case.
                y = drawRequirement(graphics, Component.translatable("screen.astral_skill_tree.requirement_conflict", skillName(conflict)), !data.hasSkill(conflict), panelX + 32, y, requirementLimit);
            }
            // The points line uses the cost from SkillManager.effectiveCost, while the cost line
            // above shows the skill's listed cost.
            int effectiveCost = SkillManager.effectiveCost(selected, data);
            y = drawRequirement(graphics, Component.translatable("screen.astral_skill_tree.requirement_points", data.skillPoints(), effectiveCost), data.skillPoints() >= effectiveCost, panelX + 32, y, requirementLimit);
        }
        graphics.disableScissor();
        graphics.fill(panelX + 15, activeFooterTop, width - 15, cardBottom - 1, -234089950);
        graphics.fill(panelX + 22, activeFooterTop, width - 22, activeFooterTop + 1, -13682088);
        int activeY = activeFooterTop + 7;
        drawFittedPanelText(graphics, Component.translatable("screen.astral_skill_tree.active_effects"), panelX + 22, activeY, PANEL_WIDTH - 44, -1512718);
        int shown = 0;
        // Lists learned skills whose effect has a positive cooldown, up to activeLimit, in the
        // iteration order of the ranks map.
        for (Map.Entry<Identifier, Integer> entry : data.ranks().entrySet()) {
            SkillDefinition definition = SkillRegistry.get(entry.getKey());
            if (definition != null && definition.effect().cooldownTicks() > 0 && shown < activeLimit) {
                drawFittedPanelText(graphics, Component.literal("• ").append(Component.translatable(definition.nameKey())), panelX + 28, activeY + 13 + shown * 11, PANEL_WIDTH - 56, -5325861);
                shown++;
            }
        }
        if (ClientSkillState.hasFreshResult()) {
            // The latest server result is centred 10 px above the detail card, in one colour for
            // success and another for failure.
            graphics.drawCenteredString(font, Component.translatable(ClientSkillState.lastResultKey()), panelX + 165, cardTop - 10, ClientSkillState.lastSuccess() ? -9381493 : -2069653);
        }
    }

    /**
     * Splits text to maxWidth and advances 10 px per line, returning the y just below the last
     * line so callers can chain sections.
     */
    private int drawWrapped(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        List<FormattedCharSequence> lines = font.split(text, maxWidth);
        for (FormattedCharSequence line : lines) {
            graphics.drawString(font, line, x, y, color, false);
            y += 10;
        }
        return y;
    }

    private void drawFittedPanelText(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        int textWidth = font.width(text);
        if (textWidth <= maxWidth) {
            graphics.drawString(font, text, x, y, color, false);
            return;
        }
        // Text wider than maxWidth is scaled down around its top-left corner, never below 0.62;
        // text 300 px wide in a 286 px slot is drawn at about 0.95.
        float scale = Math.max(0.62F, (float) maxWidth / textWidth);
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.drawString(font, text, 0, 0, color, false);
        graphics.pose().popMatrix();
    }

    private int drawRequirement(GuiGraphics graphics, Component text, boolean fulfilled, int x, int y, int limit) {
        // Once y passes the limit this returns y unchanged, so every later requirement call also
        // draws nothing.
        if (y > limit) {
            return y;
        }
        Component line = Component.literal(fulfilled ? "✓ " : "✗ ").append(text);
        graphics.drawString(font, line, x, y, fulfilled ? -9188987 : -3119000, false);
        return y + 12;
    }

    private Component skillName(Identifier id) {
        SkillDefinition definition = SkillRegistry.get(id);
        // Unknown ids fall back to the raw id string so a requirement on an unregistered skill
        // still shows something readable.
        return definition == null ? Component.literal(id.toString()) : Component.translatable(definition.nameKey());
    }

    private static int maximumRank(SkillDefinition definition) {
        // The server-wide rank cap from ClientSkillState can lower a skill's own maximum but never
        // raise it.
        return Math.min(definition.maxRank(), ClientSkillState.maximumSkillRank());
    }

    private void updateButtons(PlayerSkillData data) {
        boolean hasSelection = selected != null;
        int rank = hasSelection ? data.rank(selected.id()) : 0;
        // Learn is only for rank 0 and upgrade only for ranks between 1 and the effective maximum;
        // both also need isAvailable to pass.
        learnButton.active = hasSelection && rank == 0 && isAvailable(selected, data);
        upgradeButton.active = hasSelection && rank > 0 && rank < maximumRank(selected) && isAvailable(selected, data);
        activateButton.active = hasSelection && rank > 0 && SkillManager.isActivatable(selected);
        refundButton.active = hasSelection && rank > 0;
        // Branch refund is enabled when any learned skill shares the selected skill's branch, even
        // if the selected skill itself is not learned.
        refundBranchButton.active = hasSelection && ClientSkillState.data().ranks().keySet().stream()
                .map(SkillRegistry::get)
                .anyMatch(definition -> definition != null && definition.branch() == selected.branch());
    }

    /**
     * Only a request is sent to the server; no local state changes here, so the panel shows the
     * new rank only once the client data changes.
     */
    private void learnSelected(boolean upgrade) {
        if (selected == null) {
            return;
        }
        if (upgrade) {
            NetworkHandler.CHANNEL.send(new UpgradeSkillPacket(selected.id()), PacketDistributor.SERVER.noArg());
        } else {
            NetworkHandler.CHANNEL.send(new LearnSkillPacket(selected.id()), PacketDistributor.SERVER.noArg());
        }
    }

    private void activateSelected() {
        if (selected != null) {
            NetworkHandler.CHANNEL.send(new ActivateSkillPacket(selected.id()), PacketDistributor.SERVER.noArg());
        }
    }

    private void confirmReset() {
        // The confirmation screen gets this screen as its parent; the packet is sent only from the
        // confirm callback.
        Minecraft.getInstance().setScreen(new AstralConfirmScreen(
                this,
                Component.translatable("screen.astral_skill_tree.reset_confirm_title"),
                Component.translatable("screen.astral_skill_tree.reset_confirm_message_cost", ClientSkillState.resetCost()),
                () -> NetworkHandler.CHANNEL.send(new ResetSkillsPacket(true), PacketDistributor.SERVER.noArg())));
    }

    private void confirmRefund(boolean branch) {
        if (selected == null) {
            return;
        }
        Minecraft.getInstance().setScreen(new AstralConfirmScreen(
                this,
                Component.translatable(branch ? "screen.astral_skill_tree.refund_branch_title" : "screen.astral_skill_tree.refund_skill_title"),
                Component.translatable(branch ? "screen.astral_skill_tree.refund_branch_confirm" : "screen.astral_skill_tree.refund_skill_confirm", Component.translatable(selected.nameKey())),
                () -> NetworkHandler.CHANNEL.send(new RefundSkillsPacket(selected.id(), branch), PacketDistributor.SERVER.noArg())));
    }

    private void cycleBuildSlot() {
        // Wraps back to slot 0 after the last saved build slot; the label shows the slot number
        // plus one.
        buildSlot = (buildSlot + 1) % PlayerSkillData.MAX_SAVED_BUILDS;
        buildSlotButton.setMessage(buildSlotLabel());
    }

    private Component buildSlotLabel() {
        return Component.translatable("screen.astral_skill_tree.build_slot", buildSlot + 1);
    }

    private void manageBuild(boolean load) {
        NetworkHandler.CHANNEL.send(new ManageBuildPacket(buildSlot, load), PacketDistributor.SERVER.noArg());
    }

    /**
     * Loading replaces the current build on the server, so it is confirmed first, while saving in
     * manageBuild(false) is sent straight away.
     */
    private void confirmLoadBuild() {
        Minecraft.getInstance().setScreen(new AstralConfirmScreen(
                this,
                Component.translatable("screen.astral_skill_tree.build_load_title", buildSlot + 1),
                Component.translatable("screen.astral_skill_tree.build_load_confirm"),
                () -> manageBuild(true)));
    }

    private void centerOnLearned() {
        PlayerSkillData data = ClientSkillState.data();
        double sx = 0;
        double sy = 0;
        int count = 0;
        for (SkillDefinition definition : SkillRegistry.all()) {
            if (data.hasSkill(definition.id())) {
                sx += definition.x();
                sy += definition.y();
                count++;
            }
        }
        // Pans to the negated mean position of learned skills so their centre lands in the middle
        // of the viewport; with learned nodes at (10, 0) and (30, 20) the pan becomes (-20, -10),
        // and with none learned the view returns to the origin.
        panX = count == 0 ? 0 : -sx / count;
        panY = count == 0 ? 0 : -sy / count;
    }

    private void cycleBranch() {
        SkillBranch[] values = SkillBranch.values();
        // Cycles null, then each branch in declaration order, then back to null; with three
        // branches the order is all, first, second, third, all.
        branchFilter = branchFilter == null ? values[0] : branchFilter.ordinal() + 1 >= values.length ? null : values[branchFilter.ordinal() + 1];
        branchFilterButton.setMessage(branchLabel());
    }

    private void cycleType() {
        SkillNodeType[] values = SkillNodeType.values();
        typeFilter = typeFilter == null ? values[0] : typeFilter.ordinal() + 1 >= values.length ? null : values[typeFilter.ordinal() + 1];
        typeFilterButton.setMessage(typeLabel());
    }

    private void cycleState() {
        // Steps ALL, AVAILABLE, LEARNED and wraps back to ALL.
        stateFilter = StateFilter.values()[(stateFilter.ordinal() + 1) % StateFilter.values().length];
        stateFilterButton.setMessage(stateLabel());
    }

    private Component branchLabel() {
        return branchFilter == null ? Component.translatable("screen.astral_skill_tree.filter_branch_all") : Component.translatable(branchFilter.translationKey());
    }

    private Component typeLabel() {
        return typeFilter == null ? Component.translatable("screen.astral_skill_tree.filter_type_all") : Component.translatable("skill_type.astral_skill_tree." + typeFilter.name().toLowerCase(Locale.ROOT));
    }

    private Component stateLabel() {
        return Component.translatable("screen.astral_skill_tree.filter_state_" + stateFilter.name().toLowerCase(Locale.ROOT));
    }

    private void toggleLanguage() {
        // The active flag doubles as a guard so a second click cannot start another reload while
        // one is running.
        if (minecraft == null || languageButton == null || !languageButton.active) {
            return;
        }
        LanguageManager languages = minecraft.getLanguageManager();
        String previous = languages.getSelected();
        // Flips between the "ru_ru" and "en_us" codes; any language other than "ru_ru" switches to
        // "ru_ru".
        String selected = "ru_ru".equals(previous) ? "en_us" : "ru_ru";
        languageButton.active = false;
        languages.setSelected(selected);
        minecraft.options.languageCode = selected;
        // The new code is stored in the options and saved before the reload, so it sticks even if
        // the screen is closed meanwhile.
        minecraft.options.save();
        // The reload completes on another thread, so the follow-up work is handed back to the
        // client thread with execute before touching widgets or options.
        minecraft.reloadResourcePacks().whenComplete((unused, error) -> minecraft.execute(() -> {
            if (error != null) {
                // A failed reload restores the previous language and writes it back to the
                // options.
                languages.setSelected(previous);
                minecraft.options.languageCode = previous;
                minecraft.options.save();
            } else {
                // Node widgets and filter labels cache translated text, so they are refreshed once
                // the new language is loaded.
                widgets.forEach(SkillNodeWidget::refreshLocalizedText);
                if (searchBox != null) searchBox.setHint(Component.translatable("screen.astral_skill_tree.search_hint"));
                if (branchFilterButton != null) branchFilterButton.setMessage(branchLabel());
                if (typeFilterButton != null) typeFilterButton.setMessage(typeLabel());
                if (stateFilterButton != null) stateFilterButton.setMessage(stateLabel());
            }
            // The button is re-enabled after both success and failure so the toggle never stays
            // locked.
            if (languageButton != null) {
                languageButton.active = true;
                updateLanguageButton();
            }
        }));
    }

    private void updateLanguageButton() {
        if (languageButton == null || minecraft == null) return;
        boolean russianSelected = "ru_ru".equals(minecraft.getLanguageManager().getSelected());
        // The button shows the language it will switch to, not the current one.
        String target = russianSelected ? "en" : "ru";
        languageButton.setMessage(Component.translatable("screen.astral_skill_tree.language_" + target));
        languageButton.setTooltip(Tooltip.create(Component.translatable("screen.astral_skill_tree.language_to_" + target)));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        int viewportWidth = Math.max(1, width - PANEL_WIDTH);
        // Only clicks in the tree viewport below the header are handled here; clicks on the panel,
        // the header bar or buttons go straight to super.
        if (mouseX < viewportWidth && mouseY > treeTop) {
            // The minimap sits over the tree, so a left click on it pans the view and is never
            // treated as a node click.
            if (button == 0 && clickMinimap(mouseX, mouseY, viewportWidth, height)) {
                return true;
            }
            for (SkillNodeWidget widget : widgets) {
                // Hit testing walks every widget but skips those hidden by the filters, using the
                // bounds set by the last render.
                if (widget.hit(mouseX, mouseY) && matchesFilters(widget, ClientSkillState.data(), searchBox.getValue().toLowerCase(Locale.ROOT))) {
                    selected = widget.definition();
                    detailScroll = 0;
                    updateSelectedRoute();
                    // A left click on a node selects it and ends handling; a right or middle click
                    // also selects it but keeps going and starts a pan drag below.
                    if (button == 0) {
                        setFocused(null);
                        return true;
                    }
                }
            }
            // Middle or right button pans the tree; the left button is kept for selecting nodes.
            if (button == 2 || button == 1) {
                dragging = true;
                lastMouseX = mouseX;
                lastMouseY = mouseY;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        if (dragging && (button == 2 || button == 1)) {
            // Mouse movement is divided by zoom so the map follows the cursor exactly; at zoom 2 a
            // 10 px move changes pan by 5 world units, which draws as 10 px again.
            panX += (mouseX - lastMouseX) / zoom;
            panY += (mouseY - lastMouseY) / zoom;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Dragging stops on release of any button.
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Over the side panel the wheel scrolls the details by 24 px per notch, within 0..420, and
        // never zooms; the event is consumed even with nothing selected.
        if (mouseX >= width - PANEL_WIDTH) {
            if (selected != null) {
                detailScroll = Mth.clamp(detailScroll - (int) Math.round(scrollY * 24.0), 0, 420);
            }
            return true;
        }
        double before = targetZoom;
        // Each notch multiplies the target by 1.12 or 0.89, within 0.28 to 2.4, so several notches
        // compound.
        targetZoom = Mth.clamp(targetZoom * (scrollY > 0 ? 1.12 : scrollY < 0 ? 0.89 : 1.0), 0.28, 2.4);
        double viewportCenterX = (width - PANEL_WIDTH) * 0.5;
        double viewportCenterY = height * 0.5;
        // Re-anchors the pan so the world point under the cursor stays under it at the new target
        // zoom; with the cursor 100 px right of centre, zoom 1.0 to 1.12 and panX 0, panX becomes
        // 100 / 1.12 - 100, about -10.71, and the point draws at (100 - 10.71) * 1.12 = 100 px
        // again once zoom settles.
        if (before > 0.0) {
            double worldX = (mouseX - viewportCenterX) / before - panX;
            double worldY = (mouseY - viewportCenterY) / before - panY;
            panX = (mouseX - viewportCenterX) / targetZoom - worldX;
            panY = (mouseY - viewportCenterY) / targetZoom - worldY;
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // F jumps to the search box unless it already has focus, in which case F is typed
        // normally.
        if (keyCode == GLFW.GLFW_KEY_F && !searchBox.isFocused()) {
            setFocused(searchBox);
            searchBox.setFocused(true);
            return true;
        }
        // While the search box has focus every other key goes to it, so Enter, Space and the arrow
        // keys edit the text instead of acting on the tree.
        if (searchBox.isFocused()) {
            return super.keyPressed(event);
        }
        if (selected != null && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            // Enter upgrades a skill already learned and learns one that is not, sending the
            // matching packet.
            learnSelected(ClientSkillState.data().hasSkill(selected.id()));
            return true;
        }
        if (selected != null && keyCode == GLFW.GLFW_KEY_SPACE) {
            activateSelected();
            return true;
        }
        // GLFW numbers the arrow keys consecutively from RIGHT to UP, so this range covers all
        // four arrows.
        if (keyCode >= GLFW.GLFW_KEY_RIGHT && keyCode <= GLFW.GLFW_KEY_UP) {
            selectDirectional(keyCode);
            return true;
        }
        return super.keyPressed(event);
    }

    private void selectDirectional(int keyCode) {
        // With nothing selected the search starts from the world origin.
        double ox = selected == null ? 0 : selected.x();
        double oy = selected == null ? 0 : selected.y();
        double dx = keyCode == GLFW.GLFW_KEY_LEFT ? -1 : keyCode == GLFW.GLFW_KEY_RIGHT ? 1 : 0;
        double dy = keyCode == GLFW.GLFW_KEY_UP ? -1 : keyCode == GLFW.GLFW_KEY_DOWN ? 1 : 0;
        // Nearest node ahead in the pressed direction; sideways offset weighs more than distance.
        selected = SkillRegistry.all().stream()
                .filter(def -> def != selected)
                .filter(def -> (def.x() - ox) * dx + (def.y() - oy) * dy > 0)
                .min(Comparator.comparingDouble(def -> {
                    // Pressing right from (0, 0), a node at (10, 0) scores 10 while one at (4, 6)
                    // scores 4 + 6 * 2.5 = 19, so the straight-ahead node wins.
                    double px = def.x() - ox;
                    double py = def.y() - oy;
                    double forward = px * dx + py * dy;
                    // The cross product gives the perpendicular distance from the line of the
                    // pressed direction.
                    double lateral = Math.abs(px * dy - py * dx);
                    return forward + lateral * 2.5;
                }))
                .orElse(selected);
        detailScroll = 0;
        updateSelectedRoute();
    }

    private void updateSelectedRoute() {
        if (selected == null) {
            selectedRoute = Set.of();
            return;
        }
        Set<Identifier> route = new HashSet<>();
        collectRoute(selected.id(), route, ClientSkillState.data());
        // The route is stored as an immutable copy and replaced as a whole on each selection
        // change.
        selectedRoute = Set.copyOf(route);
    }

    private void collectRoute(Identifier id, Set<Identifier> route, PlayerSkillData data) {
        // Stops at ids already collected, which both removes duplicates and prevents endless
        // recursion if prerequisites form a cycle.
        if (!route.add(id)) return;
        SkillDefinition definition = SkillRegistry.get(id);
        // Unknown ids stay in the route but are not expanded further.
        if (definition == null) return;
        definition.prerequisites().forEach(parent -> collectRoute(parent, route, data));
        if (!definition.alternativePrerequisites().isEmpty()) {
            // Follows the alternative the player already learned, or the first listed one when
            // none is learned, so only one branch of an either-or choice is traced.
            Identifier chosen = definition.alternativePrerequisites().stream()
                    .filter(data::hasSkill)
                    .findFirst()
                    .orElse(definition.alternativePrerequisites().get(0));
            collectRoute(chosen, route, data);
        }
    }

    /**
     * A node is related when either skill lists the other as a prerequisite, alternative
     * prerequisite or conflict, or when they share a synergy; the selected node itself never
     * counts.
     */
    private boolean isRelated(SkillDefinition definition) {
        if (selected == null || definition == selected) return false;
        Identifier selectedId = selected.id();
        Identifier candidate = definition.id();
        if (selected.prerequisites().contains(candidate) || selected.alternativePrerequisites().contains(candidate)
                || selected.requirements().conflictingSkills().contains(candidate)) {
            return true;
        }
        if (definition.prerequisites().contains(selectedId) || definition.alternativePrerequisites().contains(selectedId)
                || definition.requirements().conflictingSkills().contains(selectedId)) {
            return true;
        }
        return SkillSynergyRegistry.related(selectedId).stream()
                .anyMatch(synergy -> synergy.other(selectedId).equals(candidate));
    }

    private void renderMinimap(GuiGraphics graphics, int viewportWidth, int viewportHeight, PlayerSkillData data) {
        int x = 12;
        int y = viewportHeight - MINIMAP_HEIGHT - 12;
        AstralUi.roundedBorder(graphics, x, y, MINIMAP_WIDTH, MINIMAP_HEIGHT, 7, -1335536731, -653783783);
        double minX = treeMinX;
        double maxX = treeMaxX;
        double minY = treeMinY;
        double maxY = treeMaxY;
        // Uses the smaller axis scale so the whole tree fits inside the padded minimap; a tree
        // spanning -200..200 by -100..100 gets min(152 / 400, 94 / 200) = 0.38.
        double scale = Math.min((MINIMAP_WIDTH - 12) / Math.max(1.0, maxX - minX), (MINIMAP_HEIGHT - 14) / Math.max(1.0, maxY - minY));
        for (SkillDefinition definition : SkillRegistry.all()) {
            int px = x + 6 + (int) Math.round((definition.x() - minX) * scale);
            int py = y + 7 + (int) Math.round((definition.y() - minY) * scale);
            // Learned skills are drawn in one fixed colour and the rest in their branch colour;
            // major nodes get 3 px dots instead of 2 px.
            int color = data.hasSkill(definition.id()) ? -10645 : definition.branch().color();
            graphics.fill(px, py, px + (definition.major() ? 3 : 2), py + (definition.major() ? 3 : 2), color);
        }
        // The world rectangle in view comes from inverting the projection: the centre is at -pan
        // and each half-extent is half the viewport size divided by zoom.
        double worldLeft = -panX - viewportWidth * 0.5 / zoom;
        double worldRight = -panX + viewportWidth * 0.5 / zoom;
        double worldTop = -panY - viewportHeight * 0.5 / zoom;
        double worldBottom = -panY + viewportHeight * 0.5 / zoom;
        int vx1 = x + 6 + (int) Math.round((worldLeft - minX) * scale);
        int vx2 = x + 6 + (int) Math.round((worldRight - minX) * scale);
        int vy1 = y + 7 + (int) Math.round((worldTop - minY) * scale);
        int vy2 = y + 7 + (int) Math.round((worldBottom - minY) * scale);
        // The outline is clamped inside the minimap border and kept at least 2 px wide and tall,
        // so it stays visible even when the view is far outside the tree.
        graphics.renderOutline(Mth.clamp(vx1, x + 2, x + MINIMAP_WIDTH - 3), Mth.clamp(vy1, y + 2, y + MINIMAP_HEIGHT - 3),
                Math.max(2, Mth.clamp(vx2, x + 3, x + MINIMAP_WIDTH - 2) - Mth.clamp(vx1, x + 2, x + MINIMAP_WIDTH - 3)),
                Math.max(2, Mth.clamp(vy2, y + 3, y + MINIMAP_HEIGHT - 2) - Mth.clamp(vy1, y + 2, y + MINIMAP_HEIGHT - 3)),
                -855638017);
        graphics.drawString(font, Component.translatable("screen.astral_skill_tree.minimap"), x + 8, y + 5, -3221778, false);
    }

    /**
     * Must use the same origin, insets and scale as renderMinimap; clicks anywhere inside the
     * frame are consumed.
     */
    private boolean clickMinimap(double mouseX, double mouseY, int viewportWidth, int viewportHeight) {
        int x = 12;
        int y = viewportHeight - MINIMAP_HEIGHT - 12;
        if (mouseX < x || mouseX > x + MINIMAP_WIDTH || mouseY < y || mouseY > y + MINIMAP_HEIGHT) {
            return false;
        }
        double minX = treeMinX;
        double maxX = treeMaxX;
        double minY = treeMinY;
        double maxY = treeMaxY;
        double scale = Math.min((MINIMAP_WIDTH - 12) / Math.max(1.0, maxX - minX), (MINIMAP_HEIGHT - 14) / Math.max(1.0, maxY - minY));
        // Inverts the minimap mapping to a world point and sets pan to its negation, which puts
        // that point at the centre of the viewport.
        panX = -(minX + (mouseX - x - 6.0) / scale);
        panY = -(minY + (mouseY - y - 7.0) / scale);
        return true;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one instead of closing all GUIs.
        minecraft.setScreen(previousScreen);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the tree is open.
        return false;
    }

    /**
     * Drives the third filter button: ALL shows every node, AVAILABLE only those passing
     * isAvailable, LEARNED only skills the player has.
     */
    private enum StateFilter {
        ALL,
        AVAILABLE,
        LEARNED
    }
}
