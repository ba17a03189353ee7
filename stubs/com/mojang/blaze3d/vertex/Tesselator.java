// Stand-in for Mojang's tesselator (the renderer is not rebuilt here): ending a batch hands its
// vertices to the screen, which the example host sets.
package com.mojang.blaze3d.vertex;

import java.util.List;
import java.util.function.Consumer;

import org.joml.Vector3f;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    /** Stand-in for the GPU: receives each batch drawn. */
    public static Consumer<List<Vector3f>> screen = batch -> {};

    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance */
    public static Tesselator m_85913_() { return INSTANCE; }
    /** getBuilder */
    public BufferBuilder m_85915_() { return builder; }

    /** end */
    public void m_85914_() {
        screen.accept(List.copyOf(builder.vertices()));
        builder.vertices().clear();
    }
}
