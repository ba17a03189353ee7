// Stand-in for Forge's key conflict contexts (the host can't be had here).
package net.minecraftforge.client.settings;

public enum KeyConflictContext { IN_GAME }
