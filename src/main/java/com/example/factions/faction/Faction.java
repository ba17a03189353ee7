/*
 * Holds the state of one faction: its owner, members and admins, claimed chunk keys, power capped
 * by maxPower, relations to other factions by name, access grants, and flags and timestamps for
 * siege immunity, inactivity and power regeneration. The getters hand out the fields' own
 * collections, so FactionData and other callers change them in place. The constructor reads the
 * initial power from FactionData.getConfig(), so the config must be loaded before any faction is
 * built. Vulnerability comes from comparing the claim count with the current power, and
 * removeMember passes ownership on before it drops the leaving player.
 */
package com.example.factions.faction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;

/**
 * Represents a single faction.
 */
public class Faction {
    private String name;
    private String description;
    private UUID owner;
    /**
     * Includes the owner whenever the owner is non-null; each entry here is also mapped back to
     * this faction by FactionData's player map.
     */
    private Set<UUID> members = new HashSet<>();
    private Set<UUID> admins = new HashSet<>();
    /**
     * FactionData.getFactionByChunk looks chunks up by a key made of the two chunk coordinates
     * joined by a comma, so claims stored in any other form are never matched there.
     */
    private Set<String> claimedChunks = new HashSet<>();
    private int power;
    private int maxPower;
    private boolean permanent;
    /**
     * Removing a member also removes any pending entry for that player here.
     */
    private Map<UUID, Long> invitedPlayers = new ConcurrentHashMap<>();
    /**
     * Keys are other factions' names, compared case-sensitively; a missing key reads as NEUTRAL
     * through getRelationWith.
     */
    private Map<String, String> relations = new HashMap<>();
    private long lastOnlineTimestamp;
    private int inactivityPenaltyLevel = 0;
    private ChatFormatting color;
    private boolean hasUsedDragonEgg;
    /**
     * AccessPermission equality ignores the expiration, so this set holds at most one grant per
     * target, target type and permission type.
     */
    private Set<AccessPermission> permissions = new HashSet<>();
    /**
     * Stays 0 until setSiegeImmunity is called; read as epoch milliseconds, 0 is already in the
     * past.
     */
    private long siegeImmunityEndTimestamp = 0;
    private boolean powerRegenFrozen = false;
    private boolean receivingPowerRegenBonus = false;

    /**
     * A null owner is how the SafeZone and WarZone factions are created, which leaves them with no
     * members and no admins.
     */
    public Faction(String name, UUID owner) {
        this.name = name;
        this.owner = owner;
        if (owner != null) {
            this.admins.add(owner);
            this.members.add(owner);
        }
        this.power = FactionData.getConfig().initialPower;
        this.maxPower = FactionData.getConfig().initialPower;
        this.description = "A new faction.";
        this.lastOnlineTimestamp = System.currentTimeMillis();
        this.color = ChatFormatting.GRAY;
        this.hasUsedDragonEgg = false;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public UUID getOwner() { return owner; }
    public Set<UUID> getMembers() { return members; }
    public Set<UUID> getAdmins() { return admins; }
    public boolean isAdmin(UUID player) { return admins.contains(player); }
    public Set<String> getClaimedChunks() { return claimedChunks; }
    public int getPower() { return power; }
    public void setPower(int power) { this.power = power; }
    public int getMaxPower() { return maxPower; }
    public void setMaxPower(int maxPower) { this.maxPower = maxPower; }
    public boolean isPermanent() { return permanent; }
    public void setPermanent(boolean permanent) { this.permanent = permanent; }
    public Map<UUID, Long> getInvitedPlayers() { return invitedPlayers; }
    public Map<String, String> getRelations() { return relations; }
    /**
     * Relations that were never set count as NEUTRAL.
     */
    public String getRelationWith(String factionName) { return relations.getOrDefault(factionName, "NEUTRAL"); }
    public void setRelation(String factionName, String relation) { relations.put(factionName, relation); }
    public long getLastOnlineTimestamp() { return lastOnlineTimestamp; }
    public void setLastOnlineTimestamp(long timestamp) { this.lastOnlineTimestamp = timestamp; }
    public int getInactivityPenaltyLevel() { return inactivityPenaltyLevel; }
    public void setInactivityPenaltyLevel(int level) { this.inactivityPenaltyLevel = level; }
    public ChatFormatting getColor() { return color; }
    public void setColor(ChatFormatting color) { this.color = color; }
    public boolean hasUsedDragonEgg() { return hasUsedDragonEgg; }
    public void setHasUsedDragonEgg(boolean hasUsedDragonEgg) { this.hasUsedDragonEgg = hasUsedDragonEgg; }
    public Set<AccessPermission> getPermissions() { return permissions; }
    /**
     * HashSet.add keeps an existing equal element, so the old grant is removed first. For example,
     * a permanent CONTAINERS grant to a player replaced by one ending in an hour is stored with
     * the new expiration, not the old one.
     */
    public void addPermission(AccessPermission permission) {
        permissions.remove(permission);
        permissions.add(permission);
    }
    public boolean removePermission(AccessPermission permission) { return permissions.remove(permission); }

    public long getSiegeImmunityEndTimestamp() { return siegeImmunityEndTimestamp; }
    /**
     * Takes a duration, not an end time: 60000 sets the end to one minute after the current time.
     */
    public void setSiegeImmunity(long durationMillis) {
        this.siegeImmunityEndTimestamp = System.currentTimeMillis() + durationMillis;
    }

    public boolean isPowerRegenFrozen() { return powerRegenFrozen; }
    public void setPowerRegenFrozen(boolean powerRegenFrozen) { this.powerRegenFrozen = powerRegenFrozen; }

    public boolean isReceivingPowerRegenBonus() { return receivingPowerRegenBonus; }
    public void setReceivingPowerRegenBonus(boolean receivingPowerRegenBonus) { this.receivingPowerRegenBonus = receivingPowerRegenBonus; }

    /**
     * Permanent factions are never vulnerable. For example, 5 claimed chunks against power 4 gives
     * true, while 4 chunks against power 4 gives false.
     */
    public boolean isVulnerable() {
        return !isPermanent() && claimedChunks.size() > power;
    }

    public void addMember(UUID member) { this.members.add(member); }
    /**
     * Ownership is handed over before the member is removed, so the filters can still exclude the
     * old owner. Another admin is preferred. Otherwise any other member becomes owner and is made
     * an admin. Which one is picked follows HashSet iteration order. If the owner is the only
     * member, the owner field keeps the leaving player's UUID.
     */
    public void removeMember(UUID member) {
        if (this.owner != null && this.owner.equals(member)) {
            if (getAdmins().size() > 1) {
                UUID newOwner = getAdmins().stream().filter(uuid -> !uuid.equals(this.owner)).findFirst().orElse(null);
                if (newOwner != null) this.owner = newOwner;
            } else if (getMembers().size() > 1) {
                UUID newOwner = getMembers().stream().filter(uuid -> !uuid.equals(this.owner)).findFirst().orElse(null);
                if (newOwner != null) {
                    this.owner = newOwner;
                    this.admins.add(newOwner);
                }
            }
        }
        // Removal from all three collections runs for any UUID; a player who is not a member is a
        // no-op.
        this.members.remove(member);
        this.admins.remove(member);
        this.invitedPlayers.remove(member);
    }
    /**
     * Only current members can become admins.
     */
    public void promote(UUID player) {
        if (this.members.contains(player)) this.admins.add(player);
    }
    /**
     * The owner can never be demoted, and when there is no owner nothing is removed at all.
     */
    public void demote(UUID player) {
        if (this.owner != null && !this.owner.equals(player)) this.admins.remove(player);
    }
    public void claimChunk(String chunk) { this.claimedChunks.add(chunk); }
    public void unclaimChunk(String chunk) { this.claimedChunks.remove(chunk); }
    /**
     * Clamped to maxPower: power 8 with max 10 plus 5 gives 10.
     */
    public void addPower(int amount) { this.power = Math.min(this.power + amount, this.maxPower); }
    /**
     * Floored at zero: power 3 minus 5 gives 0.
     */
    public void losePower(int amount) { this.power = Math.max(0, this.power - amount); }
}
