/*
 * Keeps every faction, player-to-faction link, siege, power debt and rejoin cooldown in static
 * maps shared across the server. load must run at server start before anything else: it records
 * the server, picks the three JSON files in the world directory, loads the config, reads each
 * file, rebuilds the player map from faction membership, and makes sure SafeZone and WarZone
 * exist. Factions are keyed by lowercased name, while the player map stores each faction's name as
 * stored, which lookups lowercase again through getFaction. save writes the factions, debts and
 * cooldowns. Sieges, bypass, chat spy, chat mode and auto-claim state live only in memory.
 */
package com.example.factions.faction;

import com.example.factions.Factions;
import com.example.factions.config.FactionConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartingEvent;

/**
 * Manages the storage and retrieval of faction data.
 */
public class FactionData {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static File dataFile;
    private static File debtFile;
    private static File cooldownFile;
    /**
     * Keys are always the lowercased faction name, so every lookup here is case-insensitive.
     */
    private static Map<String, Faction> factions = new ConcurrentHashMap<>();
    /**
     * Derived data rebuilt from faction membership on load and never saved; values are the
     * faction's name as stored, not the lowercased key.
     */
    private static Map<UUID, String> playerFactions = new ConcurrentHashMap<>();
    /**
     * One siege per defender: starting another siege against the same defender replaces the
     * earlier entry.
     */
    private static final Map<String, FactionSiege> siegesByDefender = new ConcurrentHashMap<>();
    /**
     * Maps a former owner to how many claims exceeded power when their faction was disbanded. The
     * amount is subtracted from the starting power of the next faction that player creates.
     */
    private static Map<UUID, Integer> powerDebts = new ConcurrentHashMap<>();
    /**
     * Values are end times in epoch milliseconds, set by setPlayerOnCooldown.
     */
    private static Map<UUID, Long> playerLeaveCooldowns = new ConcurrentHashMap<>();
    private static FactionConfig config;

    /**
     * Set by load; the profile and name lookups below depend on it.
     */
    private static MinecraftServer server;
    // Runtime only state, not persisted
    private static final Set<UUID> bypassPlayers = new HashSet<>();
    private static final Set<UUID> chatSpies = new HashSet<>();
    private static final Map<UUID, String> playerChatModes = new ConcurrentHashMap<>();
    private static final Set<UUID> autoClaimingPlayers = new HashSet<>();


    public static final String SAFE_ZONE_NAME = "SafeZone";
    public static final String WAR_ZONE_NAME = "WarZone";

    /**
     * Each file is read in its own try block, so a failure in one leaves the others to load. A
     * missing file keeps the map already in memory, and an empty file, which makes Gson return
     * null, is replaced with an empty map.
     */
    public static void load(ServerStartingEvent event) {
        server = event.getServer();
        File worldDir = event.getServer().m_129843_(LevelResource.f_78182_).toFile();
        dataFile = new File(worldDir, "factions.json");
        debtFile = new File(worldDir, "factions_debt.json");
        cooldownFile = new File(worldDir, "factions_cooldowns.json");
        config = FactionConfig.load();

        try {
            if (dataFile.exists()) {
                try (FileReader reader = new FileReader(dataFile)) {
                    Type type = new TypeToken<Map<String, Faction>>() {}.getType();
                    factions = GSON.fromJson(reader, type);
                    if (factions == null) factions = new ConcurrentHashMap<>();
                }
                // The player map is only rebuilt when faction data was actually read from disk.
                updatePlayerFactionMap();
            }
        } catch (IOException e) {
            Factions.LOGGER.error("Could not load faction data", e);
        }

        try {
            if (debtFile.exists()) {
                try (FileReader reader = new FileReader(debtFile)) {
                    Type type = new TypeToken<Map<UUID, Integer>>() {}.getType();
                    powerDebts = GSON.fromJson(reader, type);
                    if (powerDebts == null) powerDebts = new ConcurrentHashMap<>();
                }
            }
        } catch (IOException e) {
            Factions.LOGGER.error("Could not load power debt data", e);
        }

        try {
            if (cooldownFile.exists()) {
                try (FileReader reader = new FileReader(cooldownFile)) {
                    Type type = new TypeToken<Map<UUID, Long>>() {}.getType();
                    playerLeaveCooldowns = GSON.fromJson(reader, type);
                    if (playerLeaveCooldowns == null) playerLeaveCooldowns = new ConcurrentHashMap<>();
                }
            }
        } catch (IOException e) {
            Factions.LOGGER.error("Could not load cooldown data", e);
        }


        // Runs after loading, so saved special factions keep their claims but always get their
        // color, description and permanent flag reset.
        updateOrCreateSpecialFaction(SAFE_ZONE_NAME);
        updateOrCreateSpecialFaction(WAR_ZONE_NAME);
    }

    /**
     * A newly made special faction has a null owner, so it has no members and adds nothing to the
     * player map.
     */
    private static void updateOrCreateSpecialFaction(String name) {
        Faction special = getFaction(name);
        if (special == null) {
            special = new Faction(name, null);
        }
        special.setPermanent(true);
        if (name.equals(SAFE_ZONE_NAME)) {
            special.setColor(ChatFormatting.GREEN);
            special.setDescription("A protected area. Placing/breaking blocks, PvP, and opening containers is disabled.");
        } else if (name.equals(WAR_ZONE_NAME)) {
            special.setColor(ChatFormatting.RED);
            special.setDescription("A lawless region where all protections are disabled. Anything goes.");
        }
        factions.put(name.toLowerCase(), special);
    }

    /**
     * Before load has run, the file references are null and nothing is written. Each file is
     * written separately, so one failed write does not block the others.
     */
    public static void save() {
        if (dataFile != null) {
            try (FileWriter writer = new FileWriter(dataFile)) {
                GSON.toJson(factions, writer);
            } catch (IOException e) {
                Factions.LOGGER.error("Could not save faction data", e);
            }
        }
        if (debtFile != null) {
            try (FileWriter writer = new FileWriter(debtFile)) {
                GSON.toJson(powerDebts, writer);
            } catch (IOException e) {
                Factions.LOGGER.error("Could not save power debt data", e);
            }
        }
        if (cooldownFile != null) {
            try (FileWriter writer = new FileWriter(cooldownFile)) {
                GSON.toJson(playerLeaveCooldowns, writer);
            } catch (IOException e) {
                Factions.LOGGER.error("Could not save cooldown data", e);
            }
        }
    }

    /**
     * A leftover debt is applied once and then cleared. With an initial power of 10, a debt of 3
     * gives 7, and a debt of 15 gives 0 because losePower floors at zero.
     */
    public static void createFaction(String name, UUID owner) {
        Faction newFaction = new Faction(name, owner);
        int debt = powerDebts.getOrDefault(owner, 0);
        if (debt > 0) {
            newFaction.losePower(debt);
            powerDebts.remove(owner);
        }
        factions.put(name.toLowerCase(), newFaction);
        playerFactions.put(owner, newFaction.getName());
    }

    /**
     * Only a vulnerable faction leaves a debt, set to claims minus power: 12 claims with power 9
     * records 3 for the owner. Ownerless factions record nothing. Every member's link is removed
     * before the faction itself is dropped.
     */
    public static void disbandFaction(String name) {
        Faction faction = getFaction(name);
        if (faction != null) {
            if (faction.isVulnerable()) {
                int debt = faction.getClaimedChunks().size() - faction.getPower();
                if (faction.getOwner() != null) {
                    powerDebts.put(faction.getOwner(), debt);
                }
            }
            faction.getMembers().forEach(playerFactions::remove);
            factions.remove(name.toLowerCase());
        }
    }

    /**
     * Clears the map first, so players whose faction no longer lists them lose their link. A
     * player listed in several factions ends up mapped to whichever is visited last.
     */
    private static void updatePlayerFactionMap() {
        playerFactions.clear();
        factions.values().forEach(faction ->
                faction.getMembers().forEach(memberId -> playerFactions.put(memberId, faction.getName()))
        );
    }

    /**
     * The faction moves from the old lowercased key to the new one, and each member's link is
     * pointed at the new name so getFactionByPlayer keeps resolving.
     */
    public static void renameFaction(String oldName, String newName) {
        Faction faction = factions.remove(oldName.toLowerCase());
        if (faction != null) {
            faction.setName(newName);
            factions.put(newName.toLowerCase(), faction);
            faction.getMembers().forEach(uuid -> playerFactions.put(uuid, newName));
        }
    }

    /**
     * Null gives null; otherwise the name is lowercased to match the map keys.
     */
    public static Faction getFaction(String name) {
        if (name == null) return null;
        return factions.get(name.toLowerCase());
    }

    /**
     * Two lookups: player to stored faction name, then that name to the faction through the
     * lowercased key.
     */
    public static Faction getFactionByPlayer(UUID player) {
        String factionName = playerFactions.get(player);
        return factionName != null ? getFaction(factionName) : null;
    }

    /**
     * The key is built from the two chunk position fields joined by a comma and matched against
     * each faction's claims in turn. The first faction that holds it is returned, and null means
     * the chunk is unclaimed.
     */
    public static Faction getFactionByChunk(ChunkPos chunkPos) {
        String chunkId = chunkPos.f_45578_ + "," + chunkPos.f_45579_;
        for (Faction faction : factions.values()) {
            if (faction.getClaimedChunks().contains(chunkId)) {
                return faction;
            }
        }
        return null;
    }

    /**
     * Returns a copy, so adding or removing factions does not change a list already handed out.
     */
    public static List<Faction> getAllFactions() {
        return new ArrayList<>(factions.values());
    }

    public static FactionConfig getConfig() {
        return config;
    }

    /**
     * Both sides have power regeneration frozen here; neither this method nor endSiege clears that
     * flag.
     */
    public static void startSiege(Faction attacker, Faction defender) {
        FactionSiege siege = new FactionSiege(attacker, defender);
        siegesByDefender.put(defender.getName().toLowerCase(), siege);
        attacker.setPowerRegenFrozen(true);
        defender.setPowerRegenFrozen(true);
    }

    /**
     * Only drops the map entry; the factions' frozen flags stay as they were.
     */
    public static void endSiege(FactionSiege siege) {
        if (siege != null) {
            siegesByDefender.remove(siege.getDefenderFactionName().toLowerCase());
        }
    }

    /**
     * Returns the live map, so changes made by callers affect siege state directly.
     */
    public static Map<String, FactionSiege> getActiveSieges() {
        return siegesByDefender;
    }

    public static FactionSiege getSiegeByDefender(String defenderName) {
        if (defenderName == null) return null;
        return siegesByDefender.get(defenderName.toLowerCase());
    }

    /**
     * Scans every siege, compares names case-insensitively and returns the first match, so only
     * one of several sieges by the same attacker can be found this way.
     */
    public static FactionSiege getSiegeByAttacker(String attackerName) {
        if (attackerName == null) return null;
        return siegesByDefender.values().stream()
                .filter(s -> s.getAttackerFactionName().equalsIgnoreCase(attackerName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Passing null removes the player's link instead of storing one.
     */
    public static void updatePlayerFaction(UUID player, Faction faction) {
        if (faction == null) {
            playerFactions.remove(player);
        } else {
            playerFactions.put(player, faction.getName());
        }
    }

    /**
     * Needs load to have run first, because it goes through the stored server reference.
     */
    public static Optional<GameProfile> getPlayerProfile(String name) {
        return server.m_129927_().m_10996_(name);
    }

    /**
     * When the lookup finds no profile, the fallback uses the first eight characters of the UUID's
     * string form.
     */
    public static String getPlayerName(UUID uuid) {
        if (uuid == null) return "Unknown";
        return server.m_129927_().m_11002_(uuid)
                .map(GameProfile::getName)
                .orElse("Offline Player [" + uuid.toString().substring(0, 8) + "]");
    }

    // --- Bypass Logic ---
    public static boolean isBypassing(UUID player) {
        // Not saved, so bypass is off for everyone after a restart.
        return bypassPlayers.contains(player);
    }

    /**
     * Returns the new state: true means bypass was just turned on.
     */
    public static boolean toggleBypass(UUID player) {
        if (bypassPlayers.contains(player)) {
            bypassPlayers.remove(player);
            return false;
        } else {
            bypassPlayers.add(player);
            return true;
        }
    }
    // --- End Bypass Logic ---

    // --- Chat Spy Logic ---
    public static boolean isSpying(UUID player) {
        return chatSpies.contains(player);
    }

    /**
     * Returns the new state: true means spying was just turned on.
     */
    public static boolean toggleChatSpy(UUID player) {
        if (chatSpies.contains(player)) {
            chatSpies.remove(player);
            return false;
        } else {
            chatSpies.add(player);
            return true;
        }
    }
    // --- End Chat Spy Logic ---

    // --- Chat Mode Logic ---
    public static String getPlayerChatMode(UUID player) {
        // Players with no mode set get PUBLIC.
        return playerChatModes.getOrDefault(player, "PUBLIC");
    }

    public static void setPlayerChatMode(UUID player, String mode) {
        // Any string is stored as given; nothing here checks it against a set of known modes.
        playerChatModes.put(player, mode);
    }
    // --- End Chat Mode Logic ---

    // --- Auto Claim Logic ---
    public static boolean isAutoClaiming(UUID player) {
        return autoClaimingPlayers.contains(player);
    }

    /**
     * Only remembers the choice; a repeated enable or disable leaves the set unchanged.
     */
    public static void setAutoClaiming(UUID player, boolean enabled) {
        if (enabled) {
            autoClaimingPlayers.add(player);
        } else {
            autoClaimingPlayers.remove(player);
        }
    }
    // --- End Auto Claim Logic ---

    // --- Cooldown Logic ---
    public static Map<UUID, Long> getPlayerLeaveCooldowns() {
        return playerLeaveCooldowns;
    }

    public static void setPlayerOnCooldown(UUID playerId) {
        // Needs the config loaded by load. The minute count is turned into milliseconds and added
        // to the current time: 30 minutes gives 1,800,000 ms from now.
        long cooldownEnd = System.currentTimeMillis() + config.factionRejoinCooldownMinutes * 60 * 1000L;
        playerLeaveCooldowns.put(playerId, cooldownEnd);
    }
    // --- End Cooldown Logic ---
}
