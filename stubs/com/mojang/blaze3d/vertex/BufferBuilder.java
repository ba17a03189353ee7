// Stand-in for Mojang's vertex buffer (the renderer is not rebuilt here): keeps each vertex given,
// moved by its matrix.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder {
    private final List<Vector3f> vertices = new ArrayList<>();

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { vertices.clear(); }

    /** vertex */
    public BufferBuilder m_252986_(Matrix4f matrix, float x, float y, float z) {
        // Positions only; the real builder also stores colour.
        vertices.add(matrix.transformPosition(new Vector3f(x, y, z)));
        return this;
    }

    /** color */
    public BufferBuilder m_85950_(float red, float green, float blue, float alpha) { return this; }

    /** endVertex */
    public void m_5752_() {}

    List<Vector3f> vertices() { return vertices; }
}
