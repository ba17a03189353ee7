// Stand-in for Minecraft's block entity (the host can't be had here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BlockEntity {
    private final BlockPos pos;

    public BlockEntity(BlockPos pos) { this.pos = pos; }

    /** getBlockPos */
    public BlockPos m_58899_() { return pos; }
}
