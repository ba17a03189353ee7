// Stand-in for Minecraft's entity (the host can't be had here): id, name, world and position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final UUID uuid;
    private final String name;
    private Vec3 position = new Vec3(0, 0, 0);

    protected Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** level */
    public Level m_9236_() { return level; }
    /** position */
    public Vec3 m_20182_() { return position; }
    /** getY */
    public double m_20186_() { return position.f_82480_; }
    /** setPos */
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }

    /** blockPosition */
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(position.f_82479_), (int) Math.floor(position.f_82480_), (int) Math.floor(position.f_82481_));
    }

    /** chunkPosition */
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    /** getName */
    public Component m_7755_() { return Component.m_237113_(name); }
    /** getDisplayName */
    public Component m_5446_() { return Component.m_237113_(name); }
    /** sendSystemMessage: entities other than players ignore it */
    public void m_213846_(Component message) {}
}
