// Stand-in for Minecraft's key mapping (the host can't be had here): counts presses of its key
// while it is in the controls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.key = type.m_84895_(keyCode);
    }

    /** click: a press of the key reaches each mapping in the controls bound to it */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : Minecraft.m_91087_().f_91066_.f_92059_) {
            if (mapping.key.equals(key)) mapping.clickCount++;
        }
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
