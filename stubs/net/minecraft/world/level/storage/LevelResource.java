// Stand-in for Minecraft's world folder names (the host can't be had here).
package net.minecraft.world.level.storage;

public record LevelResource(String path) {
    /** ROOT */
    public static final LevelResource f_78182_ = new LevelResource(".");
}
