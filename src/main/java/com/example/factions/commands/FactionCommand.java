/*
 * Builds the /f command tree and carries out each subcommand against the faction state that
 * FactionData holds. register wires literals, mostly through plain (no argument) and withWord (one
 * word), to static handlers that each receive the executing ServerPlayer. The handlers use
 * memberOf, adminOf, ownerOf, factionNamed and playerId to look things up; these send their own
 * red message and return null, so a handler only returns 0 when it sees null. Handlers return 1 on
 * success and 0 on failure, and talk to players only through reply and fail. Four literals also
 * require the OPERATOR check.
 */
package com.example.factions.commands;

import com.example.factions.config.FactionConfig;
import com.example.factions.faction.AccessPermission;
import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;
import com.example.factions.faction.FactionSiege;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;

/**
 * The /f command, through which players reach every faction action.
 */
public class FactionCommand {
    /**
     * The relation one faction records towards another when it asks for an alliance; only an
     * answering request turns both sides into "ALLY".
     */
    private static final String ALLY_REQUEST = "ALLY_REQUEST";
    /**
     * Set with requires on bypass, chatspy, safezone and warzone; a source failing m_6761_(2)
     * cannot run them.
     */
    private static final Predicate<CommandSourceStack> OPERATOR = source -> source.m_6761_(2);

    /**
     * Shape of a handler for a literal with no arguments; its result is the command result, 1 or 0
     * here.
     */
    private interface PlayerAction {
        int run(ServerPlayer player);
    }

    /**
     * Shape of a handler that takes the single word argument read by withWord.
     */
    private interface WordAction {
        int run(ServerPlayer player, String word);
    }

    /**
     * info has both a word branch and its own executes, so a bare "/f info" passes a null name and
     * shows the player's own faction. desc uses greedyString so a description keeps its spaces.
     * access add reads minutes as an integer of at least 0, where 0 means permanent.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("f")
                .then(withWord("create", "name", FactionCommand::create))
                .then(plain("disband", FactionCommand::disband))
                .then(withWord("invite", "player", FactionCommand::invite))
                .then(withWord("join", "faction", FactionCommand::join))
                .then(plain("leave", FactionCommand::leave))
                .then(withWord("kick", "player", FactionCommand::kick))
                .then(withWord("promote", "player", (player, name) -> setAdmin(player, name, true)))
                .then(withWord("demote", "player", (player, name) -> setAdmin(player, name, false)))
                .then(plain("claim", FactionCommand::claim))
                .then(plain("unclaim", FactionCommand::unclaim))
                .then(plain("autoclaim", FactionCommand::autoclaim))
                .then(withWord("rename", "name", FactionCommand::rename))
                .then(Commands.m_82127_("desc").then(Commands.m_82129_("text", StringArgumentType.greedyString())
                        .executes(ctx -> describe(ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "text")))))
                .then(withWord("color", "colour", FactionCommand::color))
                .then(withWord("ally", "faction", FactionCommand::ally))
                .then(withWord("neutral", "faction", FactionCommand::neutral))
                .then(Commands.m_82127_("access")
                        .then(Commands.m_82127_("add").then(Commands.m_82129_("target", StringArgumentType.word())
                                .then(Commands.m_82129_("perm", StringArgumentType.word())
                                        .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(0))
                                                .executes(ctx -> accessAdd(ctx.getSource().m_81375_(),
                                                        StringArgumentType.getString(ctx, "target"),
                                                        StringArgumentType.getString(ctx, "perm"),
                                                        IntegerArgumentType.getInteger(ctx, "minutes")))))))
                        .then(Commands.m_82127_("remove").then(Commands.m_82129_("target", StringArgumentType.word())
                                .then(Commands.m_82129_("perm", StringArgumentType.word())
                                        .executes(ctx -> accessRemove(ctx.getSource().m_81375_(),
                                                StringArgumentType.getString(ctx, "target"),
                                                StringArgumentType.getString(ctx, "perm"))))))
                        .then(plain("list", FactionCommand::accessList)))
                .then(withWord("siege", "faction", FactionCommand::siege))
                .then(withWord("chat", "mode", FactionCommand::chat))
                .then(plain("sacrifice", FactionCommand::sacrifice))
                .then(withWord("info", "faction", FactionCommand::info).executes(ctx -> info(ctx.getSource().m_81375_(), null)))
                .then(plain("list", FactionCommand::list))
                .then(plain("bypass", FactionCommand::bypass).requires(OPERATOR))
                .then(plain("chatspy", FactionCommand::chatSpy).requires(OPERATOR))
                .then(plain("safezone", player -> zone(player, FactionData.SAFE_ZONE_NAME)).requires(OPERATOR))
                .then(plain("warzone", player -> zone(player, FactionData.WAR_ZONE_NAME)).requires(OPERATOR)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> plain(String name, PlayerAction action) {
        // Runs the action with the source's player and no arguments.
        return Commands.m_82127_(name).executes(ctx -> action.run(ctx.getSource().m_81375_()));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> withWord(String name, String argument, WordAction action) {
        // StringArgumentType.word takes one word without spaces; argument is both the node name
        // and the key it is read back by, so the two always match.
        return Commands.m_82127_(name).then(Commands.m_82129_(argument, StringArgumentType.word())
                .executes(ctx -> action.run(ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, argument))));
    }

    // --- Faction lifecycle ---

    private static int create(ServerPlayer player, String name) {
        // Checks run in order (not already in a faction, no leave cooldown, name free), and the
        // first that fails sends its message and returns 0.
        if (FactionData.getFactionByPlayer(player.m_20148_()) != null) return fail(player, "You are already in a faction.");
        long wait = cooldownMinutesLeft(player.m_20148_());
        if (wait > 0) return fail(player, "You left a faction recently; wait " + wait + " more minutes.");
        if (FactionData.getFaction(name) != null) return fail(player, "The name " + name + " is taken.");
        FactionData.createFaction(name, player.m_20148_());
        // The power shown is read back from the new faction, so it is whatever createFaction
        // starts it with.
        return reply(player, "Faction " + name + " created with " + FactionData.getFaction(name).getPower() + " power.", ChatFormatting.GREEN);
    }

    private static int disband(ServerPlayer player) {
        Faction faction = ownerOf(player);
        if (faction == null) return 0;
        if (faction.isPermanent()) return fail(player, faction.getName() + " cannot be disbanded.");
        // inSiege looks at both sides, so a faction that started a siege is blocked as well as one
        // under siege.
        if (inSiege(faction)) return fail(player, "You cannot disband your faction during a siege.");
        FactionData.disbandFaction(faction.getName());
        return reply(player, "Faction " + faction.getName() + " disbanded.", ChatFormatting.GOLD);
    }

    private static int rename(ServerPlayer player, String name) {
        Faction faction = ownerOf(player);
        if (faction == null) return 0;
        if (FactionData.getFaction(name) != null) return fail(player, "The name " + name + " is taken.");
        // A siege holds both factions by name, so a rename during one would lose it.
        if (inSiege(faction)) return fail(player, "You cannot rename your faction during a siege.");
        FactionData.renameFaction(faction.getName(), name);
        return reply(player, "Your faction is now called " + name + ".", ChatFormatting.GREEN);
    }

    private static int describe(ServerPlayer player, String text) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        // Any admin may set the description; greedyString passes the whole rest of the command,
        // spaces included.
        faction.setDescription(text);
        return reply(player, "Description set.", ChatFormatting.GREEN);
    }

    private static int color(ServerPlayer player, String name) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        ChatFormatting color = ChatFormatting.m_126657_(name);
        // A null lookup, or a value for which m_126661_ is true, is refused; an accepted colour is
        // echoed in lower case and the reply is drawn in it.
        if (color == null || color.m_126661_()) return fail(player, name + " is not a colour.");
        faction.setColor(color);
        return reply(player, "Faction colour set to " + name.toLowerCase(Locale.ROOT) + ".", color);
    }

    // --- Members ---

    private static int invite(ServerPlayer player, String name) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        UUID target = playerId(player, name);
        if (target == null) return 0;
        // Invitations are keyed by player id and hold their expiry in epoch milliseconds: with
        // inviteExpirationSeconds 300 the invite ends 300000 ms from now. Inviting again replaces
        // the expiry. The 1000L keeps the product in long.
        faction.getInvitedPlayers().put(target, System.currentTimeMillis() + FactionData.getConfig().inviteExpirationSeconds * 1000L);
        // The invitee need only be known to getPlayerProfile; the notice is sent only if they are
        // online.
        ServerPlayer online = player.m_20194_().m_6846_().m_11259_(target);
        if (online != null) {
            reply(online, "You are invited to join " + faction.getName() + ": /f join " + faction.getName(), ChatFormatting.GOLD);
        }
        return reply(player, "Invited " + FactionData.getPlayerName(target) + ".", ChatFormatting.GREEN);
    }

    private static int join(ServerPlayer player, String name) {
        UUID id = player.m_20148_();
        if (FactionData.getFactionByPlayer(id) != null) return fail(player, "You are already in a faction.");
        long wait = cooldownMinutesLeft(id);
        if (wait > 0) return fail(player, "You left a faction recently; wait " + wait + " more minutes.");
        Faction faction = factionNamed(player, name);
        if (faction == null) return 0;
        Long expiry = faction.getInvitedPlayers().get(id);
        // A missing invitation and an expired one get the same message.
        if (expiry == null || System.currentTimeMillis() > expiry) return fail(player, "You have no invitation from " + faction.getName() + ".");
        faction.addMember(id);
        // The member set and FactionData's player index are both updated; leave and kick clear
        // both the same way.
        FactionData.updatePlayerFaction(id, faction);
        faction.getInvitedPlayers().remove(id);
        // Sent after addMember, so the joiner, being online, is told along with the rest.
        tellMembers(player, faction, player.m_7755_().getString() + " joined " + faction.getName() + ".", ChatFormatting.GREEN);
        return 1;
    }

    private static int leave(ServerPlayer player) {
        Faction faction = memberOf(player);
        if (faction == null) return 0;
        // Any member, owner included, passes memberOf here; only leave, not kick, starts the
        // cooldown that create and join check.
        faction.removeMember(player.m_20148_());
        FactionData.updatePlayerFaction(player.m_20148_(), null);
        FactionData.setPlayerOnCooldown(player.m_20148_());
        return reply(player, "You left " + faction.getName() + ".", ChatFormatting.GOLD);
    }

    private static int kick(ServerPlayer player, String name) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        UUID target = playerId(player, name);
        if (target == null) return 0;
        // Only the owner is protected, so one admin may kick another.
        if (!faction.getMembers().contains(target) || target.equals(faction.getOwner())) {
            return fail(player, name + " is not a member you can kick.");
        }
        faction.removeMember(target);
        FactionData.updatePlayerFaction(target, null);
        ServerPlayer online = player.m_20194_().m_6846_().m_11259_(target);
        if (online != null) reply(online, "You were kicked from " + faction.getName() + ".", ChatFormatting.RED);
        return reply(player, "Kicked " + name + ".", ChatFormatting.GOLD);
    }

    private static int setAdmin(ServerPlayer player, String name, boolean promote) {
        Faction faction = ownerOf(player);
        if (faction == null) return 0;
        UUID target = playerId(player, name);
        if (target == null) return 0;
        // Promotion only needs membership, so promoting the owner or an existing admin still
        // reaches promote; only demotion refuses the owner.
        if (!faction.getMembers().contains(target)) return fail(player, name + " is not a member of your faction.");
        if (promote) {
            faction.promote(target);
            return reply(player, name + " is now an admin.", ChatFormatting.GREEN);
        }
        if (target.equals(faction.getOwner())) return fail(player, "The owner cannot be demoted.");
        faction.demote(target);
        return reply(player, name + " is no longer an admin.", ChatFormatting.GOLD);
    }

    // --- Land ---

    private static int claim(ServerPlayer player) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        String chunk = chunkKey(player);
        Faction owner = FactionData.getFactionByChunk(player.m_146902_());
        // Compared by identity, as the same Faction object FactionData returns for this chunk.
        if (owner == faction) return fail(player, "Your faction already owns this land.");
        // Each claimed chunk costs one point of power: with power 5 and 5 claims, a sixth is
        // refused.
        if (faction.getClaimedChunks().size() >= faction.getPower()) return fail(player, "Not enough power to claim more land.");
        if (owner != null) {
            FactionSiege siege = FactionData.getSiegeByDefender(owner.getName());
            // Another faction's land can be taken only by the attacker of a siege against that
            // owner (names compared ignoring case) once the siege has run
            // siegePhaseOverclaimMinutes. With 30 configured, a siege 29 minutes 59 seconds old
            // divides to 29 and is refused; at 30 minutes it passes.
            boolean overclaim = siege != null && siege.getAttackerFactionName().equalsIgnoreCase(faction.getName())
                    && (System.currentTimeMillis() - siege.getStartTime()) / 60000 >= FactionData.getConfig().siegePhaseOverclaimMinutes;
            if (!overclaim) return fail(player, "This land belongs to " + owner.getName() + ".");
            // The chunk is taken from the old owner before this faction claims it.
            owner.unclaimChunk(chunk);
        }
        faction.claimChunk(chunk);
        return reply(player, "Claimed chunk " + chunk + ".", ChatFormatting.GREEN);
    }

    private static int unclaim(ServerPlayer player) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        String chunk = chunkKey(player);
        // The key is the x,z string from chunkKey, the same form claims are stored in.
        if (!faction.getClaimedChunks().contains(chunk)) return fail(player, "Your faction does not own this land.");
        faction.unclaimChunk(chunk);
        return reply(player, "Unclaimed chunk " + chunk + ".", ChatFormatting.GOLD);
    }

    private static int autoclaim(ServerPlayer player) {
        // Flips the stored flag; any player may do this, in a faction or not.
        boolean enabled = !FactionData.isAutoClaiming(player.m_20148_());
        FactionData.setAutoClaiming(player.m_20148_(), enabled);
        return reply(player, "Auto-claim " + (enabled ? "enabled." : "disabled."), ChatFormatting.GREEN);
    }

    /**
     * Toggles the chunk in the named zone faction. A chunk already in that zone is released, a
     * free chunk is claimed, and one held by any other faction is refused. Power is not checked
     * here.
     */
    private static int zone(ServerPlayer player, String zoneName) {
        Faction zone = FactionData.getFaction(zoneName);
        String chunk = chunkKey(player);
        Faction owner = FactionData.getFactionByChunk(player.m_146902_());
        if (owner == zone) {
            zone.unclaimChunk(chunk);
            return reply(player, "Chunk " + chunk + " is no longer " + zoneName + ".", ChatFormatting.GOLD);
        }
        if (owner != null) return fail(player, "This land belongs to " + owner.getName() + ".");
        zone.claimChunk(chunk);
        return reply(player, "Chunk " + chunk + " is now " + zoneName + ".", ChatFormatting.GREEN);
    }

    // --- Relations ---

    private static int ally(ServerPlayer player, String name) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        Faction other = factionNamed(player, name);
        if (other == null) return 0;
        if (other == faction) return fail(player, "You cannot ally your own faction.");
        if ("ALLY".equals(faction.getRelationWith(other.getName()))) return fail(player, "You are already allied with " + other.getName() + ".");
        // If the other side has already recorded ALLY_REQUEST towards this faction, this call is
        // the answer and both sides become ALLY. Otherwise this side records ALLY_REQUEST and the
        // other faction's online members are told how to answer; asking again just writes the
        // request again.
        if (ALLY_REQUEST.equals(other.getRelationWith(faction.getName()))) {
            faction.setRelation(other.getName(), "ALLY");
            other.setRelation(faction.getName(), "ALLY");
            String text = faction.getName() + " and " + other.getName() + " are now allies.";
            tellMembers(player, faction, text, ChatFormatting.LIGHT_PURPLE);
            tellMembers(player, other, text, ChatFormatting.LIGHT_PURPLE);
            return 1;
        }
        faction.setRelation(other.getName(), ALLY_REQUEST);
        tellMembers(player, other, faction.getName() + " asks for an alliance: /f ally " + faction.getName(), ChatFormatting.LIGHT_PURPLE);
        return reply(player, "Alliance request sent to " + other.getName() + ".", ChatFormatting.GREEN);
    }

    private static int neutral(ServerPlayer player, String name) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        Faction other = factionNamed(player, name);
        if (other == null) return 0;
        // Removing the entry on both sides clears an alliance and any pending request alike, and
        // it works even when no relation was recorded.
        faction.getRelations().remove(other.getName());
        other.getRelations().remove(faction.getName());
        String text = faction.getName() + " and " + other.getName() + " are now neutral.";
        // The other faction's online members get the notice, while this player gets the reply.
        tellMembers(player, other, text, ChatFormatting.GOLD);
        return reply(player, text, ChatFormatting.GOLD);
    }

    // --- Access grants ---

    private static int accessAdd(ServerPlayer player, String target, String kind, int minutes) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        AccessPermission.PermissionType type = permissionType(player, kind);
        if (type == null) return 0;
        FactionConfig config = FactionData.getConfig();
        // Picks the limit for the permission type; below, a limit of 0 or less means no limit.
        int maxMinutes = switch (type) {
            case CONTAINERS -> config.maxAccessTimeContainers;
            case BREAK -> config.maxAccessTimeBreak;
            case PLACE -> config.maxAccessTimePlace;
            case INTERACT -> config.maxAccessTimeInteract;
        };
        // minutes is at least 0 by its argument type, and 0 asks for permanent access, allowed
        // only when allowPermanentAccess is set.
        if (minutes == 0 && !config.allowPermanentAccess) return fail(player, "Permanent access is not allowed; give a number of minutes.");
        if (minutes > 0 && maxMinutes > 0 && minutes > maxMinutes) {
            return fail(player, "Access to " + kind + " can be given for at most " + maxMinutes + " minutes.");
        }
        // A permanent grant stores -1; otherwise the expiry is epoch milliseconds, e.g. 15 minutes
        // is now plus 900000.
        long expiry = minutes == 0 ? -1 : System.currentTimeMillis() + minutes * 60000L;
        AccessPermission grant = grant(player, target, type, expiry);
        if (grant == null) return 0;
        faction.addPermission(grant);
        return reply(player, "Granted " + kind + " access to " + target + (minutes == 0 ? " permanently." : " for " + minutes + " minutes."), ChatFormatting.GREEN);
    }

    private static int accessRemove(ServerPlayer player, String target, String kind) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        AccessPermission.PermissionType type = permissionType(player, kind);
        // The grant is built with expiry -1 whatever the stored grant's expiry is, and
        // removePermission decides whether it matches. An unknown kind has already sent its
        // message, so null only returns 0.
        AccessPermission grant = type == null ? null : grant(player, target, type, -1);
        if (grant == null) return 0;
        if (!faction.removePermission(grant)) return fail(player, target + " has no " + kind + " access.");
        return reply(player, "Removed " + kind + " access from " + target + ".", ChatFormatting.GOLD);
    }

    private static int accessList(ServerPlayer player) {
        Faction faction = memberOf(player);
        if (faction == null) return 0;
        // Expired grants are only hidden from the list, not removed; any member may list.
        List<AccessPermission> grants = faction.getPermissions().stream().filter(grant -> !grant.isExpired()).collect(Collectors.toList());
        reply(player, "Access grants" + (grants.isEmpty() ? ": none" : ":"), ChatFormatting.GOLD);
        for (AccessPermission grant : grants) {
            // Player targets hold a UUID string and are shown by name; faction targets show the
            // stored faction name.
            String who = grant.getTargetType() == AccessPermission.TargetType.PLAYER
                    ? FactionData.getPlayerName(UUID.fromString(grant.getTargetId())) : grant.getTargetId();
            // -1 marks a permanent grant; any other value is shown as minutes left, rounded up.
            String time = grant.getExpirationTimestamp() == -1 ? "permanent"
                    : minutesUntil(grant.getExpirationTimestamp()) + " minutes left";
            reply(player, who + ": " + grant.getPermissionType().name().toLowerCase(Locale.ROOT) + ", " + time, ChatFormatting.WHITE);
        }
        return 1;
    }

    private static AccessPermission.PermissionType permissionType(ServerPlayer player, String kind) {
        try {
            // Upper-casing with Locale.ROOT makes the name case-insensitive, so "Break" matches
            // BREAK; an unknown name sends the list of valid ones and yields null.
            return AccessPermission.PermissionType.valueOf(kind.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            fail(player, "Unknown permission " + kind + "; use containers, break, place or interact.");
            return null;
        }
    }

    /**
     * The grant for a faction of that name, or else for the player of that name.
     */
    private static AccessPermission grant(ServerPlayer player, String target, AccessPermission.PermissionType type, long expiry) {
        // A name that is both a faction and a player always resolves to the faction.
        Faction faction = FactionData.getFaction(target);
        if (faction != null) return new AccessPermission(faction.getName(), AccessPermission.TargetType.FACTION, type, expiry);
        Optional<GameProfile> profile = FactionData.getPlayerProfile(target);
        if (profile.isEmpty()) {
            fail(player, "No faction or player named " + target + ".");
            return null;
        }
        // Player grants are keyed by the profile's UUID as a string, which accessList parses back.
        return new AccessPermission(profile.get().getId().toString(), AccessPermission.TargetType.PLAYER, type, expiry);
    }

    // --- Sieges and power ---

    private static int siege(ServerPlayer player, String name) {
        Faction faction = adminOf(player);
        if (faction == null) return 0;
        Faction target = factionNamed(player, name);
        if (target == null) return 0;
        if (target == faction) return fail(player, "You cannot besiege your own faction.");
        if (target.isPermanent()) return fail(player, target.getName() + " cannot be besieged.");
        // The immunity end is in epoch milliseconds; the remaining time rounds up, so 61 seconds
        // left shows as 2 minutes.
        if (target.getSiegeImmunityEndTimestamp() > System.currentTimeMillis()) {
            return fail(player, target.getName() + " is immune to sieges for " + minutesUntil(target.getSiegeImmunityEndTimestamp()) + " more minutes.");
        }
        // Refused while the target already defends any siege.
        if (FactionData.getSiegeByDefender(target.getName()) != null) return fail(player, target.getName() + " is already under siege.");
        FactionData.startSiege(faction, target);
        player.m_20194_().m_6846_().m_240416_(Component.m_237113_(faction.getName() + " has started a siege against " + target.getName() + "!").m_130940_(ChatFormatting.RED), false);
        return 1;
    }

    private static int sacrifice(ServerPlayer player) {
        Faction faction = memberOf(player);
        if (faction == null) return 0;
        // One sacrifice per faction: the flag is set only after the held egg is used and both
        // values are raised.
        if (faction.hasUsedDragonEgg()) return fail(player, "Your faction has already sacrificed a dragon egg.");
        ItemStack held = player.m_21205_();
        if (!held.m_150930_(Items.f_42104_)) return fail(player, "Hold a dragon egg in your main hand to sacrifice it.");
        held.m_41774_(1);
        int bonus = FactionData.getConfig().dragonEggPowerBonus;
        // Power and max power rise by the same bonus, e.g. 10 of 20 with bonus 5 becomes 15 of 25.
        faction.setMaxPower(faction.getMaxPower() + bonus);
        faction.setPower(faction.getPower() + bonus);
        faction.setHasUsedDragonEgg(true);
        return reply(player, "The dragon egg is sacrificed: power and max power rise by " + bonus + ".", ChatFormatting.LIGHT_PURPLE);
    }

    // --- Chat and views ---

    private static int chat(ServerPlayer player, String mode) {
        String chatMode = mode.toUpperCase(Locale.ROOT);
        // Stored upper-case, so "Faction" and "FACTION" give the same mode; anything else is
        // refused.
        if (!List.of("PUBLIC", "FACTION", "ALLY").contains(chatMode)) return fail(player, "Chat mode is public, faction or ally.");
        FactionData.setPlayerChatMode(player.m_20148_(), chatMode);
        return reply(player, "Chat mode: " + chatMode.toLowerCase(Locale.ROOT) + ".", ChatFormatting.GREEN);
    }

    private static int info(ServerPlayer player, String name) {
        // Without a name this is the player's own faction; with one it is any faction, so
        // outsiders can view it too.
        Faction faction = name == null ? memberOf(player) : factionNamed(player, name);
        if (faction == null) return 0;
        reply(player, "--- " + faction.getName() + " ---", faction.getColor());
        reply(player, faction.getDescription(), ChatFormatting.GRAY);
        reply(player, "Owner: " + FactionData.getPlayerName(faction.getOwner()), ChatFormatting.WHITE);
        reply(player, "Members: " + faction.getMembers().stream().map(FactionData::getPlayerName).collect(Collectors.joining(", ")), ChatFormatting.WHITE);
        reply(player, "Power: " + faction.getPower() + " / " + faction.getMaxPower(), ChatFormatting.WHITE);
        reply(player, "Claims: " + faction.getClaimedChunks().size(), ChatFormatting.WHITE);
        // Relations are shown lower-cased, so a pending request appears as ally_request.
        String relations = faction.getRelations().entrySet().stream()
                .map(entry -> entry.getKey() + " (" + entry.getValue().toLowerCase(Locale.ROOT) + ")").collect(Collectors.joining(", "));
        reply(player, "Relations: " + (relations.isEmpty() ? "none" : relations), ChatFormatting.WHITE);
        // Immunity is shown only while it is still running.
        if (faction.getSiegeImmunityEndTimestamp() > System.currentTimeMillis()) {
            reply(player, "Siege immunity: " + minutesUntil(faction.getSiegeImmunityEndTimestamp()) + " minutes left", ChatFormatting.WHITE);
        }
        return 1;
    }

    private static int list(ServerPlayer player) {
        reply(player, "Factions:", ChatFormatting.GOLD);
        for (Faction faction : FactionData.getAllFactions()) {
            // Each line is drawn in that faction's own colour.
            reply(player, faction.getName() + " - power " + faction.getPower() + ", " + faction.getMembers().size() + " members", faction.getColor());
        }
        return 1;
    }

    private static int bypass(ServerPlayer player) {
        // toggleBypass returns the new state, and the reply reports it.
        boolean enabled = FactionData.toggleBypass(player.m_20148_());
        return reply(player, "Bypass " + (enabled ? "enabled." : "disabled."), ChatFormatting.GOLD);
    }

    private static int chatSpy(ServerPlayer player) {
        // Like bypass, the toggle returns the new state.
        boolean enabled = FactionData.toggleChatSpy(player.m_20148_());
        return reply(player, "Chat spy " + (enabled ? "enabled." : "disabled."), ChatFormatting.GOLD);
    }

    // --- Helpers ---

    private static Faction memberOf(ServerPlayer player) {
        // A player with no faction gets this message even when adminOf or ownerOf called, not a
        // rank message.
        Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
        if (faction == null) fail(player, "You are not in a faction.");
        return faction;
    }

    private static Faction adminOf(ServerPlayer player) {
        Faction faction = memberOf(player);
        // Rank is whatever isAdmin says; a member who is not an admin is refused here.
        if (faction != null && !faction.isAdmin(player.m_20148_())) {
            fail(player, "Only faction admins can do that.");
            return null;
        }
        return faction;
    }

    private static Faction ownerOf(ServerPlayer player) {
        Faction faction = memberOf(player);
        // Compared by UUID against getOwner, so admins who are not the owner are refused.
        if (faction != null && !player.m_20148_().equals(faction.getOwner())) {
            fail(player, "Only the faction owner can do that.");
            return null;
        }
        return faction;
    }

    private static Faction factionNamed(ServerPlayer player, String name) {
        Faction faction = FactionData.getFaction(name);
        if (faction == null) fail(player, "No faction named " + name + ".");
        return faction;
    }

    private static UUID playerId(ServerPlayer player, String name) {
        // Any player known to getPlayerProfile counts, online or not; the result is that profile's
        // UUID, or null after the message is sent.
        Optional<GameProfile> profile = FactionData.getPlayerProfile(name);
        if (profile.isEmpty()) fail(player, "No player named " + name + " has played here.");
        return profile.map(GameProfile::getId).orElse(null);
    }

    private static boolean inSiege(Faction faction) {
        // True when the faction is either attacker or defender in a siege.
        return FactionData.getSiegeByAttacker(faction.getName()) != null || FactionData.getSiegeByDefender(faction.getName()) != null;
    }

    private static String chunkKey(ServerPlayer player) {
        ChunkPos pos = player.m_146902_();
        // Chunk coordinates joined as "x,z", e.g. chunk 3, -2 gives "3,-2".
        return pos.f_45578_ + "," + pos.f_45579_;
    }

    /** Whole minutes, rounded up, until the given time. */
    private static long minutesUntil(long timestamp) {
        // Adding 59999 before integer division rounds up: 61000 ms left gives 120999 / 60000 = 2,
        // and exactly 60000 gives 1. A time already past gives 0 or less.
        return (timestamp - System.currentTimeMillis() + 59999) / 60000;
    }

    private static long cooldownMinutesLeft(UUID player) {
        Long end = FactionData.getPlayerLeaveCooldowns().get(player);
        // A missing or passed end counts as 0, so minutesUntil only sees a future time here and
        // returns at least 1.
        return end == null || end <= System.currentTimeMillis() ? 0 : minutesUntil(end);
    }

    private static void tellMembers(ServerPlayer player, Faction faction, String text, ChatFormatting color) {
        // Only members found online through m_11259_ are told; the acting player is used only to
        // reach the server.
        for (UUID member : faction.getMembers()) {
            ServerPlayer online = player.m_20194_().m_6846_().m_11259_(member);
            if (online != null) reply(online, text, color);
        }
    }

    private static int reply(ServerPlayer player, String text, ChatFormatting color) {
        // Always returns 1, so a handler can return the reply as its success result.
        player.m_213846_(Component.m_237113_(text).m_130940_(color));
        return 1;
    }

    private static int fail(ServerPlayer player, String text) {
        // The message goes out in red, and 0 is returned as the failed command's result.
        reply(player, text, ChatFormatting.RED);
        return 0;
    }
}
