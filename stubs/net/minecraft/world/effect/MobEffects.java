// Stand-in for Minecraft's effects (the host can't be had here).
package net.minecraft.world.effect;

public class MobEffects {
    /** GLOWING */
    public static final MobEffect f_19619_ = new MobEffect("glowing");
}
