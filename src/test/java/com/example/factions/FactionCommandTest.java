/*
 * Each test runs one script of /f subcommands through the example host in its own folder and
 * checks the replies by exact text. Every refusal is provoked by a command placed next to one that
 * succeeds. Config values such as initialPower 2 or siegePhaseOverclaimMinutes 0 make the limits
 * reachable in a few steps.
 */
package com.example.factions;

import static com.example.factions.HostRun.has;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Jobs 2 to 6: the /f subcommands, each with the refusals that guard it. */
class FactionCommandTest {

    /**
     * With initialPower 2, Red's two claims use both points and Alice's death takes 5 more, so
     * after disbanding, her next faction Blue starts at 0 instead of 2. The name check treats
     * safezone as taken whatever its case, and Bob, a member but not the owner, cannot disband.
     */
    @Test
    void createAndDisbandLeavingADebtForTheOwnersNextFaction() throws Exception {
        String output = HostRun.run(HostRun.folder("create", "{\"initialPower\": 2}"),
                "join Alice", "join Bob",
                "Alice /f create Red", "Alice /f create Other", "Bob /f create safezone",
                "Alice /f invite Bob", "Bob /f join Red", "Bob /f disband",
                "Alice /f claim", "Alice move 20 64 0", "Alice /f claim", "Alice die",
                "Alice /f disband", "Alice /f create Blue", "Bob /f info");
        has(output, "[Alice] Faction Red created with 2 power.", "[Alice] You are already in a faction.",
                "[Bob] The name safezone is taken.", "[Bob] Only the faction owner can do that.",
                "[Alice] Faction Red disbanded.", "[Alice] Faction Blue created with 0 power.",
                "[Bob] You are not in a faction.");
    }

    /**
     * Only admins invite, only the owner promotes, and an admin cannot kick the owner. When Alice,
     * the owner, leaves, Bob is shown as owner and sole member. Alice's new faction is refused
     * under the default 120-minute rejoin cooldown.
     */
    @Test
    void membersAreInvitedJoinLeaveAndAreKickedPromotedAndDemoted() throws Exception {
        String output = HostRun.run(HostRun.folder("members", null),
                "join Alice", "join Bob", "join Carl", "Alice /f create Red",
                "Bob /f join Red", "Alice /f invite Bob", "Bob /f join Red", "Bob /f invite Carl",
                "Alice /f promote Bob", "Bob /f invite Carl", "Carl /f join Red",
                "Bob /f kick Alice", "Bob /f promote Carl", "Alice /f demote Alice", "Alice /f demote Bob",
                "Alice /f kick Carl", "Alice /f promote Bob", "Alice /f leave", "Alice /f create Gold", "Bob /f info");
        has(output, "[Bob] You have no invitation from Red.", "[Bob] You are invited to join Red: /f join Red",
                "[Alice] Bob joined Red.", "[Bob] Only faction admins can do that.", "[Alice] Bob is now an admin.",
                "[Alice] Carl joined Red.", "[Bob] Alice is not a member you can kick.", "[Bob] Only the faction owner can do that.",
                "[Alice] The owner cannot be demoted.", "[Alice] Bob is no longer an admin.", "[Carl] You were kicked from Red.",
                "[Alice] You left Red.", "[Alice] You left a faction recently; wait 120 more minutes.",
                "[Bob] Owner: Bob", "[Bob] Members: Bob");
    }

    /**
     * Power 2 allows claims at 0,0 and 1,0 and refuses 2,0, and unclaiming 2,0 fails because Red
     * never held it. Overclaim minutes 0 lets Blue take 0,0 right after the siege starts, leaving
     * Red 0 claims. Alice joins as operator, so the zone commands work for her at chunk 6,6 (x 100
     * / 16), while Bob is told they are unknown.
     */
    @Test
    void landIsClaimedUpToPowerOverclaimedInASiegeAndZonedByOperators() throws Exception {
        String output = HostRun.run(HostRun.folder("land", "{\"initialPower\": 2, \"siegePhaseOverclaimMinutes\": 0}"),
                "join Alice op", "join Bob", "Alice /f create Red",
                "Alice /f claim", "Alice /f claim", "Alice move 20 64 0", "Alice /f claim", "Alice move 40 64 0", "Alice /f claim",
                "Alice /f unclaim", "Alice move 20 64 0", "Alice /f unclaim",
                "Bob /f create Blue", "Bob /f claim", "Bob /f siege Red", "Bob /f claim", "Alice /f info",
                "Bob /f safezone", "Alice move 100 64 100", "Alice /f safezone", "Alice /f safezone", "Alice /f warzone",
                "Bob move 100 64 100", "Bob /f claim");
        has(output, "[Alice] Claimed chunk 0,0.", "[Alice] Your faction already owns this land.", "[Alice] Claimed chunk 1,0.",
                "[Alice] Not enough power to claim more land.", "[Alice] Your faction does not own this land.",
                "[Alice] Unclaimed chunk 1,0.", "[Bob] This land belongs to Red.", "[Bob] Claimed chunk 0,0.", "[Alice] Claims: 0",
                "[Bob] Unknown or incomplete command: /f safezone", "[Alice] Chunk 6,6 is now SafeZone.",
                "[Alice] Chunk 6,6 is no longer SafeZone.", "[Alice] Chunk 6,6 is now WarZone.", "[Bob] This land belongs to WarZone.");

        // With the default overclaim delay, the same claim straight after the siege starts is
        // refused.
        String early = HostRun.run(HostRun.folder("land-early", null),
                "join Alice", "join Bob", "Alice /f create Red", "Alice /f claim",
                "Bob /f create Blue", "Bob /f siege Red", "Bob /f claim");
        has(early, "[Bob] This land belongs to Red.");
    }

    /**
     * After a rename the old name Red finds nothing, and bold is rejected as a colour. The list
     * shows the SafeZone faction with 50 power and no members. A rename is refused once the
     * faction is besieged.
     */
    @Test
    void detailsAreRenamedDescribedColouredAndShown() throws Exception {
        String output = HostRun.run(HostRun.folder("details", null),
                "join Alice", "join Bob", "Alice /f create Red",
                "Alice /f rename SafeZone", "Alice /f rename Crimson", "Alice /f desc We hold the hill",
                "Alice /f color gold", "Alice /f color bold", "Alice /f color pink",
                "Bob /f info Red", "Bob /f info Crimson", "Bob /f list",
                "Bob /f create Blue", "Alice /f claim", "Bob /f siege Crimson", "Alice /f rename Scarlet");
        has(output, "[Alice] The name SafeZone is taken.", "[Alice] Your faction is now called Crimson.",
                "[Alice] Faction colour set to gold.", "[Alice] bold is not a colour.", "[Alice] pink is not a colour.",
                "[Bob] No faction named Red.", "[Bob] --- Crimson ---", "[Bob] We hold the hill", "[Bob] Owner: Alice",
                "[Bob] Crimson - power 50, 1 members", "[Bob] SafeZone - power 50, 0 members",
                "[Alice] You cannot rename your faction during a siege.");
    }

    /**
     * An alliance needs requests from both sides. While only Red has asked, Relations shows
     * ally_request and Bob's break on Red land is cancelled. Once Bob allies back, his break
     * succeeds. Alice's single /f neutral ends the alliance, and Bob's break is cancelled again.
     */
    @Test
    void anAllianceNeedsBothSidesAndNeutralEndsIt() throws Exception {
        String output = HostRun.run(HostRun.folder("relations", null),
                "join Alice", "join Bob", "Alice /f create Red", "Bob /f create Blue", "Alice /f claim",
                "Alice /f ally Red", "Alice /f ally Blue", "Alice /f info", "Bob break 1 64 1",
                "Bob /f ally Red", "Bob break 1 64 2", "Alice /f ally Blue",
                "Alice /f neutral Blue", "Bob break 1 64 3", "Bob /f info");
        has(output, "[Alice] You cannot ally your own faction.", "[Bob] Red asks for an alliance: /f ally Red",
                "[Alice] Relations: Blue (ally_request)", "* break 1 64 1: cancelled",
                "[Alice] Blue and Red are now allies.", "[Bob] Blue and Red are now allies.", "* break 1 64 2: done",
                "[Alice] You are already allied with Blue.", "[Bob] Red and Blue are now neutral.",
                "* break 1 64 3: cancelled", "[Bob] Relations: none");
    }
}
