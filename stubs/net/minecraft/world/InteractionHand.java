// Stand-in for Minecraft's hands (the host can't be had here).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
