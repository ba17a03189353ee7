// Stand-in for Minecraft's server (the host can't be had here): its world folder, players and profiles.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();

    public MinecraftServer(Path worldFolder) { this.worldFolder = worldFolder; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) { return worldFolder.resolve(resource.path()); }

    /** getProfileCache */
    public GameProfileCache m_129927_() { return profileCache; }
}
