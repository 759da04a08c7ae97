/*
 * Draws the skill tree screen's backdrop and the lines between skill node widgets. It paints a
 * gradient starfield, prerequisite links coloured by what the player has learned, a highlighted
 * route, and dashed synergy links. Each line pass reads node positions from the widgets'
 * screenX/screenY and drops segments outside the viewport through segmentVisible before calling
 * drawLine. drawLine turns a line into a rotated, scaled fill rectangle on the pose stack. The
 * class keeps no state, so callers pass the identifier-to-widget map and player data on every
 * call.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillSynergyRegistry;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class SkillTreeRenderer {

    public void renderBackground(GuiGraphics graphics, int width, int height, long time) {
        graphics.fillGradient(0, 0, width, height, 0xFF050817, 0xFF160B29);

        // The 95 stars sit at fixed pseudo-random spots, so they stay put from frame to frame. For
        // example, index 2 at width 400 gives x = (2*149+31) mod 400 = 329. Math.max(1, …) avoids
        // a modulo by zero when the width or height is 0.
        for (int index = 0; index < 95; index++) {
            int x = Math.floorMod(index * 149 + 31, Math.max(1, width));
            int y = Math.floorMod(index * 83 + 17, Math.max(1, height));
            // Alpha swings between 30 and 90 as time grows. Each star is shifted in phase by its
            // index, so they twinkle out of step. The clamp keeps the value in 25–100 before it is
            // shifted into the alpha byte above the pale blue RGB. Every eleventh star (indices 0,
            // 11, 22…) is drawn 2 pixels wide.
            int alpha = 60 + (int) (Math.sin(time / 650.0D + index) * 30);
            graphics.fill(x, y, x + (index % 11 == 0 ? 2 : 1), y + 1, Mth.clamp(alpha, 25, 100) << 24 | 0xC9D9FF);
        }
    }

    /**
     * Only children from the visible list start a connection. Their parents only need to be
     * present in byId, so a link to an off-list parent is still drawn when it passes the viewport
     * test.
     */
    public void renderConnections(
            GuiGraphics graphics,
            List<SkillNodeWidget> visible,
            Map<Identifier, SkillNodeWidget> byId,
            PlayerSkillData data,
            int viewportWidth,
            int viewportHeight
    ) {
        for (SkillNodeWidget child : visible) {
            for (Identifier prerequisiteId : child.definition().prerequisites()) {
                renderConnection(graphics, child, prerequisiteId, byId, data, viewportWidth, viewportHeight, false);
            }

            for (Identifier prerequisiteId : child.definition().alternativePrerequisites()) {
                renderConnection(graphics, child, prerequisiteId, byId, data, viewportWidth, viewportHeight, true);
            }
        }
    }

    /**
     * Draws only the edges whose two ends are both in the route. Required links get the thicker
     * 2.7 amber line and alternative links the 2.2 violet one. A route id with no widget is
     * skipped here, and a missing parent is skipped by renderHighlighted's null check.
     */
    public void renderSelectedRoute(
            GuiGraphics graphics,
            Set<Identifier> route,
            Map<Identifier, SkillNodeWidget> byId,
            int viewportWidth,
            int viewportHeight
    ) {
        if (route.isEmpty()) {
            return;
        }

        for (Identifier childId : route) {
            SkillNodeWidget child = byId.get(childId);
            if (child == null) {
                continue;
            }

            for (Identifier parentId : child.definition().prerequisites()) {
                if (!route.contains(parentId)) {
                    continue;
                }

                renderHighlighted(
                        graphics,
                        byId.get(parentId),
                        child,
                        viewportWidth,
                        viewportHeight,
                        0xE9FFB94F,
                        2.7F
                );
            }

            for (Identifier parentId : child.definition().alternativePrerequisites()) {
                if (!route.contains(parentId)) {
                    continue;
                }

                renderHighlighted(
                        graphics,
                        byId.get(parentId),
                        child,
                        viewportWidth,
                        viewportHeight,
                        0xD8A67CFF,
                        2.2F
                );
            }
        }
    }

    /**
     * Walks every registered synergy pair. Pairs with either end missing from byId are skipped.
     * The colour is brighter and more opaque (alpha 0xE8 against 0x6A) when SkillSynergyRegistry
     * reports the synergy active for this player.
     */
    public void renderSynergies(
            GuiGraphics graphics,
            Map<Identifier, SkillNodeWidget> byId,
            PlayerSkillData data,
            int viewportWidth,
            int viewportHeight
    ) {
        for (SkillSynergyRegistry.Synergy synergy : SkillSynergyRegistry.ALL) {
            SkillNodeWidget first = byId.get(synergy.first());
            SkillNodeWidget second = byId.get(synergy.second());
            if (first == null || second == null) {
                continue;
            }

            if (!segmentVisible(first.screenX(), first.screenY(), second.screenX(), second.screenY(), viewportWidth, viewportHeight)) {
                continue;
            }

            int color = SkillSynergyRegistry.active(data, synergy)
                    ? 0xE85EF0E4
                    : 0x6A7A4BB4;

            // Dashed line: draw every other twelfth of the segment
            double dx = second.screenX() - first.screenX();
            double dy = second.screenY() - first.screenY();
            // Segments 0, 2, 4, 6, 8 and 10 each draw one twelfth of the line, giving six dashes.
            // For example, segment 4 spans from 4/12 to 5/12 of the way from first to second.
            for (int segment = 0; segment < 12; segment += 2) {
                double start = segment / 12.0D;
                double end = (segment + 1) / 12.0D;
                drawLine(
                        graphics,
                        first.screenX() + dx * start,
                        first.screenY() + dy * start,
                        first.screenX() + dx * end,
                        first.screenY() + dy * end,
                        color,
                        1.5F
                );
            }
        }
    }

    /**
     * The first widget can be null because callers pass byId.get(parentId) unchecked. Both ends
     * are therefore null-checked before anything is drawn.
     */
    private static void renderHighlighted(
            GuiGraphics graphics,
            SkillNodeWidget first,
            SkillNodeWidget second,
            int viewportWidth,
            int viewportHeight,
            int color,
            float width
    ) {
        if (first == null || second == null) {
            return;
        }

        if (!segmentVisible(first.screenX(), first.screenY(), second.screenX(), second.screenY(), viewportWidth, viewportHeight)) {
            return;
        }

        drawLine(
                graphics,
                first.screenX(),
                first.screenY(),
                second.screenX(),
                second.screenY(),
                color,
                width
        );
    }

    private static void renderConnection(
            GuiGraphics graphics,
            SkillNodeWidget child,
            Identifier prerequisiteId,
            Map<Identifier, SkillNodeWidget> byId,
            PlayerSkillData data,
            int viewportWidth,
            int viewportHeight,
            boolean alternative
    ) {
        SkillNodeWidget parent = byId.get(prerequisiteId);
        if (parent == null) {
            return;
        }

        if (!segmentVisible(parent.screenX(), parent.screenY(), child.screenX(), child.screenY(), viewportWidth, viewportHeight)) {
            return;
        }

        // Colour priority runs as follows. Both learned gives a gold 2.2-wide line, and only the
        // parent learned gives violet. Otherwise alternative links are slightly brighter than
        // required ones. A learned child whose parent is not learned falls through to the
        // unlearned colours.
        boolean bothLearned = data.hasSkill(prerequisiteId) && data.hasSkill(child.definition().id());
        boolean parentLearned = data.hasSkill(prerequisiteId);
        int color = bothLearned ? 0xD9FFD767
                : parentLearned ? 0xB07978ED
                : alternative ? 0x80505F83
                : 0x6640475A;

        drawLine(
                graphics,
                parent.screenX(),
                parent.screenY(),
                child.screenX(),
                child.screenY(),
                color,
                bothLearned ? 2.2F : 1.1F
        );
    }

    // Draws a rotated, scaled rectangle from (x1, y1) to (x2, y2)
    private static void drawLine(GuiGraphics graphics, double x1, double y1, double x2, double y2, int color, float thickness) {
        // For example, (0,0) to (3,4) gives length 5 and an angle of about 53.13°. The degree
        // value is converted back to radians for rotate, so the angle passed is the original atan2
        // result.
        double dx = x2 - x1;
        double dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));

        // Push and pop confine the translate, rotate and scale to this line, so later drawing uses
        // the caller's pose.
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) x1, (float) y1);
        graphics.pose().rotate((float) Math.toRadians(degrees));
        graphics.pose().scale(1.0F, thickness);
        // After the scale, the band from y -1 to 1 is 2*thickness pixels tall and centred on the
        // line. The length is truncated to an int and kept at least 1 pixel.
        graphics.fill(0, -1, Math.max(1, (int) length), 1, color);
        graphics.pose().popMatrix();
    }

    /**
     * Tests only the segment's bounding box, with a 50-pixel margin left and right and none above
     * or below. A diagonal segment whose box overlaps the viewport counts as visible even if the
     * line itself misses it.
     */
    private static boolean segmentVisible(double x1, double y1, double x2, double y2, int width, int height) {
        return Math.max(x1, x2) >= -50
                && Math.min(x1, x2) <= width + 50
                && Math.max(y1, y2) >= 0
                && Math.min(y1, y2) <= height;
    }
}
