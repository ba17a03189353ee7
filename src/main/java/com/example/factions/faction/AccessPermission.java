package com.example.factions.faction;

import java.util.Objects;

/**
 * Represents a single access grant for chests, doors, etc.
 */
public class AccessPermission {

    public enum TargetType {
        PLAYER,
        FACTION
    }

    public enum PermissionType {
        CONTAINERS, // Grants access to all containers (chests, barrels, etc.)
        BREAK,
        PLACE,
        INTERACT
    }

    /**
     * Holds a player UUID string or a faction name, depending on targetType.
     */
    private final String targetId;
    private final TargetType targetType;
    private final PermissionType permissionType;
    private final long expirationTimestamp; // -1 for permanent

    /**
     * Constructor for creating a new permission grant.
     *
     * @param targetId The ID of the player (UUID) or faction (name).
     * @param targetType The type of target (PLAYER or FACTION).
     * @param permissionType The type of permission to grant.
     * @param expirationTimestamp The end time in timestamp (milliseconds), or -1 for permanent.
     */
    public AccessPermission(String targetId, TargetType targetType, PermissionType permissionType, long expirationTimestamp) {
        this.targetId = targetId;
        this.targetType = targetType;
        this.permissionType = permissionType;
        this.expirationTimestamp = expirationTimestamp;
    }

    public String getTargetId() {
        return targetId;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public PermissionType getPermissionType() {
        return permissionType;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    /**
     * An expiration of -1 never expires; any other value expires once the current time is strictly
     * past it, so a grant is still valid during the exact millisecond it ends.
     */
    public boolean isExpired() {
        return expirationTimestamp != -1 && System.currentTimeMillis() > expirationTimestamp;
    }

    /**
     * Equality and hashCode leave out the expiration, so a set holds at most one grant per target
     * and permission type regardless of duration.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccessPermission that = (AccessPermission) o;
        // Equality is based on what it applies to, not on how long it lasts.
        return targetId.equals(that.targetId) &&
                targetType == that.targetType &&
                permissionType == that.permissionType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetId, targetType, permissionType);
    }
}
