/*
 * Forge event handlers that apply faction rules to players on the server. A per-instance map of
 * each player's last chunk drives territory entry messages and auto-claiming on tick. A static map
 * of PvP tags, filled by attack events, decides whether a later death costs the PvP or the PvE
 * power amount from FactionData's config. Block break, block place and right-click handlers all go
 * through hasPermission, which works through a fixed order of zone, membership, alliance, explicit
 * grant and siege-phase checks. Chat is cancelled and re-sent by hand, either to faction or ally
 * recipients or to everyone with a faction tag.
 */
package com.example.factions.events;

import com.example.factions.Factions;
import com.example.factions.faction.AccessPermission;
import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;
import com.example.factions.faction.FactionSiege;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The handlers are instance methods, so an instance of this class has to be registered on the
 * event bus; lastPlayerChunk belongs to that instance.
 */
public class PlayerEvents {

    /**
     * Last chunk seen for each online player, keyed by UUID. Comparing against it each tick is
     * what limits the territory and auto-claim work to chunk changes.
     */
    private final Map<UUID, ChunkPos> lastPlayerChunk = new ConcurrentHashMap<>();
    /**
     * Latest player hit for each victim. Each new hit overwrites the entry, and death or logout
     * removes it, so only the most recent attacker and time are kept.
     */
    private static final Map<UUID, PvpTracker> pvpTags = new ConcurrentHashMap<>();

    private record PvpTracker(UUID attackerId, long timestamp) {}

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
            if (faction != null) {
                // A member logging in marks the faction as online now and sets its inactivity
                // penalty level back to 0; players without a faction skip this.
                faction.setLastOnlineTimestamp(System.currentTimeMillis());
                faction.setInactivityPenaltyLevel(0);
            }
            // Seeding the current chunk makes the first tick see no change, so logging in shows no
            // territory message and triggers no auto-claim.
            lastPlayerChunk.put(player.m_20148_(), new ChunkPos(player.m_20183_()));
        }
    }
    
    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            lastPlayerChunk.remove(player.m_20148_());
            // Clearing the tag on logout means a player who reconnects starts untagged, so a later
            // environmental death counts as PvE.
            pvpTags.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, and only for server players.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            Faction playerFaction = FactionData.getFactionByPlayer(player.m_20148_());

            if (playerFaction != null) {
                FactionSiege siege = FactionData.getSiegeByAttacker(playerFaction.getName());
                if (siege != null) {
                    // The 40-tick effect is renewed every tick while the player's faction is
                    // attacking in a siege, so it lapses within 40 ticks after the siege ends.
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, true, false));
                }
            }

            ChunkPos currentChunk = new ChunkPos(player.m_20183_());
            ChunkPos lastChunk = lastPlayerChunk.get(player.m_20148_());

            // Everything below runs only when the player has changed chunk or has no stored chunk
            // yet.
            if (lastChunk == null || !lastChunk.equals(currentChunk)) {
                lastPlayerChunk.put(player.m_20148_(), currentChunk);

                Faction currentFaction = FactionData.getFactionByChunk(currentChunk);
                Faction lastFaction = lastChunk != null ? FactionData.getFactionByChunk(lastChunk) : null;

                // Compares Faction references. Walking between two wilderness chunks gives null
                // and null and shows nothing, and so does walking between two chunks of the same
                // faction object.
                if (currentFaction != lastFaction) {
                    if (currentFaction != null) {
                        player.m_240418_(Component.m_237113_("~ " + currentFaction.getName() + " ~").m_130940_(currentFaction.getColor()), true);
                        player.m_240418_(Component.m_237113_(currentFaction.getDescription()).m_130940_(ChatFormatting.GRAY), false);
                    } else {
                        player.m_240418_(Component.m_237113_("~ Wilderness ~").m_130940_(ChatFormatting.DARK_GREEN), true);
                    }
                }

                if (FactionData.isAutoClaiming(player.m_20148_())) {
                    // Auto-claim needs a faction admin. The return ends the handler, which has no
                    // work left after this block.
                    if (playerFaction == null || !playerFaction.isAdmin(player.m_20148_())) return;
                    Faction chunkOwner = FactionData.getFactionByChunk(currentChunk);
                    if (chunkOwner == null) {
                        // Claims are capped by power. With power 10, a faction holding 9 chunks
                        // claims a tenth, while one already holding 10 gets the refusal message.
                        if (playerFaction.getClaimedChunks().size() < playerFaction.getPower()) {
                            // The claim key joins the two ChunkPos fields with a comma and no
                            // space.
                            playerFaction.claimChunk(currentChunk.f_45578_ + "," + currentChunk.f_45579_);
                            player.m_240418_(Component.m_237113_("Auto-claimed new chunk.").m_130940_(ChatFormatting.GREEN), true);
                        } else {
                            player.m_240418_(Component.m_237113_("Cannot auto-claim: Not enough power.").m_130940_(ChatFormatting.RED), true);
                        }
                    }
                }
            }
        }
    }
    
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID victimId = player.m_20148_();
            Faction playerFaction = FactionData.getFactionByPlayer(victimId);

            if (playerFaction != null) {
                boolean isPvpDeath = false;
                // Converts seconds to milliseconds, and 1000L keeps the product in long
                // arithmetic. The default of 150 gives 150000 ms.
                long pvpTagDurationMs = FactionData.getConfig().pvpTagDurationSeconds * 1000L;

                // A killing blow whose m_7639_ entity is a player counts as PvP at once; the tag
                // map is consulted only otherwise.
                if (event.getSource().m_7639_() instanceof Player) {
                    isPvpDeath = true;
                } else {
                    PvpTracker tracker = pvpTags.get(victimId);
                    // Tag window example with the 150 s default: a player hit at time t who dies
                    // from a fall at t plus 100 s counts as PvP, while a death at t plus 151 s
                    // counts as PvE.
                    if (tracker != null && (System.currentTimeMillis() - tracker.timestamp()) < pvpTagDurationMs) {
                        isPvpDeath = true;
                    }
                }

                if (isPvpDeath) {
                    playerFaction.losePower(FactionData.getConfig().powerLossOnPvpDeath);
                    player.m_213846_(Component.m_237113_("Your faction lost " + FactionData.getConfig().powerLossOnPvpDeath + " power due to a PvP death.").m_130940_(ChatFormatting.RED));
                } else {
                    playerFaction.losePower(FactionData.getConfig().powerLossOnPveDeath);
                    player.m_213846_(Component.m_237113_("Your faction lost " + FactionData.getConfig().powerLossOnPveDeath + " power.").m_130940_(ChatFormatting.RED));
                }

                // If the dead member's faction is attacking in a siege, that siege is marked for
                // failure and every player on the server is told. The power loss above applies
                // either way.
                FactionSiege siege = FactionData.getSiegeByAttacker(playerFaction.getName());
                if (siege != null) {
                    siege.setMarkedForFailure(true);
                    player.m_20194_().m_6846_().m_240416_(Component.m_237113_("The siege against " + siege.getDefenderFactionName() + " has failed because " + player.m_7755_().getString() + " died!").m_130940_(ChatFormatting.RED), false);
                }
            }
            // The tag is removed on every player death, with or without a faction, so one hit
            // cannot classify a second death after respawn.
            pvpTags.remove(victimId);
        }
    }
    
    @SubscribeEvent
    public void onPlayerAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player victim) {
            if (event.getSource().m_7639_() instanceof Player attacker) {
                // Self-hits return here before any tag is written.
                if (victim.m_20148_().equals(attacker.m_20148_())) return;
                
                // The tag is written before the SafeZone check, so a hit cancelled there still
                // tags the victim.
                pvpTags.put(victim.m_20148_(), new PvpTracker(attacker.m_20148_(), System.currentTimeMillis()));

                Faction chunkFaction = FactionData.getFactionByChunk(new ChunkPos(victim.m_20183_()));
                // Only the victim's chunk matters, so an attacker standing outside a SafeZone
                // still cannot hit a victim inside one.
                if (chunkFaction != null && chunkFaction.getName().equals(FactionData.SAFE_ZONE_NAME)) {
                    event.setCanceled(true);
                    attacker.m_213846_(Component.m_237113_("You cannot harm players in a SafeZone.").m_130940_(ChatFormatting.RED));
                }
            }
        }
    }

    /**
     * Decides access for one action in one chunk and returns at the first rule that applies.
     * Bypass mode, wilderness and WarZone allow, and SafeZone denies. Own faction and allies
     * allow, then unexpired grants for the player or their faction. A siege attacking the chunk's
     * faction then allows by phase, and anything else is denied.
     */
    private boolean hasPermission(ServerPlayer player, ChunkPos chunkPos, AccessPermission.PermissionType type) {
        if (FactionData.isBypassing(player.m_20148_())) return true;

        Faction chunkFaction = FactionData.getFactionByChunk(chunkPos);
        if (chunkFaction == null) return true; // Wilderness
        if (chunkFaction.getName().equals(FactionData.WAR_ZONE_NAME)) return true; // WarZone overrides all
        if (chunkFaction.getName().equals(FactionData.SAFE_ZONE_NAME)) return false; // No interaction in SafeZone (for non-bypassers)

        Faction playerFaction = FactionData.getFactionByPlayer(player.m_20148_());
        if (chunkFaction.equals(playerFaction)) return true; // Own faction

        // The alliance is read only from the player's faction toward the chunk owner.
        if (playerFaction != null && "ALLY".equals(playerFaction.getRelationWith(chunkFaction.getName()))) return true;

        // Expired grants are deleted through the iterator during the scan, so a permission check
        // can change the chunk faction's permission list.
        Iterator<AccessPermission> iterator = chunkFaction.getPermissions().iterator();
        while (iterator.hasNext()) {
            AccessPermission perm = iterator.next();
            if (perm.isExpired()) {
                iterator.remove();
                continue;
            }

            if (perm.getPermissionType() == type) {
                // Player grants must match the UUID string exactly, while faction grants match the
                // faction name ignoring case.
                if (perm.getTargetType() == AccessPermission.TargetType.PLAYER && perm.getTargetId().equals(player.m_20148_().toString())) {
                    return true;
                }
                if (playerFaction != null && perm.getTargetType() == AccessPermission.TargetType.FACTION && perm.getTargetId().equalsIgnoreCase(playerFaction.getName())) {
                    return true;
                }
            }
        }

        // Siege logic: attackers gain access in phases based on elapsed siege time
        if (playerFaction != null) {
            FactionSiege siege = FactionData.getSiegeByAttacker(playerFaction.getName());
            if (siege != null && chunkFaction.getName().equals(siege.getDefenderFactionName())) {
                // Integer division rounds the minutes down. At 14 minutes 59 seconds into a siege
                // it gives 14, still below the default container phase of 15.
                long elapsedMinutes = (System.currentTimeMillis() - siege.getStartTime()) / 60000;
                // Each listed type returns a result; any other type falls through to the final
                // deny.
                switch (type) {
                    case CONTAINERS: return elapsedMinutes >= FactionData.getConfig().siegePhaseContainerMinutes;
                    case BREAK:
                    case PLACE:
                    case INTERACT: return elapsedMinutes >= FactionData.getConfig().siegePhaseBuildMinutes;
                }
            }
        }

        return false;
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            // The check uses the chunk of the broken block, not the chunk the player stands in.
            if (!hasPermission(player, new ChunkPos(event.getPos()), AccessPermission.PermissionType.BREAK)) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_("You cannot break blocks here.").m_130940_(ChatFormatting.RED));
            }
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!hasPermission(player, new ChunkPos(event.getPos()), AccessPermission.PermissionType.PLACE)) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_("You cannot place blocks here.").m_130940_(ChatFormatting.RED));
            }
        }
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        // The cast assumes the event entity is a ServerPlayer once the level check above has
        // passed.
        ServerPlayer player = (ServerPlayer) event.getEntity();

        // Placing a held block is checked by onBlockPlace; the clicked block itself still needs access.
        boolean placingBlock = !player.m_21120_(event.getHand()).m_41619_() && player.m_21120_(event.getHand()).m_41720_() instanceof BlockItem;

        BlockEntity blockEntity = event.getLevel().m_7702_(event.getPos());
        // A clicked block whose block entity implements Container is checked as CONTAINERS.
        // Anything else, including a block with no block entity, is checked as INTERACT.
        AccessPermission.PermissionType type = (blockEntity instanceof Container) ? AccessPermission.PermissionType.CONTAINERS : AccessPermission.PermissionType.INTERACT;

        if (!hasPermission(player, new ChunkPos(event.getPos()), type)) {
            if (placingBlock) {
                // With a block item in hand, only the clicked block's use is denied and the event
                // is not cancelled. Placement can still go ahead and is judged by onBlockPlace,
                // and no message is sent on this path.
                event.setUseBlock(Event.Result.DENY);
                return;
            }
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("You cannot " + (type == AccessPermission.PermissionType.CONTAINERS ? "open containers" : "interact") + " here.").m_130940_(ChatFormatting.RED));
        }
    }
    
    @SubscribeEvent
    public void onPlayerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        Faction playerFaction = FactionData.getFactionByPlayer(player.m_20148_());
        String mode = FactionData.getPlayerChatMode(player.m_20148_());
        
        // Faction and ally messages therefore reach only the recipients picked below, and public
        // messages go out once through the broadcast at the end.
        event.setCanceled(true); // We will handle all message sending manually

        MutableComponent finalMessage = Component.m_237113_("");

        // Players without a faction always chat publicly, whatever their stored mode. Any mode
        // other than PUBLIC and FACTION is treated as ALLY.
        if (playerFaction != null && !mode.equals("PUBLIC")) {
            String prefix;
            ChatFormatting color;
            if (mode.equals("FACTION")) {
                prefix = "[F] ";
                color = ChatFormatting.GREEN;
            } else { // ALLY
                prefix = "[A] ";
                color = ChatFormatting.LIGHT_PURPLE;
            }

            finalMessage.m_7220_(Component.m_237113_(prefix).m_130940_(color));
            finalMessage.m_7220_(player.m_5446_());
            finalMessage.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.WHITE));
            finalMessage.m_7220_(event.getMessage());

            // Send to recipients instead of broadcasting
            for (ServerPlayer recipient : event.getPlayer().m_20194_().m_6846_().m_11314_()) {
                // Spies get all faction/ally messages
                if (FactionData.isSpying(recipient.m_20148_())) {
                    recipient.m_213846_(finalMessage);
                    continue;
                }
                
                Faction recipientFaction = FactionData.getFactionByPlayer(recipient.m_20148_());
                if (recipientFaction == null) continue;

                // The sender is in the player list and belongs to their own faction, so they see
                // their own message; a spying sender gets it once, through the spy branch.
                if (mode.equals("FACTION") && playerFaction.equals(recipientFaction)) {
                    recipient.m_213846_(finalMessage);
                } else if (mode.equals("ALLY") && (playerFaction.equals(recipientFaction) || "ALLY".equals(playerFaction.getRelationWith(recipientFaction.getName())))) {
                    recipient.m_213846_(finalMessage);
                }
            }
        } else {
            // Public chat logic
            if (playerFaction != null) {
                // Public messages carry the sender's faction name in its color; players without a
                // faction get no tag.
                finalMessage.m_7220_(Component.m_237113_("[" + playerFaction.getName() + "] ").m_130940_(playerFaction.getColor()));
            }
            finalMessage.m_7220_(player.m_5446_());
            finalMessage.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.WHITE));
            finalMessage.m_7220_(event.getMessage());
            
            // Only public chat is logged here, as plain text; faction and ally messages are not.
            Factions.LOGGER.info(finalMessage.getString()); // Log public messages
            // Sent once to every online player.
            event.getPlayer().m_20194_().m_6846_().m_240416_(finalMessage, false);
        }
    }
}
