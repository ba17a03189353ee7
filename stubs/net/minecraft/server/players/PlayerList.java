// Stand-in for Minecraft's player list (the host can't be had here): the online players.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** placeNewPlayer, without the network connection the stand-in has none of */
    public void m_11261_(ServerPlayer player) { players.add(player); }

    /** remove */
    public void m_11286_(ServerPlayer player) { players.remove(player); }

    /** getPlayer */
    public ServerPlayer m_11259_(UUID id) {
        return players.stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null);
    }

    /** getPlayerByName */
    public ServerPlayer m_11255_(String name) {
        return players.stream().filter(player -> player.m_36316_().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    /** broadcastSystemMessage */
    public void m_240416_(Component message, boolean overlay) {
        // Players only; the real list also sends it to the server console.
        players.forEach(player -> player.m_240418_(message, overlay));
    }
}
