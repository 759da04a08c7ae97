// Stand-in for Forge's net.minecraftforge.common.capabilities.AutoRegisterCapability, written for Astral Skill Tree.
package net.minecraftforge.common.capabilities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a capability type; capabilities here need no registration, CapabilityManager.get makes them. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoRegisterCapability {
}
