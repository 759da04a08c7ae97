// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder, written for Astral Skill Tree.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
