// Stand-in for Minecraft's server-side player (the host can't be had here).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /**
     * Fixed at construction, whereas Minecraft's player takes its level from the server's operator
     * list.
     */
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, Level level, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    /** getServer */
    public MinecraftServer m_20194_() { return server; }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() { return new CommandSourceStack(this, permissionLevel); }
}
