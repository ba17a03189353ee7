// Stand-in for Minecraft's placeable item type (the host can't be had here).
package net.minecraft.world.item;

public class BlockItem extends Item {
}
