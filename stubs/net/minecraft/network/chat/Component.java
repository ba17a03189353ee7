// Stand-in for Minecraft's chat text (the host can't be had here).
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    String getString();
}
