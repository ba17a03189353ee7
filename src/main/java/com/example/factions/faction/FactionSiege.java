/*
 * Records a running siege between two factions by their names, copied when it is built, together
 * with its start time in epoch milliseconds. FactionData files sieges under the lowercased
 * defender name. The only thing that can change afterwards is the markedForFailure flag, which
 * starts false.
 */
package com.example.factions.faction;

/**
 * Represents an active siege between two factions.
 */
public class FactionSiege {
    private final String attackerFactionName;
    private final String defenderFactionName;
    private final long startTime;
    private boolean markedForFailure = false;

    public FactionSiege(Faction attacker, Faction defender) {
        this.attackerFactionName = attacker.getName();
        this.defenderFactionName = defender.getName();
        this.startTime = System.currentTimeMillis();
    }

    public String getAttackerFactionName() {
        return attackerFactionName;
    }

    public String getDefenderFactionName() {
        return defenderFactionName;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isMarkedForFailure() {
        return markedForFailure;
    }

    public void setMarkedForFailure(boolean markedForFailure) {
        this.markedForFailure = markedForFailure;
    }
}
