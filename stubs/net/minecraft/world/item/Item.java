// Stand-in for Minecraft's item type (the host can't be had here).
package net.minecraft.world.item;

public class Item {
}
