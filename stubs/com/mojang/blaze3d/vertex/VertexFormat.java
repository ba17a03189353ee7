// Stand-in for Mojang's vertex format (the renderer is not rebuilt here).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { DEBUG_LINES }
}
