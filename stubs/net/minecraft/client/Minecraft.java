// Stand-in for Minecraft's client (the host can't be had here): its player and options.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    /** options */
    public final Options f_91066_ = new Options();

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }
}
