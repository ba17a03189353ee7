// Stand-in for Minecraft's shader (the renderer is not rebuilt here).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
