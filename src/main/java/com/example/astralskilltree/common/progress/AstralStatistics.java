package com.example.astralskilltree.common.progress;

import java.util.Locale;

/** Keys and formatting of the statistics recorded in PlayerSkillData. */
public final class AstralStatistics {
    /** Statistic key counting the triggers of one synergy. */
    public static String synergy(String synergyId) {
        return "synergy_" + synergyId;
    }

    /** Formats a statistic kept in thousandths as a decimal number. */
    public static String decimal(long milli) {
        return String.format(Locale.ROOT, "%.1f", milli / 1000.0D);
    }

    private AstralStatistics() {
    }
}
