// Stand-in for Minecraft's damage source (the host can't be had here).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** entity: who caused the damage, or null for the environment */
    public DamageSource(Entity entity) { this.entity = entity; }

    /** getEntity */
    public Entity m_7639_() { return entity; }
}
