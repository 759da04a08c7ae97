/*
 * Draws a two-tab progress screen from the client's copy of the player's skill data. The quests
 * tab lists the displayed archetype's quests with their states and progress bars, plus a button
 * that cycles the archetype. The statistics tab shows ten stat cards in a two-column grid.
 * Switching tabs re-runs init, so the widget set always matches the current tab. An archetype
 * choice is shown at once through pendingArchetype while the packet goes to the server, and each
 * render frame clears it once ClientSkillState reports the same archetype. Done returns to the
 * screen that opened this one, and the game is not paused.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.progress.AstralStatistics;
import com.example.astralskilltree.common.quest.ArchetypeQuestDefinition;
import com.example.astralskilltree.common.quest.ArchetypeQuestRegistry;
import com.example.astralskilltree.common.skill.SkillSynergyRegistry;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.SetArchetypePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.network.PacketDistributor;

public final class AstralProgressScreen extends Screen {
	private final Screen previous;
	private final SkillTreeRenderer backgroundRenderer = new SkillTreeRenderer();
	/**
	 * Starts on the quests tab. init reads this to decide which tab button gets the PRIMARY tone
	 * and whether the archetype button is created.
	 */
	private Tab tab = Tab.QUESTS;
	/**
	 * Archetype already sent to the server but not yet seen in ClientSkillState, or null when
	 * nothing is waiting. While it is set, it overrides the stored archetype everywhere the screen
	 * displays one.
	 */
	private Archetype pendingArchetype;
	/**
	 * Assigned only when init runs on the quests tab. render then refreshes its label every frame.
	 */
	private AstralButton archetypeButton;
	
	public AstralProgressScreen(Screen previous) { super(Component.translatable("screen.astral_skill_tree.progress_title")); this.previous = previous; }
	@Override protected void init() {
		// Each tab button is 166 wide, placed 174 left of centre and 8 right of it, which leaves a
		// 16-pixel gap between them.
		int centre = width / 2;
		addRenderableWidget(new AstralButton(centre - 174, 48, 166, 24, Component.translatable("screen.astral_skill_tree.quests_tab"), button -> switchTab(Tab.QUESTS), tab == Tab.QUESTS ? AstralButton.Tone.PRIMARY : AstralButton.Tone.GHOST));
		addRenderableWidget(new AstralButton(centre + 8, 48, 166, 24, Component.translatable("screen.astral_skill_tree.statistics_tab"), button -> switchTab(Tab.STATISTICS), tab == Tab.STATISTICS ? AstralButton.Tone.PRIMARY : AstralButton.Tone.GHOST));
		if (tab == Tab.QUESTS) {
			archetypeButton = this.addRenderableWidget(new AstralButton(centre - 150, 80, 300, 22, archetypeLabel(displayedArchetype()), button -> cycleArchetype(), AstralButton.Tone.ACCENT));
		}
		addRenderableWidget(new AstralButton(centre - 80, height - 38, 160, 26, Component.translatable("gui.done"), button -> onClose(), AstralButton.Tone.PRIMARY));
	}
	
	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float deltaTick) {
		backgroundRenderer.renderBackground(graphics, width, height, System.currentTimeMillis());
		// The panel is capped at 820 wide and otherwise keeps 17 pixels of margin on each side.
		// For example, a window 600 wide gives a panel 566 wide at x 17.
		int panelWidth = Math.min(820, width - 34);
		int panelX = (width - panelWidth) / 2;
		AstralUi.roundedBorder(graphics, panelX, 12, panelWidth, height - 60, 12, 0xFF765BD0, 0xF00A0F1E);
		graphics.drawCenteredString(this.font, Component.literal("✦ ").append(this.title).append(" ✦"), width / 2, 24, 0xFFFFD36A);
		// Drop the pending choice once the server has confirmed it
		if (pendingArchetype != null && ClientSkillState.data().archetype() == pendingArchetype) pendingArchetype = null;
		// Runs every frame, after the pending check above, so the label switches from the pending
		// choice to the confirmed one without a click.
		if (archetypeButton != null) archetypeButton.setMessage(archetypeLabel(displayedArchetype()));
		if (tab == Tab.QUESTS) renderQuests(graphics, panelX, panelWidth);
		else renderStatistics(graphics, panelX, panelWidth);
		// Runs last so the widgets draw over the panel and text.
		super.render(graphics, mouseX, mouseY, deltaTick);
	}
	
	private void renderQuests(GuiGraphics graphics, int panelX, int panelWidth) {
		PlayerSkillData data = ClientSkillState.data();
		Archetype displayed = displayedArchetype();
		List<ArchetypeQuestDefinition> quests = ArchetypeQuestRegistry.forArchetype(displayed);
		// Quest cards start below the archetype button, which sits at y 80 and is 22 tall.
		int top = 112;
		int listHeight = Math.max(150, height - top - 54);
		// Card height is a third of the list area, clamped to between 54 and 92. For example,
		// height 400 gives listHeight 234 and questHeight (234 - 16) / 3 = 72.
		int questHeight = Math.max(54, Math.min(92, (listHeight - 16) / 3));
		int x = panelX + 18;
		int contentWidth = panelWidth - 36;
		boolean foundActive = false;
		for (int index = 0; index < quests.size(); index++) {
			ArchetypeQuestDefinition quest = quests.get(index);
			int y = top + index * (questHeight + 8);
			boolean complete = data.completedQuests().contains(quest.id());
			// Only the first incomplete quest counts as active; later ones stay locked
			boolean active = !complete && !foundActive;
			if (active) foundActive = true;
			// The complete, active and locked states each pick their own border, fill, title,
			// status and text colours in the same nested-ternary order.
			int border = complete ? 0xFF52D89A : active ? 0xFFFFC95F : 0xFF39445E;
			int fill = complete ? 0xD9122A28 : active ? 0xE21B1C31 : 0xC9101524;
			AstralUi.roundedBorder(graphics, x, y, contentWidth, questHeight, 9, border, fill);
			Component status = Component.translatable(complete ? "screen.astral_skill_tree.quest_completed" : active ? "screen.astral_skill_tree.quest_active" : "screen.astral_skill_tree.quest_locked");
			graphics.drawString(font, Component.translatable(quest.nameKey()), x + 14, y + 9, complete ? 0xFF8CF0BE : active ? 0xFFFFD36A : 0xFF8390AC, false);
			graphics.drawString(font, status, x + contentWidth - 14 - font.width(status), y + 9, complete ? 0xFF70D9A4 : active ? 0xFFFFCA63 : 0xFF68748E, false);
			// The progress bar sits 17 pixels above the card's bottom edge. Description lines fill
			// the space between the title row at y + 9 and the bar.
			int progressY = y + questHeight - 17;
			Component description = Component.translatable(quest.descriptionKey(), quest.metric().format(quest.target()));
			int lineY = y + 25;
			for (FormattedCharSequence line : font.split(description, contentWidth - 28)) {
				// Stops before a line would come within two pixels of the bar, so a long
				// description is cut off instead of overlapping it.
				if (lineY + this.font.lineHeight >= progressY - 2) break;
				graphics.drawString(font, line, x + 14, lineY, complete || active ? 0xFFBFC9E5 : 0xFF69758F, false);
				lineY += 10;
			}
			// The value is clamped to the target, so neither the bar nor the text ever goes past
			// full. A target of zero or less counts as complete, which avoids dividing by zero.
			long value = Math.min(quest.metric().value(data), quest.target());
			double fraction = quest.target() <= 0 ? 1D : (double) value / quest.target();
			// The bar leaves 128 pixels on the right for the reward text, which is drawn at
			// contentWidth - 102.
			int barX = x + 14; int barWidth = contentWidth - 128;
			graphics.fill(barX, progressY, barX + barWidth, progressY + 7, 0xFF171D2C);
			graphics.fill(barX, progressY, barX + (int) Math.round(barWidth * fraction), progressY + 7, complete ? 0xFF55D99C : 0xFF8067E8);
			Component progressText = Component.literal(quest.metric().format(value) + " / " + quest.metric().format(quest.target()));
			graphics.drawCenteredString(font, progressText, barX + barWidth / 2, progressY - 1, 0xFFFFFFFF);
			graphics.drawString(font, Component.translatable("screen.astral_skill_tree.quest_reward", quest.rewardPoints()), x + contentWidth - 102, progressY - 1, 0xFFFFD36A, false);
		}
	}
	
	private void renderStatistics(GuiGraphics graphics, int panelX, int panelWidth) {
		PlayerSkillData data = ClientSkillState.data();
		// The order of the cards fixes their grid cells, and the highlighting below depends on
		// indices 5 and 6.
		List<StatCard> cards = new ArrayList<>();
		// Damage and distance are read from keys ending in _milli and formatted with
		// AstralStatistics.decimal. The other cards print the raw count.
		cards.add(stat("ability_damage", AstralStatistics.decimal(data.statistic("ability_damage_milli"))));
		cards.add(stat("abilities_activated", Long.toString(data.statistic("abilities_activated"))));
		cards.add(stat("ability_kills", Long.toString(data.statistic("ability_kills"))));
		cards.add(stat("mana_gained", Long.toString(data.statistic("mana_gained"))));
		cards.add(stat("mana_spent", Long.toString(data.statistic("mana_spent"))));
		cards.add(stat("synergy_triggers", Long.toString(data.statistic("synergy_triggers"))));
		cards.add(new StatCard(Component.translatable("screen.astral_skill_tree.stat_favorite_synergy"), favoriteSynergy(data)));
		cards.add(stat("distance", AstralStatistics.decimal(data.statistic("distance_milli"))));
		cards.add(stat("blocks_mined", Long.toString(data.statistic("blocks_mined"))));
		cards.add(stat("potions_brewed", Long.toString(data.statistic("potions_brewed"))));
		
		int top = 88;
		int columnGap = 10; int rowGap = 10;
		int contentWidth = panelWidth - 36;
		int columnWidth = (contentWidth - columnGap) / 2;
		int available = Math.max(190, height - top - 58);
		// Ten cards in two columns make five rows, so each row gets a fifth of the space after
		// four gaps, clamped to between 35 and 66. For example, height 400 gives available 254 and
		// rowHeight (254 - 40) / 5 = 42.
		int rowHeight = Math.max(35, Math.min(66, (available - rowGap * 4) / 5));
		int baseX = panelX + 18;
		for (int index = 0; index < cards.size(); index++) {
			// Cards fill each row left to right. For example, index 6 lands in column 0, row 3.
			int column = index % 2; int row = index / 2;
			int x = baseX + column * (columnWidth + columnGap);
			int y = top + row * (rowHeight + rowGap);
			StatCard card = cards.get(index);
			// The synergy cards are highlighted
			boolean important = index == 5 || index == 6;
			AstralUi.roundedBorder(graphics, x, y, columnWidth, rowHeight, 8, important ? 0xFF725BD0 : 0xFF33405E, 0xD9111728);
			graphics.drawString(font, card.label(), x + 13, y + 9, 0xFF9EADD1, false);
			// The value normally sits 27 pixels below the card top, but moves up on short cards to
			// keep 13 pixels above the bottom. A second wrapped line is drawn only if it starts
			// inside the card, and any further lines are dropped.
			int valueY = y + Math.min(27, rowHeight - 13);
			List<FormattedCharSequence> lines = font.split(card.value(), columnWidth - 26);
			if (!lines.isEmpty()) graphics.drawString(font, lines.get(0), x + 13, valueY, 0xFFFFD36A, false);
			if (lines.size() > 1 && valueY + 10 < y + rowHeight) graphics.drawString(font, lines.get(1), x + 13, valueY + 10, 0xFFFFD36A, false);
		}
	}
	
	private Component favoriteSynergy(PlayerSkillData data) {
		// Starting from zero with a strict comparison means a synergy that never fired cannot win,
		// and a tie goes to the earlier entry in ALL.
		SkillSynergyRegistry.Synergy best = null; long bestValue = 0L;
		for (SkillSynergyRegistry.Synergy synergy : SkillSynergyRegistry.ALL) {
			long value = data.statistic(AstralStatistics.synergy(synergy.id()));
			if (value > bestValue) { bestValue = value; best = synergy; }
		}
		if (best == null) return Component.translatable("screen.astral_skill_tree.stat_none");
		return Component.translatable("screen.astral_skill_tree.stat_favorite_value", Component.translatable(best.nameKey()), bestValue);
	}
	
	private StatCard stat(String key, String value) { return new StatCard(Component.translatable("screen.astral_skill_tree.stat_" + key), Component.literal(value)); }
	/**
	 * rebuildWidgets clears the widgets and calls init again, so the tab tones and the archetype
	 * button match the new tab.
	 */
	private void switchTab(Tab newTab) { this.tab = newTab; rebuildWidgets(); }
	private Archetype displayedArchetype() { return pendingArchetype == null ? ClientSkillState.data().archetype() : pendingArchetype; }
	private Component archetypeLabel(Archetype archetype) { return Component.translatable("screen.astral_skill_tree.quest_archetype", Component.translatable("archetype.astral_skill_tree." + archetype.id())); }
	/**
	 * Advances from the displayed archetype, so clicks made before the server replies keep
	 * stepping from the pending choice. The last constant wraps around to the first.
	 */
	private void cycleArchetype() {
		Archetype[] values = Archetype.values(); Archetype current = displayedArchetype();
		pendingArchetype = values[(current.ordinal() + 1) % values.length];
		if (archetypeButton != null) archetypeButton.setMessage(archetypeLabel(pendingArchetype));
		// The packet carries only the ordinal of the chosen archetype.
		NetworkHandler.CHANNEL.send(new SetArchetypePacket(pendingArchetype.ordinal()), PacketDistributor.SERVER.noArg());
	}
	@Override public void onClose() { this.minecraft.setScreen(previous); }
	@Override public boolean isPauseScreen() { return false; }
	private enum Tab { QUESTS, STATISTICS }
	private record StatCard(Component label, Component value) {}
}
