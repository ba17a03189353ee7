// Stand-in for Minecraft's items (the host can't be had here).
package net.minecraft.world.item;

public class Items {
    /** DRAGON_EGG */
    public static final Item f_42104_ = new BlockItem();
    /** STONE */
    public static final Item f_41905_ = new BlockItem();
}
