// Stand-in for Mojang's vertex formats (the renderer is not rebuilt here).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat();
}
