/*
 * Holds the faction mod's tunable numbers and flags and moves them to and from a JSON file with
 * Gson. load picks the file path and reads the file into an instance when it exists, or builds a
 * fresh instance with the field defaults when it does not; on success it writes the result back
 * through save. save reuses the path that load stored in a static field, so load has to run before
 * any save call. Each setting has a sibling text field that is written into the JSON beside it, so
 * the file carries its own explanations.
 */
package com.example.factions.config;

import com.example.factions.Factions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FactionConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * Set by load and read by save; it stays null until load has run.
     */
    private static File configFile;

    /**
     * The comment_ fields are ordinary exposed data. They are written to the file and also read
     * back, so a text edited in the file is kept and written out again on the next load.
     */
    @Expose @SerializedName("comment_initialPower")
    private String comment_initialPower = "The power a faction starts with upon creation. (Default: 50)";
    @Expose
    public int initialPower = 50;

    @Expose @SerializedName("comment_powerLossOnPvpDeath")
    private String comment_powerLossOnPvpDeath = "The amount of power a faction loses when a member dies to another player. (Default: 15)";
    @Expose
    public int powerLossOnPvpDeath = 15;

    @Expose @SerializedName("comment_powerLossOnPveDeath")
    private String comment_powerLossOnPveDeath = "The amount of power a faction loses when a member dies to the environment (e.g., mobs, fall damage). (Default: 5)";
    @Expose
    public int powerLossOnPveDeath = 5;

    @Expose @SerializedName("comment_powerGainPerHour")
    private String comment_powerGainPerHour = "The amount of power a faction gains for each hour at least one online member plays. (Default: 12)";
    @Expose
    public int powerGainPerHour = 12;

    @Expose @SerializedName("comment_dragonEggPowerBonus")
    private String comment_dragonEggPowerBonus = "The permanent power bonus a faction receives for sacrificing a Dragon Egg. (Default: 5)";
    @Expose
    public int dragonEggPowerBonus = 5;

    @Expose @SerializedName("comment_inviteExpirationSeconds")
    private String comment_inviteExpirationSeconds = "The time in seconds before a faction invitation expires. (Default: 90)";
    @Expose
    public int inviteExpirationSeconds = 90;

    /**
     * Read by onPlayerDeath in PlayerEvents, which multiplies it by 1000L to compare it against
     * millisecond timestamps. With 150, a death within 150000 ms of the last player hit counts as
     * PvP.
     */
    @Expose @SerializedName("comment_pvpTagDurationSeconds")
    private String comment_pvpTagDurationSeconds = "The duration in seconds a player is 'PvP tagged' after being hit. If a tagged player dies from any source, it counts as a PvP death for power loss. IMPORTANT: This should be longer than any 'bleed out' timer from other mods (like Hardcore Revive). (Default: 150)";
    @Expose
    public int pvpTagDurationSeconds = 150;

    @Expose @SerializedName("comment_factionRejoinCooldownMinutes")
    private String comment_factionRejoinCooldownMinutes = "Minutes a player must wait before joining any faction after leaving one. Prevents power loss evasion. (Default: 120)";
    @Expose
    public int factionRejoinCooldownMinutes = 120;

    @Expose @SerializedName("comment_accessPermissionSettings")
    private String comment_accessPermissionSettings = "Settings for the /f access command.";

    @Expose @SerializedName("comment_allowPermanentAccess")
    private String comment_allowPermanentAccess = "Allow admins to grant permanent access via '/f access add [target] [perm] 0'. If false, a time must be specified. (Default: false)";
    @Expose
    public boolean allowPermanentAccess = false;

    @Expose @SerializedName("comment_maxAccessTimeContainers")
    private String comment_maxAccessTimeContainers = "Maximum time in minutes that 'container' access can be granted. Set to 0 for no limit. (Default: 15)";
    @Expose
    public int maxAccessTimeContainers = 15;

    @Expose @SerializedName("comment_maxAccessTimeBreak")
    private String comment_maxAccessTimeBreak = "Maximum time in minutes that 'break' access can be granted. Set to 0 for no limit. (Default: 15)";
    @Expose
    public int maxAccessTimeBreak = 15;

    @Expose @SerializedName("comment_maxAccessTimePlace")
    private String comment_maxAccessTimePlace = "Maximum time in minutes that 'place' access can be granted. Set to 0 for no limit. (Default: 15)";
    @Expose
    public int maxAccessTimePlace = 15;

    @Expose @SerializedName("comment_maxAccessTimeInteract")
    private String comment_maxAccessTimeInteract = "Maximum time in minutes that 'interact' access can be granted. Set to 0 for no limit. (Default: 15)";
    @Expose
    public int maxAccessTimeInteract = 15;

    @Expose @SerializedName("comment_siegeSettings")
    private String comment_siegeSettings = "Settings related to faction sieges.";

    /**
     * hasPermission in PlayerEvents compares whole elapsed siege minutes against this value for
     * containers, and against siegePhaseBuildMinutes for break, place and interact.
     */
    @Expose @SerializedName("comment_siegePhaseContainerMinutes")
    private String comment_siegePhaseContainerMinutes = "Minutes into a siege before attackers can open containers in defender territory. (Default: 15)";
    @Expose
    public int siegePhaseContainerMinutes = 15;

    @Expose @SerializedName("comment_siegePhaseBuildMinutes")
    private String comment_siegePhaseBuildMinutes = "Minutes into a siege before attackers can build/break in defender territory. (Default: 60)";
    @Expose
    public int siegePhaseBuildMinutes = 60;

    @Expose @SerializedName("comment_siegePhaseOverclaimMinutes")
    private String comment_siegePhaseOverclaimMinutes = "Minutes into a siege before attackers can overclaim defender territory. (Default: 85)";
    @Expose
    public int siegePhaseOverclaimMinutes = 85;

    @Expose @SerializedName("comment_siegeEndMinutes")
    private String comment_siegeEndMinutes = "Total duration of a siege in minutes. (Default: 90)";
    @Expose
    public int siegeEndMinutes = 90;

    @Expose @SerializedName("comment_siegeFailureDistance")
    private String comment_siegeFailureDistance = "Maximum distance (in blocks) an attacker can be from defender claims before the siege fails. (Default: 150)";
    @Expose
    public int siegeFailureDistance = 150;

    @Expose @SerializedName("comment_siegeImmunityHours")
    private String comment_siegeImmunityHours = "Duration in hours that a faction is immune to sieges after being sieged. (Default: 2)";
    @Expose
    public long siegeImmunityHours = 2;


    /**
     * Reads config/factions.json, relative to the working directory, and writes it back before
     * returning. Keys missing from the file keep the field defaults, and the rewrite puts them into
     * the file. A file that cannot be read or parsed is left as it is and the defaults are used.
     */
    public static FactionConfig load() {
        // The path is relative, so the file goes under config/ in the process working directory.
        // Nothing here creates that directory; if it is missing, save logs an IOException and load
        // still returns the config.
        configFile = new File("config/factions.json");
        try {
            if (configFile.exists()) {
                try (FileReader reader = new FileReader(configFile)) {
                    // Gson builds the object with the no-argument constructor and then overwrites
                    // each field whose key appears in the file. A value of the wrong type, such as
                    // "abc" for initialPower, throws JsonParseException and ends in the catch
                    // below.
                    FactionConfig config = GSON.fromJson(reader, FactionConfig.class);
                    if (config == null) {
                        config = new FactionConfig(); // Handle empty file case
                    }
                    // The file is rewritten while the reader is still open, so it ends up with
                    // every current key and its comment_ text. A failed write is only logged
                    // inside save, and the loaded config is still returned.
                    save(config);
                    return config;
                }
            } else {
                FactionConfig config = new FactionConfig();
                save(config);
                return config;
            }
        } catch (IOException | JsonParseException e) {
            Factions.LOGGER.error("Could not load faction config", e);
            return new FactionConfig();
        }
    }

    /**
     * Needs configFile to have been set by an earlier load. Each IOException is logged and
     * swallowed, so callers cannot tell whether the write happened.
     */
    public static void save(FactionConfig config) {
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(config, writer);
        } catch (IOException e) {
            Factions.LOGGER.error("Could not save faction config", e);
        }
    }
}
