// Stand-in for Minecraft's inventory type (the host can't be had here).
package net.minecraft.world;

public interface Container {
}
