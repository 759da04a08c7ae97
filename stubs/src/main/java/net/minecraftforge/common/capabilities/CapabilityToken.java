// Stand-in for Forge's net.minecraftforge.common.capabilities.CapabilityToken, written for Astral Skill Tree.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;

/** Subclassed anonymously ({@code new CapabilityToken<Data>() {}}) so that its type argument names the capability. */
public abstract class CapabilityToken<T> {
    String getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0].getTypeName();
    }
}
