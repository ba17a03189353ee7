/*
 * Each test starts the example host through HostRun in a fresh folder and feeds it a script of
 * joins, commands, moves, block actions, ticks and waits. It then checks the printed output for
 * exact lines, so the script order is the event order the host sees. Some tests run the same
 * folder a second time after editing its saved JSON or config, to see what carries over. Others
 * read world/factions.json or the cooldown file directly. The checked lines include action-bar
 * text, "done" or "cancelled" markers for block, container and hit events, and vertex counts from
 * the client render.
 */
package com.example.factions;

import static com.example.factions.HostRun.has;
import static com.example.factions.HostRun.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Jobs 3 (expiry sweeps) and 7 to 12: what the mod does on the host's events. */
class EventsTest {

    /**
     * Bob's first move is to x 40, chunk 2,0, which is unclaimed. Moving to x 1 puts him in chunk
     * 0,0 owned by Red, and x 2 keeps him in that chunk. With initialPower 2, autoclaim takes
     * chunk 1,0 at x 20 with the second point and is refused at x 40.
     */
    @Test
    void enteringLandShowsItsOwnerAndAutoclaimTakesItWhilePowerLasts() throws Exception {
        String output = HostRun.run(HostRun.folder("territory", "{\"initialPower\": 2}"),
                "join Alice", "join Bob", "Alice /f create Red", "Alice /f desc Home of the reds", "Alice /f claim",
                "Bob move 40 64 0", "tick", "Bob move 1 64 1", "tick", "Bob move 2 64 2", "tick",
                "Alice /f autoclaim", "Alice move 20 64 0", "tick", "Alice move 40 64 0", "tick");
        // The first expected text joins four lines, so it also pins their order: Wilderness, then
        // Red, then the description, then Alice's autoclaim reply, with nothing printed between
        // them.
        has(output, "[Bob] (action bar) ~ Wilderness ~\n[Bob] (action bar) ~ Red ~\n[Bob] Home of the reds\n[Alice] Auto-claim enabled.",
                "[Alice] (action bar) Auto-claimed new chunk.", "[Alice] (action bar) Cannot auto-claim: Not enough power.");
    }

    /**
     * Grants are per permission: Bob's break grant lets him break at 1 64 2 but not place there. A
     * grant can also name a faction, since Blue's containers grant lets Carol open 2 64 2. Holding
     * stone still leaves Bob's use and open at z 4 cancelled.
     */
    @Test
    void claimedLandIsClosedToOutsidersButOpenToMembersGrantsAndBypass() throws Exception {
        Path dir = HostRun.folder("protection", null);
        // Dave is an operator but is still refused at 1 64 5 until /f bypass. The second /f bypass
        // turns it off again, which is why he is refused in the SafeZone at 300 64 300. Bob's
        // break in the WarZone at 200 64 200 goes through, and a hit inside the SafeZone is
        // cancelled while the same hit back at 0 64 0 is done.
        String output = HostRun.run(dir,
                "join Alice", "join Bob", "join Carol", "join Dave op", "Alice /f create Red", "Alice /f claim",
                "Bob break 1 64 1", "Bob place 1 64 1", "Bob use 1 64 1", "Bob open 2 64 2", "Alice break 1 64 1",
                "Alice /f access add Bob break 5", "Alice /f access add Bob containers 20", "Alice /f access add Bob containers 0",
                "Alice /f access add Zed break 5", "Alice /f access add Bob fly 5", "Alice /f access list",
                "Bob break 1 64 2", "Bob place 1 64 2", "Alice /f access remove Bob break", "Alice /f access remove Bob break",
                "Bob break 1 64 3", "Carol /f create Blue", "Alice /f access add Blue containers 10", "Carol open 2 64 2",
                "Bob hold stone", "Bob use 1 64 4", "Bob open 2 64 4",
                "Dave break 1 64 5", "Dave /f bypass", "Dave break 1 64 6", "Dave /f bypass", "Bob break 100 64 100",
                "Dave move 200 64 200", "Dave /f warzone", "Bob break 200 64 200",
                "Dave move 300 64 300", "Dave /f safezone", "Dave break 300 64 300", "Bob move 300 64 300", "Dave hit Bob",
                "Bob move 0 64 0", "Dave hit Bob", "Alice /f access add Bob place 1");
        // Under the default config, containers access is capped at 15 minutes, so 20 is refused,
        // and 0 minutes, the permanent form, is refused too. Removing the same grant twice gives
        // the "has no break access" reply on the second try.
        has(output, "[Bob] You cannot break blocks here.\n* break 1 64 1: cancelled", "[Bob] You cannot place blocks here.\n* place 1 64 1: cancelled",
                "[Bob] You cannot interact here.\n* use 1 64 1: cancelled", "[Bob] You cannot open containers here.\n* open 2 64 2: cancelled",
                "* break 1 64 1: done", "[Alice] Granted break access to Bob for 5 minutes.",
                "[Alice] Access to containers can be given for at most 15 minutes.",
                "[Alice] Permanent access is not allowed; give a number of minutes.", "[Alice] No faction or player named Zed.",
                "[Alice] Unknown permission fly; use containers, break, place or interact.", "[Alice] Bob: break, 5 minutes left",
                "* break 1 64 2: done", "* place 1 64 2: cancelled", "[Alice] Removed break access from Bob.",
                "[Alice] Bob has no break access.", "* break 1 64 3: cancelled", "* open 2 64 2: done", "* use 1 64 4: cancelled", "* open 2 64 4: cancelled",
                "* break 1 64 5: cancelled", "* break 1 64 6: done", "* break 100 64 100: done", "* break 200 64 200: done",
                "[Dave] You cannot break blocks here.\n* break 300 64 300: cancelled",
                "[Dave] You cannot harm players in a SafeZone.\n* hit Bob: cancelled", "* hit Bob: done");

        // The grants expire, and the permanent-grant setting opens the minutes-0 form.
        Path data = dir.resolve("world/factions.json");
        // Rewriting each expirationTimestamp to 1000, far behind the current time, makes the next
        // start see every grant as expired without the test waiting. The regex matches the saved
        // form with one space after the colon.
        Files.writeString(data, Files.readString(data).replaceAll("\"expirationTimestamp\": \\d+", "\"expirationTimestamp\": 1000"));
        // The whole config file is replaced, so allowPermanentAccess is the only setting given
        // explicitly for the second run.
        Files.writeString(dir.resolve("config/factions.json"), "{\"allowPermanentAccess\": true}");
        output = HostRun.run(dir, "join Alice", "join Bob", "join Carol", "Bob place 1 64 1", "Carol open 2 64 2",
                "Alice /f access add Bob break 0", "Bob break 1 64 1");
        // Bob's place and Carol's open are cancelled again because their grants expired; the break
        // that follows is allowed by the new permanent grant.
        has(output, "* place 1 64 1: cancelled", "* open 2 64 2: cancelled",
                "[Alice] Granted break access to Bob permanently.", "* break 1 64 1: done");
    }

    /**
     * Power starts at 50. A plain death costs 5, a death with a killer named costs 15, and a death
     * within the one-second PvP tag after Bob's hit also counts as PvP. After wait 1.2 the tag has
     * lapsed, so the last death costs 5. That gives 50 − 5 − 15 − 15 − 5 = 10.
     */
    @Test
    void powerIsLostOnDeathRegainedWhileOnlineAndRaisedByTheDragonEgg() throws Exception {
        // powerGainPerHour 72000 makes regen visible per tick, 10 to 13 over three ticks. The egg
        // sacrifice is refused without the egg in the main hand and allowed only once per faction.
        // Its gain of 19 + 5 = 24 power and 50 + 5 = 55 max is still there after Alice quits and
        // rejoins.
        String output = HostRun.run(HostRun.folder("power", "{\"powerGainPerHour\": 72000, \"pvpTagDurationSeconds\": 1}"),
                "join Alice", "join Bob", "Alice /f create Red", "Alice /f claim",
                "Alice die", "Alice die Bob", "Bob hit Alice", "Alice die", "Bob hit Alice", "wait 1.2", "Alice die", "Alice /f info",
                "tick 3", "Alice /f info", "Bob /f create Blue", "Bob /f siege Red", "tick 3", "Alice /f info",
                "Bob die", "tick 14", "Alice /f info", "tick 2", "Alice /f info",
                "Alice /f sacrifice", "Alice hold dragon_egg", "Alice /f sacrifice",
                "quit Alice", "tick 3", "join Alice", "Alice /f info", "Alice /f sacrifice");
        has(output, "[Alice] Your faction lost 5 power.\n[Alice] Your faction lost 15 power due to a PvP death.\n* hit Alice: done\n"
                        + "[Alice] Your faction lost 15 power due to a PvP death.\n* hit Alice: done\n[Alice] Your faction lost 5 power.",
                // 10 after the deaths, 13 after three ticks, still 13 while frozen in the siege, then 2 a tick with the bonus.
                "[Alice] Power: 10 / 50", "[Alice] Power: 13 / 50\n[Alice] Claims: 1\n[Alice] Relations: none\n[Bob]",
                "[Alice] Power: 13 / 50\n[Alice] Claims: 1\n[Alice] Relations: none\n[Bob] Your faction lost 5 power.",
                "[Alice] Power: 15 / 50", "[Alice] Power: 19 / 50",
                "[Alice] Hold a dragon egg in your main hand to sacrifice it.",
                "[Alice] The dragon egg is sacrificed: power and max power rise by 5.",
                // No regen while the only member is offline.
                "[Alice] Power: 24 / 55",
                "[Alice] Your faction has already sacrificed a dragon egg.");
    }

    /**
     * Each of the three sieges fails a different way: its attackers move too far, one attacker
     * dies, or every attacker goes offline.
     */
    @Test
    void siegesGlowFailEndAndLeaveImmunity() throws Exception {
        // siegePhaseContainerMinutes 0 opens Red's containers to Bob as soon as the siege ticks,
        // yet breaking there stays cancelled.
        Path dir = HostRun.folder("siege", "{\"siegePhaseContainerMinutes\": 0}");
        String output = HostRun.run(dir,
                "join Alice", "join Bob", "join Carol", "join Dave", "Alice /f create Red", "Alice /f claim",
                "Bob /f create Blue", "Bob move 100 64 0", "Bob /f claim",
                "Bob /f siege Red", "Bob /f siege Red", "Bob /f siege SafeZone", "Alice /f disband",
                "tick", "Bob open 2 64 2", "Bob break 1 64 1", "tick 20", "Bob move 1000 64 0", "tick 20", "Bob /f siege Red",
                "Carol /f create Green", "Carol move 0 64 100", "Carol /f claim", "Carol move 0 64 0",
                "Carol /f siege Blue", "Carol die", "tick 20",
                "Dave /f create Gold", "Dave /f siege Green", "quit Dave", "tick 20");
        // A failed siege leaves 120 minutes of immunity, the default siegeImmunityHours of 2, and
        // that immunity refuses Bob's second siege on Red.
        has(output, "[Alice] Blue has started a siege against Red!", "[Bob] Red is already under siege.",
                "[Bob] SafeZone cannot be besieged.", "[Alice] You cannot disband your faction during a siege.",
                "[Bob] (effect) glowing", "* open 2 64 2: done", "* break 1 64 1: cancelled",
                "[Alice] The siege against Red has failed because all attackers moved too far away.",
                "[Bob] Red is immune to sieges for 120 more minutes.",
                "[Alice] The siege against Blue has failed because Carol died!",
                "[Alice] The siege against Green has failed because all attackers went offline.");
        // Every failed siege must leave its defender immune into the future, with the regen bonus
        // on and regen no longer frozen; the saved keys are lowercased names.
        for (String defender : new String[] {"red", "blue", "green"}) {
            JsonObject saved = HostRun.savedFaction(dir, defender);
            assertTrue(saved.get("siegeImmunityEndTimestamp").getAsLong() > System.currentTimeMillis(), defender);
            assertTrue(saved.get("receivingPowerRegenBonus").getAsBoolean(), defender);
            assertFalse(saved.get("powerRegenFrozen").getAsBoolean(), defender);
        }
        // Gold, the attacker in the last siege, is checked for the same frozen flag.
        assertFalse(HostRun.savedFaction(dir, "gold").get("powerRegenFrozen").getAsBoolean());

        // siegeEndMinutes 0 lets a siege end on its own within 20 ticks, and an ended siege leaves
        // the same 120 minutes of immunity as a failed one.
        output = HostRun.run(HostRun.folder("siege-end", "{\"siegeEndMinutes\": 0}"),
                "join Alice", "join Bob", "Alice /f create Red", "Alice /f claim", "Bob /f create Blue", "Bob /f siege Red",
                "tick 20", "Alice /f info");
        has(output, "[Alice] The siege between Blue and Red has ended.", "[Alice] Siege immunity: 120 minutes left");
    }

    /**
     * Expired entries stay on disk until a sweep removes them, even with a one-second invite life
     * and a 0-minute rejoin cooldown. Bob's expired invite survives 19 ticks but not a run of 20.
     * Carl's cooldown survives 20 ticks and is gone after 1200.
     */
    @Test
    void invitesAndRejoinCooldownsAreSweptOncePast() throws Exception {
        Path dir = HostRun.folder("sweeps", "{\"inviteExpirationSeconds\": 1, \"factionRejoinCooldownMinutes\": 0}");
        // Of the two invites sent, one is still saved after this run, and Bob's join is refused
        // because wait 1.5 outlasts the one-second invite life.
        String output = HostRun.run(dir, "join Alice", "join Bob", "join Carl", "Alice /f create Red",
                "Alice /f invite Carl", "Carl /f join Red", "Carl /f leave", "Alice /f invite Bob", "wait 1.5",
                "Bob /f join Red", "tick 19");
        has(output, "[Bob] You have no invitation from Red.");
        assertEquals(1, HostRun.savedFaction(dir, "red").getAsJsonObject("invitedPlayers").size());
        assertEquals(1, savedCooldowns(dir));

        HostRun.run(dir, "join Alice", "tick 20");
        assertEquals(0, HostRun.savedFaction(dir, "red").getAsJsonObject("invitedPlayers").size());
        assertEquals(1, savedCooldowns(dir));

        HostRun.run(dir, "join Alice", "tick 1200");
        assertEquals(0, savedCooldowns(dir));
    }

    /**
     * Counts the top-level entries of the saved cooldown file.
     */
    private static int savedCooldowns(Path dir) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("world/factions_cooldowns.json"))).getAsJsonObject().size();
    }

    /**
     * Public chat reaches everyone and the log, tagged with the sender's faction. Faction mode [F]
     * reaches members and Dave, an operator with chatspy on. Ally mode [A] reaches allies, the
     * sender's own members and Dave. Eve has no faction, and her "hi" still reaches Alice and the
     * log untagged.
     */
    @Test
    void chatIsTaggedInPublicAndKeptToFactionOrAlliesElse() throws Exception {
        String output = HostRun.run(HostRun.folder("chat", null),
                "join Alice", "join Bob", "join Carol", "join Dave op", "join Eve",
                "Alice /f create Red", "Alice /f invite Bob", "Bob /f join Red", "Carol /f create Blue",
                "Carol /f ally Red", "Alice /f ally Blue", "Dave /f chatspy",
                "Alice say hello all", "Alice /f chat faction", "Alice say secret", "Alice /f chat ally", "Alice say allies",
                "Eve /f chat faction", "Eve say hi", "Alice /f chat shout");
        has(output, "INFO com.example.factions.Factions - [Red] Alice: hello all", "[Eve] [Red] Alice: hello all",
                "[Bob] [F] Alice: secret", "[Dave] [F] Alice: secret",
                "[Carol] [A] Alice: allies", "[Dave] [A] Alice: allies", "[Bob] [A] Alice: allies",
                "INFO com.example.factions.Factions - Eve: hi", "[Alice] Eve: hi", "[Alice] Chat mode is public, faction or ally.");
        // Faction and ally lines never reach a player outside those circles or the server log.
        lacks(output, "[Carol] [F]", "[Eve] [F]", "[Eve] [A]", "Factions - [F]", "Factions - [A]");
    }

    /**
     * Borders span seven chunks across, drawn relative to the player. At 0,0, chunks −3 to 3 give
     * x from −48 to 64. At 100, in chunk 6, chunks 3 to 9 span 48 to 160, which is −52 to 60 from
     * the player.
     */
    @Test
    void theKeyTogglesChunkBordersDrawnAroundThePlayer() throws Exception {
        String output = HostRun.run(HostRun.folder("client", null),
                "join Alice", "render", "key", "render", "Alice move 100 64 100", "render", "key", "render");
        has(output, "render: 0 vertices\n[Alice] Chunk borders shown\nrender: 392 vertices, x -48.0 to 64.0, z -48.0 to 64.0\n"
                + "render: 392 vertices, x -52.0 to 60.0, z -52.0 to 60.0\n[Alice] Chunk borders hidden\nrender: 0 vertices");
    }
}
