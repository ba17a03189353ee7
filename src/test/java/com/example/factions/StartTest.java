/*
 * Starts and stops the example host to check what a first start writes, what stop saves and what
 * the next start reads back. It also covers a config that fails to parse and a world reopened
 * within one run.
 */
package com.example.factions;

import static com.example.factions.HostRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Job 1: start and stop. */
class StartTest {

    /**
     * A lone stop is enough to get the default config with comment_ keys beside the settings, the
     * permanent SafeZone and WarZone factions, and both data files.
     */
    @Test
    void startWritesDefaultConfigAndZonesAndStopWritesTheDataFiles() throws Exception {
        Path dir = HostRun.folder("start", null);
        HostRun.run(dir, "stop");

        String config = Files.readString(dir.resolve("config/factions.json"));
        has(config, "\"comment_initialPower\"", "\"initialPower\": 50", "\"siegeImmunityHours\": 2");
        assertTrue(HostRun.savedFaction(dir, "safezone").get("permanent").getAsBoolean());
        assertTrue(HostRun.savedFaction(dir, "warzone").get("permanent").getAsBoolean());
        assertTrue(Files.exists(dir.resolve("world/factions_debt.json")));
        assertTrue(Files.exists(dir.resolve("world/factions_cooldowns.json")));
    }

    /**
     * Bob's leave cooldown and Carl's debt from disbanding after a death are read back on the next
     * start. So Bob is refused, and Gold starts at 0 rather than the configured 1.
     */
    @Test
    void theNextStartReadsFactionsDebtsAndCooldownsBack() throws Exception {
        Path dir = HostRun.folder("restart", "{\"initialPower\": 1}");
        has(HostRun.run(dir,
                "join Alice", "Alice /f create Red", "Alice /f claim",
                "join Bob", "Bob /f create Blue", "Bob /f leave",
                "join Carl", "Carl move 40 64 0", "Carl /f create Gold", "Carl /f claim", "Carl die", "Carl /f disband",
                "stop"), "[Alice] Faction Red created with 1 power.");

        String output = HostRun.run(dir, "join Alice", "join Bob", "join Carl",
                "Alice /f info", "Bob /f create Green", "Carl /f create Gold");
        has(output, "[Alice] --- Red ---", "[Alice] Members: Alice", "[Alice] Claims: 1",
                "[Bob] You left a faction recently; wait 120 more minutes.",
                "[Carl] Faction Gold created with 0 power.");
    }

    /**
     * A string where a number is expected makes the host use the defaults, 50 power, and leave the
     * file exactly as written.
     */
    @Test
    void aConfigThatDoesNotParseGivesTheDefaultsAndIsLeftAsItIs() throws Exception {
        Path dir = HostRun.folder("bad-config", "{\"initialPower\": \"lots\"}");
        has(HostRun.run(dir, "join Alice", "Alice /f create Red"), "[Alice] Faction Red created with 50 power.");
        assertEquals("{\"initialPower\": \"lots\"}", Files.readString(dir.resolve("config/factions.json")));
    }

    @Test
    void aWorldOpenedAgainInTheSameSessionHandlesEachEventOnce() throws Exception {
        String output = HostRun.run(HostRun.folder("reopen", null), "join Alice", "restart", "join Alice", "Alice say hi");
        // Splitting with limit −1 keeps trailing empty parts, so the piece count minus one is the
        // number of times the line appears; one occurrence gives two pieces.
        assertEquals(1, output.split("\\[Alice\\] Alice: hi", -1).length - 1, output);
    }
}
