/*
 * Client copy of the player's skill data and the server-side settings, filled from an NBT tag by
 * accept and read by the UI through static getters. It also keeps timestamps for the last action
 * result and the last earned point, which screens use for short-lived feedback. clear restores the
 * defaults and is called on logout.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.nbt.CompoundTag;

public final class ClientSkillState {
	private static final PlayerSkillData DATA = new PlayerSkillData();
	private static boolean lastSuccess;
	private static String lastResultKey = "";
	private static long resultChangedAt;
	private static long pointEarnedAt;
	private static boolean initialized;
	private static int ranksHash;
	private static int skillsRevision;
	private static int maximumMana = 100;
	private static int maximumSkillRank = 5;
	private static int resetCost = 5;
	private static double cooldownMultiplier = 1.0D;
	private static boolean allowAllBranches = true;

	private ClientSkillState() {
	}

	public static void accept(CompoundTag tag) {
		int previousEarned = DATA.totalEarned();
		// A missing key falls back to the default. Rank is kept at least 1, reset cost at least 0
		// and the cooldown multiplier at least 0.05.
		maximumSkillRank = Math.max(1, tag.getInt("ServerMaximumSkillRank").orElse(5));
		resetCost = Math.max(0, tag.getInt("ServerResetCost").orElse(5));
		cooldownMultiplier = Math.max(0.05D, tag.getDouble("ServerCooldownMultiplier")
				.orElse(1.0D));
		allowAllBranches = tag.getBoolean("ServerAllowAllBranches").orElse(true);
		DATA.load(tag);
		// Bump the revision whenever the ranks change so dependent views can refresh.
		int updatedRanksHash = DATA.ranks().hashCode();
		// The first accept always bumps the revision. After that, it changes only when the rank
		// map's hash differs from the previous sync.
		if (!initialized || updatedRanksHash != ranksHash) skillsRevision++;
		ranksHash = updatedRanksHash;
		// Recomputed after load, because it is derived from the freshly loaded data.
		maximumMana = SkillManager.maximumMana(DATA);

		// previousEarned is read before load. Skipping the first sync stops the initial load from
		// 0 from showing as a newly earned point.
		if (initialized && DATA.totalEarned() > previousEarned) {
			pointEarnedAt = System.currentTimeMillis();
		}
		initialized = true;
	}

	public static PlayerSkillData data() {
		return DATA;
	}

	public static void setLastResult(boolean success, String key) {
		lastSuccess = success;
		lastResultKey = key;
		resultChangedAt = System.currentTimeMillis();
	}

	public static boolean lastSuccess() {
		return lastSuccess;
	}

	public static String lastResultKey() {
		return lastResultKey;
	}

	public static boolean hasFreshResult() {
		// A result counts as fresh for 4.5 seconds, and never while the key is empty.
		return !lastResultKey.isEmpty()
				&& System.currentTimeMillis() - resultChangedAt < 4500L;
	}

	public static boolean hasFreshPointEarned() {
		// pointEarnedAt starts at 0, so this stays false until a point is actually earned after
		// the first sync.
		return System.currentTimeMillis() - pointEarnedAt < 850L;
	}

	public static int skillsRevision() {
		return skillsRevision;
	}

	public static int maximumMana() {
		return maximumMana;
	}

	public static int maximumSkillRank() {
		return maximumSkillRank;
	}

	public static int resetCost() {
		return resetCost;
	}

	public static double cooldownMultiplier() {
		return cooldownMultiplier;
	}

	public static boolean allowAllBranches() {
		return allowAllBranches;
	}

	public static void clear() {
		DATA.load(new CompoundTag());
		lastSuccess = false;
		lastResultKey = "";
		resultChangedAt = 0L;
		pointEarnedAt = 0L;
		initialized = false;
		ranksHash = 0;
		// Incremented rather than reset, so views keyed on the revision still notice the wipe.
		// initialized is cleared, so the next accept bumps it again.
		skillsRevision++;
		maximumMana = 100;
		maximumSkillRank = 5;
		resetCost = 5;
		cooldownMultiplier = 1.0D;
		allowAllBranches = true;
	}
}
