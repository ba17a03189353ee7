// Stand-in for Minecraft's chest (the host can't be had here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;

public class ChestBlockEntity extends BlockEntity implements Container {
    public ChestBlockEntity(BlockPos pos) { super(pos); }
}
