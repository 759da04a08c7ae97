// Stand-in for Mojang's com.mojang.blaze3d.pipeline.RenderPipeline, written for Astral Skill Tree.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
