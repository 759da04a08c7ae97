/*
 * Builds a client settings screen whose sliders and buttons write straight into ClientConfig. Each
 * change is saved at once, and most changes also call ClientVisualPreferences.synchronize. Glow,
 * particle density and some toggles force the quality preset to CUSTOM. The preset button applies
 * the next preset and rebuilds every widget so the controls show the values the preset set.
 * Sliders store a 0–1 position and map it linearly onto each setting's min–max range. Closing the
 * screen saves once more and returns to the previous screen.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;

import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

public final class AstralSettingsScreen extends Screen {
	private final Screen previous;
	
	public AstralSettingsScreen(Screen previous) { super(Component.translatable("screen.astral_skill_tree.settings_title")); this.previous = previous; }
	@Override
	protected void init() {
		// Two columns sit inside a panel at most 700 wide. For example, width 800 gives wide 700,
		// left 68, columnWidth 326 and right column x 408.
		int wide = Math.min(700, width - 36); int left = (width - wide) / 2 + 18; int columnWidth = (wide - 48) / 2; int right = left + columnWidth + 14; int y = 62;
		addSlider(left, y, columnWidth, "hud_scale", 0.65D, 1.50D, ClientConfig.HUD_SCALE::get, ClientConfig.HUD_SCALE::set);
		addSlider(right, y, columnWidth, "hud_opacity", 0.25D, 1.0D, ClientConfig.HUD_OPACITY::get, ClientConfig.HUD_OPACITY::set);
		y += 30;
		// Offsets are stored as whole numbers, so the slider value is rounded. For example, 123.6
		// is stored as 124.
		addSlider(left, y, columnWidth, "hud_offset_x", -500.0D, 500.0D, ClientConfig.HUD_OFFSET_X::get, value -> ClientConfig.HUD_OFFSET_X.set((int) Math.round(value)));
		addSlider(right, y, columnWidth, "hud_offset_y", -300.0D, 300.0D, ClientConfig.HUD_OFFSET_Y::get, value -> ClientConfig.HUD_OFFSET_Y.set((int) Math.round(value)));
		y += 30;
		// Glow and particle changes switch the preset to CUSTOM, while the HUD sliders above leave
		// the preset unchanged.
		addSlider(left, y, columnWidth, "glow", 0.0D, 2.0D, ClientConfig.GLOW_INTENSITY::get, value -> { ClientConfig.GLOW_INTENSITY.set(value); markCustom(); });
		addSlider(right, y, columnWidth, "particles", 0.10D, 1.0D, ClientConfig.PARTICLE_DENSITY::get, value -> { ClientConfig.PARTICLE_DENSITY.set(value); markCustom(); });
		y += 36;
		// The last argument says whether flipping this toggle switches the quality preset to
		// CUSTOM.
		addRenderableWidget(toggle(left, y, columnWidth, "compact_hud", ClientConfig.COMPACT_HUD, true));
		addRenderableWidget(toggle(right, y, columnWidth, "screen_shake", ClientConfig.SCREEN_SHAKE, true));
		y += 28;
		addRenderableWidget(toggle(left, y, columnWidth, "auras", ClientConfig.SHOW_COSMETIC_AURAS, false));
		addRenderableWidget(toggle(right, y, columnWidth, "trails", ClientConfig.SHOW_COSMETIC_TRAILS, false));
		y += 28;
		addRenderableWidget(toggle(left, y, columnWidth, "trajectory", ClientConfig.SHOW_TARGETING_TRAJECTORY, false));
		addRenderableWidget(new AstralButton(right, y, columnWidth, 22, colorblindLabel(), button -> {
			ClientConfig.ColorblindMode[] modes = ClientConfig.ColorblindMode.values();
			// Cycles through every colorblind mode and wraps from the last one back to the first.
			// The new mode is saved right away.
			ClientConfig.COLORBLIND_MODE.set(modes[(ClientConfig.COLORBLIND_MODE.get().ordinal() + 1) % modes.length]);
			button.setMessage(colorblindLabel()); ClientConfig.save();
		}, AstralButton.Tone.ACCENT));
		y += 32;
		addRenderableWidget(new AstralButton(left, y, wide - 36, 24, presetLabel(), button -> {
			ClientConfig.QualityPreset[] presets = ClientConfig.QualityPreset.values();
			// Cycles through the first three presets only
			ClientConfig.QualityPreset next = presets[(ClientConfig.QUALITY_PRESET.get().ordinal() + 1) % 3];
			// The rebuild is needed because each slider and toggle captures the config value when
			// it is constructed. Without it, the controls would keep showing the values from
			// before the preset was applied.
			ClientConfig.applyPreset(next); ClientVisualPreferences.synchronize(); button.setMessage(presetLabel()); rebuildWidgets();
		}, AstralButton.Tone.PRIMARY));
		addRenderableWidget(new AstralButton(width / 2 - 80, height - 42, 160, 26, Component.translatable("gui.done"), button -> onClose(), AstralButton.Tone.PRIMARY));
	}
	
	private AstralButton toggle(int x, int y, int width, String key, ForgeConfigSpec.BooleanValue value, boolean affectsPreset) {
		return new AstralButton(x, y, width, 22, toggleLabel(key, value.get()), button -> {
			value.set(!value.get()); if (affectsPreset) markCustom(); button.setMessage(toggleLabel(key, value.get())); ClientConfig.save(); ClientVisualPreferences.synchronize();
		}, AstralButton.Tone.SECONDARY);
	}
	
	private void addSlider(int x, int y, int width, String key, double min, double max, DoubleSupplier getter, DoubleConsumer setter) {
		// The getter is read only here. A config change made elsewhere appears on the slider only
		// after the widgets are rebuilt.
		addRenderableWidget(new ConfigSlider(x, y, width, key, min, max, getter.getAsDouble(), setter));
	}
	private static Component toggleLabel(String key, boolean enabled) { return Component.translatable("screen.astral_skill_tree.setting_" + key, Component.translatable(enabled ? "options.on" : "options.off")); }
	private static Component colorblindLabel() { return Component.translatable("screen.astral_skill_tree.setting_colorblind", Component.translatable("screen.astral_skill_tree.colorblind_" + ClientConfig.COLORBLIND_MODE.get().name().toLowerCase(Locale.ROOT))); }
	private static Component presetLabel() { return Component.translatable("screen.astral_skill_tree.setting_preset", Component.translatable("screen.astral_skill_tree.preset_" + ClientConfig.QUALITY_PRESET.get().name().toLowerCase(Locale.ROOT))); }
	/**
	 * Also saves, so callers that only mark the preset as custom still persist it.
	 */
	private static void markCustom() { ClientConfig.QUALITY_PRESET.set(ClientConfig.QualityPreset.CUSTOM); ClientConfig.save(); }
	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float deltaTick) {
		new SkillTreeRenderer().renderBackground(graphics, width, height, System.currentTimeMillis());
		int wide = Math.min(700, width - 36); int left = (width - wide) / 2;
		AstralUi.roundedBorder(graphics, left, 24, wide, height - 80, 12, 0xFF765BD0, 0xEE0B1020);
		graphics.drawCenteredString(font, title, width / 2, 36, 0xFFFFD36A);
		graphics.drawCenteredString(font, Component.translatable("screen.astral_skill_tree.settings_hint"), width / 2, 49, 0xFFADB9D7);
		super.render(graphics, mouseX, mouseY, deltaTick);
	}
	@Override public void onClose() { ClientConfig.save(); this.minecraft.setScreen(previous); }
	@Override public boolean isPauseScreen() { return false; }
	
	private static final class ConfigSlider extends AbstractSliderButton {
		private final String key; private final double min; private final double max; private final DoubleConsumer setter;
		private ConfigSlider(int x, int y, int width, String key, double min, double max, double value, DoubleConsumer setter) {
			// The starting position is the setting's value scaled into 0–1. For example,
			// hud_offset_x at 0 on the range −500 to 500 gives 0.5.
			super(x, y, width, 22, Component.empty(), (value - min) / (max - min)); this.key = key; this.min = min; this.max = max; this.setter = setter; updateMessage();
		}
		private double current() { return min + value * (max - min); }
		@Override protected void updateMessage() {
			// Values with a magnitude of 10 or more are shown as integers and smaller ones with
			// two decimals. For example, 250 shows as "250" and 0.8 as "0.80".
			String number = Math.abs(current()) >= 10D ? Integer.toString((int) Math.round(current())) : String.format(Locale.ROOT, "%.2f", current());
			setMessage(Component.translatable("screen.astral_skill_tree.setting_" + key, number));
		}
		/**
		 * Each slider move writes the setting, saves the config and synchronizes the visual
		 * preferences.
		 */
		@Override protected void applyValue() { setter.accept(current()); ClientConfig.save(); ClientVisualPreferences.synchronize(); }
	}
}
