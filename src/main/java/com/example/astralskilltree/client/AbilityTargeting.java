/*
 * Holds one client-side aiming state for an ability slot and turns it into a Preview that says
 * where the skill would land. begin stores the slot and skill and builds a preview at once. tick
 * rebuilds the preview every client tick, cancels when aiming can no longer go on, and spawns dust
 * particles for it every few ticks. update picks a shape and size from the skill's effect type and
 * rank, or from its branch and level for custom mechanic effects, and uses block clips, collision
 * checks or an entity search to place the end point. All state is static, so only one aim can be
 * active at a time.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AbilityTargeting {
    /**
     * -1 means no slot is being aimed; cancel restores it.
     */
    private static int slot = -1;
    private static SkillDefinition definition;
    private static Preview preview;
    /**
     * Counts ticks since begin; it throttles particle spawning and also sets the rotation of the
     * ring animation.
     */
    private static int ticks;

    private AbilityTargeting() {
    }

    public static void begin(int selectedSlot, SkillDefinition selected) {
        slot = selectedSlot;
        definition = selected;
        ticks = 0;
        // Builds a preview right away, so isAiming can be true before the first tick runs.
        update(Minecraft.getInstance());
    }

    public static void confirm() {
        // The slot and skill are copied first because cancel clears the static fields, and aiming
        // is already over by the time activate runs.
        int activatedSlot = slot;
        SkillDefinition activated = definition;
        cancel();
        if (activated != null) {
            ClientAbilitySlots.activate(activatedSlot, activated);
        }
    }

    public static void cancel() {
        slot = -1;
        definition = null;
        preview = null;
        ticks = 0;
    }

    public static boolean isAiming() {
        // A stored definition alone is not enough, since update leaves preview null when there is
        // no player or level.
        return definition != null && preview != null;
    }

    public static int slot() {
        return slot;
    }

    public static Preview preview() {
        return preview;
    }

    public static void tick(Minecraft minecraft) {
        if (definition == null) {
            return;
        }
        // A missing player or level, any open screen, or a dead player ends the aim.
        if (minecraft.player == null || minecraft.level == null || minecraft.screen != null || !minecraft.player.isAlive()) {
            cancel();
            return;
        }
        update(minecraft);
        // Spawns particles less often at lower density, but never more often than every third
        // tick: density 1.0 gives 4, density 0.5 gives 8, and density 2.0 gives round(2) = 2,
        // which is raised to 3.
        int interval = Math.max(3, (int) Math.round(4 / ClientConfig.PARTICLE_DENSITY.get()));
        // Because of the short-circuit, ticks only advances while a preview exists.
        if (preview != null && ++ticks % interval == 0) {
            renderWorldPreview(minecraft, preview);
        }
    }

    private static void update(Minecraft minecraft) {
        if (definition == null || minecraft.player == null || minecraft.level == null) {
            preview = null;
            return;
        }
        PlayerSkillData data = ClientSkillState.data();
        // Rank is at least 1, so a skill with no ranks still previews at rank-1 sizes.
        int rank = Math.max(1, data.rank(definition.id()));
        String effect = definition.effect().type();
        Vec3 origin = minecraft.player.position().add(0.0, 0.08, 0.0);
        Vec3 eye = minecraft.player.getEyePosition();
        Vec3 look = minecraft.player.getLookAngle().normalize();
        // Drops the alpha byte and keeps only the RGB the dust particles take.
        int color = AstralUi.branchColor(definition.branch()) & 0xFFFFFF;

        // Sizes are in blocks and often grow with rank: blink at rank 2 gives a teleport range of
        // 7.0 + 2 = 9.0.
        preview = switch (effect) {
            case "arcane_bolt" -> projectile(minecraft, eye, look, 20.0, 0.85, color);
            case "phase_step" -> teleport(minecraft, origin, look, 4.5 + rank, 0.75, color);
            case "blink" -> teleport(minecraft, origin, look, 7.0 + rank, 0.9, color);
            case "rift_travel" -> teleport(minecraft, origin, look, 12.0, 1.15, color);
            case "dash", "afterimage" -> directional(minecraft, origin, look, 3.0, 0.7, color, Shape.DASH);
            case "movement_speed" -> directional(minecraft, origin, look, 2.6 + rank * 0.25, 0.7, color, Shape.DASH);
            // The radius comes from the effect's "radius" value, or 4.0 when it has none, plus the
            // rank: rank 3 with no value gives 7.0.
            case "shockwave", "reality_fracture", "world_root" -> area(origin, definition.effect().value("radius", 4.0) + rank, color, Shape.SELF_AREA, true, null);
            case "melee_damage" -> area(origin, 2.5 + rank * 0.5, color, Shape.SELF_AREA, true, null);
            case "time_fracture" -> area(origin, 9.0, color, Shape.SELF_AREA, true, null);
            case "mana_capacity" -> area(origin, 3.0 + rank, color, Shape.SELF_AREA, true, null);
            case "astral_power" -> area(origin, 5.0 + rank, color, Shape.SELF_AREA, true, null);
            case "vein_sense", "ore_echo" -> area(origin, 8.0, color, Shape.SCAN, true, null);
            case "mining_speed" -> area(origin, 5.0 + rank, color, Shape.SCAN, true, null);
            case "inventory_magnet" -> area(origin, 8.0, color, Shape.SCAN, true, null);
            case "world_shaper" -> {
                // Aims at the block four steps ahead in the facing direction and one below; its
                // center is then raised 0.55.
                BlockPos target = minecraft.player.blockPosition().relative(minecraft.player.getDirection(), 4).below();
                Vec3 center = Vec3.atCenterOf(target).add(0.0, 0.55, 0.0);
                yield trajectoryArea(origin, center, 2.5, color, Shape.GROUND_AREA, true, null);
            }
            case "summon_mastery", "bone_servant" -> {
                Vec3 center = Vec3.atBottomCenterOf(minecraft.player.blockPosition().relative(minecraft.player.getDirection())).add(0.0, 0.08, 0.0);
                yield trajectoryArea(origin, center, 1.25, color, Shape.SUMMON, true, null);
            }
            case "army_of_one" -> area(origin, 3.0 + rank * 0.25, color, Shape.SUMMON, true, null);
            // Only valid once both a last portal dimension and a last portal position are known.
            case "portal_memory" -> area(
                origin,
                1.25,
                color,
                Shape.SELF,
                data.lastPortalDimension() != null && data.lastPortalPosition() != null,
                null
            );
            // Any other effect type that contains "_mechanic_" is shaped by branch and level
            // instead; all remaining types get a small self marker.
            default -> effect.contains("_mechanic_")
                ? customMechanicPreview(minecraft, origin, eye, look, rank, color)
                : area(origin, 1.25, color, Shape.SELF, true, null);
        };
    }

    /**
     * Preview for custom mechanic effects, shaped by the skill's branch and level.
     */
    private static Preview customMechanicPreview(
        Minecraft minecraft,
        Vec3 origin,
        Vec3 eye,
        Vec3 look,
        int rank,
        int color
    ) {
        // Within each branch the skill level picks the shape, and most other levels fall back to a
        // self-centered area.
        int level = definition.level();
        return switch (definition.branch()) {
            // Levels 8 and 13 dash 4 + rank blocks, level 15 a fixed 7.0, and the radius grows by
            // 0.2 per rank.
            case SPEED -> level == 13 || level == 8 || level == 15
                ? directional(minecraft, origin, look, level == 15 ? 7.0 : 4.0 + rank, 1.0 + rank * 0.20D, color, Shape.DASH)
                : area(origin, 4.0 + rank, color, Shape.SELF_AREA, true, null);
            case MAGIC -> level == 13
                ? teleport(minecraft, origin, look, 8.0 + rank * 2.0, 1.0, color)
                : level == 8
                    ? projectile(minecraft, eye, look, 24.0, 1.0, color)
                    : area(origin, 7.0 + rank, color, Shape.SELF_AREA, true, null);
            // The teleport marker is valid only while a last portal position is known.
            case DIMENSIONS -> level == 13 || level == 15
                ? area(origin, 1.4, color, Shape.TELEPORT, ClientSkillState.data().lastPortalPosition() != null, null)
                : area(origin, 6.0 + rank, color, Shape.SELF_AREA, true, null);
            case TECHNOLOGY -> level == 8
                ? area(origin, 6.0 + rank, color, Shape.SCAN, true, null)
                : level == 13
                    ? projectile(minecraft, eye, look, 28.0, 0.8, color)
                    : area(origin, 8.0 + rank, color, Shape.SELF_AREA, true, null);
            case MINING -> area(origin, level == 15 ? 12.0 : 6.0 + rank, color, Shape.SCAN, true, null);
            case SUMMONING -> area(origin, 3.0 + rank, color, Shape.SUMMON, true, null);
            case STRENGTH -> level == 14
                ? projectile(minecraft, eye, look, 24.0, 0.8, color)
                : level == 13
                    ? directional(minecraft, origin, look, 5.0, 2.0, color, Shape.DASH)
                    : area(origin, 7.0 + rank, color, Shape.SELF_AREA, true, null);
            // The switch has no default and must cover every branch constant, so adding a branch
            // stops it compiling until a case is added here.
            case DEFENSE, SURVIVAL, NATURE, ALCHEMY, LEGENDARY ->
                area(origin, 7.0 + rank, color, Shape.SELF_AREA, true, null);
        };
    }

    /**
     * Ends on the nearest living entity close to the look ray; with none, it ends at the first
     * colliding block or at full range.
     */
    private static Preview projectile(Minecraft minecraft, Vec3 origin, Vec3 look, double range, double radius, int color) {
        LivingEntity target = findLookTarget(minecraft, origin, look, range);
        Vec3 end;
        if (target != null) {
            end = target.position().add(0.0, 0.08, 0.0);
        } else {
            Vec3 maximum = origin.add(look.scale(range));
            // Traces against block collision shapes only and passes through fluids.
            var hit = minecraft.level.clip(new ClipContext(origin, maximum, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.player));
            end = hit.getType() == HitResult.Type.MISS ? maximum : hit.getLocation();
        }
        // Valid only when an entity was found, and that entity's display name goes into the
        // preview.
        return new Preview(definition, slot, Shape.PROJECTILE, origin, end, radius, origin.distanceTo(end), color, target != null, target == null ? null : target.getDisplayName());
    }

    /**
     * Searches back from full range in 0.5-block steps, down to 1.5, for the first spot where the
     * player's bounding box fits: range 9 tries 9, 8.5, and so on down to 1.5, which is 16
     * candidates.
     */
    private static Preview teleport(Minecraft minecraft, Vec3 origin, Vec3 look, double range, double radius, int color) {
        Vec3 landing = null;
        for (double distance = range; distance >= 1.5; distance -= 0.5) {
            Vec3 candidate = minecraft.player.position().add(look.scale(distance));
            AABB box = minecraft.player.getBoundingBox().move(candidate.subtract(minecraft.player.position()));
            if (minecraft.level.noCollision(minecraft.player, box)) {
                landing = candidate.add(0.0, 0.08, 0.0);
                break;
            }
        }
        // With no spot that fits, the end shows full range but the preview is invalid.
        Vec3 end = landing == null ? origin.add(look.scale(range)) : landing;
        return new Preview(definition, slot, Shape.TELEPORT, origin, end, radius, origin.distanceTo(end), color, landing != null, null);
    }

    private static Preview directional(Minecraft minecraft, Vec3 origin, Vec3 look, double range, double radius, int color, Shape shape) {
        Vec3 maximum = origin.add(look.scale(range));
        // Raises the trace 0.6 so it runs at body height and does not hit the floor; on a hit the
        // end is lowered 0.5, leaving it 0.1 above the unraised line.
        var hit = minecraft.level.clip(new ClipContext(origin.add(0.0, 0.6, 0.0), maximum.add(0.0, 0.6, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.player));
        Vec3 end = hit.getType() == HitResult.Type.MISS ? maximum : hit.getLocation().add(0.0, -0.5, 0.0);
        // Directional previews are always valid, whatever the trace hits.
        return new Preview(definition, slot, shape, origin, end, radius, origin.distanceTo(end), color, true, null);
    }

    /**
     * Start and center are the same point with distance 0, so the renderer draws only the ring and
     * no trajectory line.
     */
    private static Preview area(Vec3 center, double radius, int color, Shape shape, boolean valid, Component targetName) {
        return new Preview(definition, slot, shape, center, center, radius, 0.0, color, valid, targetName);
    }

    private static Preview trajectoryArea(Vec3 origin, Vec3 center, double radius, int color, Shape shape, boolean valid, Component targetName) {
        return new Preview(definition, slot, shape, origin, center, radius, origin.distanceTo(center), color, valid, targetName);
    }

    /**
     * Returns the living entity closest along the ray within range, among those within 1.5 blocks
     * of it; returns null when none qualifies.
     */
    private static LivingEntity findLookTarget(Minecraft minecraft, Vec3 eye, Vec3 look, double range) {
        LivingEntity best = null;
        double bestDistance = range;
        // The candidate box is the player's box swept along the full look vector, grown by 2 on
        // every side.
        AABB search = minecraft.player.getBoundingBox().expandTowards(look.scale(range)).inflate(2.0);
        for (LivingEntity candidate : minecraft.level.getEntitiesOfClass(LivingEntity.class, search, target ->
            target != minecraft.player && target.isAlive() && minecraft.player.hasLineOfSight(target)
        )) {
            // The projection of the candidate's eye onto the look direction, which is its distance
            // along the ray.
            double along = candidate.getEyePosition().subtract(eye).dot(look);
            if (along < 0.0 || along > range) {
                continue;
            }
            // This is a squared distance, so 2.25 means within 1.5 blocks of the ray; bestDistance
            // starts at range and only shrinks.
            double off = candidate.getEyePosition().distanceToSqr(eye.add(look.scale(along)));
            if (off < 2.25 && along < bestDistance) {
                best = candidate;
                bestDistance = along;
            }
        }
        return best;
    }

    private static void renderWorldPreview(Minecraft minecraft, Preview value) {
        if (!ModConfig.ENABLE_PARTICLES.get() || !ClientConfig.SHOW_TARGETING_TRAJECTORY.get()) {
            return;
        }
        // Invalid previews switch to a fixed warning color.
        int color = value.valid ? value.color : 0xF05462;
        DustParticleOptions trajectoryDust = new DustParticleOptions(color, 0.42F);
        DustParticleOptions ringDust = new DustParticleOptions(color, 0.36F);

        // Short trajectory line from the start point towards the target center.
        if (value.start.distanceToSqr(value.center) > 0.04) {
            // Draws points at 2/9 through 8/9 of the way, leaving out both ends, and only when
            // start and center are more than 0.2 apart, since 0.04 is 0.2 squared.
            for (int i = 2; i <= 8; i++) {
                double t = i / 9.0D;
                Vec3 point = value.start.lerp(value.center, t);
                minecraft.level.addParticle(trajectoryDust, point.x, point.y + 0.06, point.z, 0, 0, 0);
            }
        }

        // Large rings (radius 5 or more) start from 18 points and smaller ones from 14, scaled by
        // density with a floor of 6: radius 7 at density 0.5 gives 9 points.
        int points = Math.max(6, (int) Math.round((value.radius >= 5.0 ? 18 : 14) * ClientConfig.PARTICLE_DENSITY.get()));
        // The ring turns 0.08 radians for each counted tick.
        double animatedOffset = ticks * 0.08;
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points + animatedOffset;
            Vec3 point = value.center.add(Math.cos(angle) * value.radius, 0.04, Math.sin(angle) * value.radius);
            minecraft.level.addParticle(ringDust, point.x, point.y, point.z, 0.0, 0.006, 0.0);
        }
        // A brighter center marker, with its color set by validity.
        minecraft.level.addParticle(
            new DustParticleOptions(value.valid ? 0xF8F4FF : 0xFF5C69, 0.72F),
            value.center.x,
            value.center.y + 0.08,
            value.center.z,
            0.0,
            0.01,
            0.0
        );
    }

    /**
     * How a preview is drawn and labelled; the suffixes do not always match the constant names,
     * for example SELF_AREA uses "area".
     */
    public enum Shape {
        PROJECTILE("projectile"),
        TELEPORT("teleport"),
        DASH("dash"),
        SELF_AREA("area"),
        GROUND_AREA("ground"),
        SCAN("scan"),
        SUMMON("summon"),
        SELF("self");

        private final String translationSuffix;

        Shape(String translationSuffix) {
            this.translationSuffix = translationSuffix;
        }

        public Component label() {
            return Component.translatable("hud.astral_skill_tree.aim_shape_" + translationSuffix);
        }
    }

    /**
     * The start equals the center for area previews, and the distance is measured from start to
     * center.
     */
    public record Preview(SkillDefinition definition, int slot, Shape shape, Vec3 start, Vec3 center, double radius,
                          double distance, int color, boolean valid, Component targetName) {
    }
}
