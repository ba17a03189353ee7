// Stand-in for Minecraft's client options (the host can't be had here): the controls.
package net.minecraft.client;

public class Options {
    /** keyMappings */
    public KeyMapping[] f_92059_ = new KeyMapping[0];
}
