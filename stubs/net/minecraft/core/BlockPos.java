// Stand-in for Minecraft's block position (the host can't be had here).
package net.minecraft.core;

/** Components: getX, getY, getZ. */
public record BlockPos(int m_123341_, int m_123342_, int m_123343_) {
}
