/*
 * Draws red vertical lines at the corners of the chunks around the local player, toggled by a key.
 * The client tick handler polls the toggle key mapping, flips a static flag and tells the player
 * the new state in chat. The render handler reads that flag at the after-particles stage and, when
 * it is set, builds one batch of line vertices for a 7x7 chunk grid centred on the player's chunk.
 * The flag is the only state shared between the two handlers.
 */
package com.example.factions.client;

import com.example.factions.Factions;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Handles all client-side game events related to the faction mod.
 */
@Mod.EventBusSubscriber(modid = Factions.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientEvents {
    // State for chunk border visibility
    private static boolean showChunkBorders = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            // Check for key press to toggle chunk borders
            while (KeyBindings.TOGGLE_CHUNK_BORDERS.m_90859_()) {
                showChunkBorders = !showChunkBorders;
                Minecraft.m_91087_().f_91074_.m_213846_(
                        Component.m_237113_("Chunk borders " + (showChunkBorders ? "shown" : "hidden"))
                );
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only render once the particle stage has been drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        if (showChunkBorders) {
            renderChunkBorders(event);
        }
    }

    private static void renderChunkBorders(RenderLevelStageEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // drawChunkBoundary also reads this same local player, so stopping here keeps both from
        // dereferencing null.
        if (player == null) return;

        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = event.getCamera().m_90583_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bufferBuilder = tesselator.m_85915_();

        // Depth testing hides lines behind terrain; it is switched off again after the batch is
        // drawn.
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.lineWidth(2.0F);

        // DEBUG_LINES pairs consecutive vertices into separate segments, so each chunk's eight
        // vertices make four lines.
        bufferBuilder.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);

        // The push here is matched by the pop after drawing, which leaves the shared pose stack as
        // the event supplied it.
        poseStack.m_85836_();
        // Shifting by minus the camera position lets vertices be given in world coordinates while
        // the matrix makes them camera-relative.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        int playerChunkX = player.m_146902_().f_45578_;
        int playerChunkZ = player.m_146902_().f_45579_;
        int renderRadius = 3; // Render a 7x7 grid around the player

        // Seven by seven chunks give 49 calls and 392 vertices; corners shared by neighbouring
        // chunks are emitted once per chunk.
        for (int cX = playerChunkX - renderRadius; cX <= playerChunkX + renderRadius; cX++) {
            for (int cZ = playerChunkZ - renderRadius; cZ <= playerChunkZ + renderRadius; cZ++) {
                // Draw the four vertical corner lines of each chunk.
                drawChunkBoundary(bufferBuilder, matrix, cX, cZ);
            }
        }

        // Draws the whole batch at once, after every chunk in the grid has been added.
        tesselator.m_85914_();
        poseStack.m_85849_();
        RenderSystem.disableDepthTest();
    }

    private static void drawChunkBoundary(BufferBuilder buffer, Matrix4f matrix, int chunkX, int chunkZ) {
        // Lines span 32 blocks below and above the player's current Y, 64 blocks in all, and
        // follow the player as they move vertically.
        double playerY = Minecraft.m_91087_().f_91074_.m_20186_();
        double minY = playerY - 32;
        double maxY = playerY + 32;

        // Chunk coordinates times 16 give the chunk's minimum block corner, so chunk -2 spans X
        // -32 to -16.
        double startX = chunkX * 16;
        double startZ = chunkZ * 16;
        double endX = startX + 16;
        double endZ = startZ + 16;

        // Red with some transparency.
        // Format is (R, G, B, A) where each component is a float from 0.0 to 1.0.
        float r = 1.0f;
        float g = 0.0f;
        float b = 0.0f;
        float a = 0.75f; // 75% opaque

        // Vertical line at the North-West corner
        buffer.m_252986_(matrix, (float) startX, (float) minY, (float) startZ).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, (float) startX, (float) maxY, (float) startZ).m_85950_(r, g, b, a).m_5752_();

        // Vertical line at the North-East corner
        buffer.m_252986_(matrix, (float) endX, (float) minY, (float) startZ).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, (float) endX, (float) maxY, (float) startZ).m_85950_(r, g, b, a).m_5752_();

        // Vertical line at the South-West corner
        buffer.m_252986_(matrix, (float) startX, (float) minY, (float) endZ).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, (float) startX, (float) maxY, (float) endZ).m_85950_(r, g, b, a).m_5752_();

        // Vertical line at the South-East corner
        buffer.m_252986_(matrix, (float) endX, (float) minY, (float) endZ).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, (float) endX, (float) maxY, (float) endZ).m_85950_(r, g, b, a).m_5752_();
    }
}
