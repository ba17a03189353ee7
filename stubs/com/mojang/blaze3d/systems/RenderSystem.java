// Stand-in for Mojang's render state (the renderer is not rebuilt here): state changes do nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void setShader(Supplier<ShaderInstance> shader) {}
    public static void lineWidth(float width) {}
}
