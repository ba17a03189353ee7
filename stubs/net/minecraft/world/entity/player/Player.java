// Stand-in for Minecraft's player (the host can't be had here): each message the player receives
// is printed as "[Name] text", as the player's screen would show it.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(level, profile.getId(), profile.getName());
        this.profile = profile;
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    /** sendSystemMessage */
    @Override
    public void m_213846_(Component message) { m_240418_(message, false); }

    /** sendSystemMessage; overlay puts it on the action bar */
    public void m_240418_(Component message, boolean overlay) {
        System.out.println("[" + profile.getName() + "] " + (overlay ? "(action bar) " : "") + message.getString());
    }
}
