/*
 * Drives the server side of the factions mod from Forge events: it registers commands, loads
 * faction data and player listeners when the server starts, and saves and unregisters them when it
 * stops. One tick counter runs siege checks and invite expiry about once a second and
 * leave-cooldown expiry about once a minute, while a second counter paces power regeneration.
 * Sieges end when they are marked failed, when every attacker is offline or no online attacker is
 * near a defender claim, or once the configured duration passes. Ending a siege unfreezes power
 * regen and grants the defender immunity.
 */
package com.example.factions;

import com.example.factions.client.ClientEvents;
import com.example.factions.commands.FactionCommand;
import com.example.factions.events.PlayerEvents;
import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;
import com.example.factions.faction.FactionSiege;
import com.mojang.logging.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(Factions.MODID)
public class Factions {
    public static final String MODID = "factions";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Counts END-phase server ticks; the 20 and 1200 modulus checks in onServerTick derive the
     * one-second and one-minute cadences from it.
     */
    private int tickCounter = 0;
    /**
     * Ticks since the last power payout. It is reset only when a payout happens, so it keeps
     * climbing while regeneration is disabled and pays out on the first tick after a positive rate
     * is set.
     */
    private int powerRegenTickCounter = 0;
    /**
     * Set in onServerStarting; the tick handlers dereference it, so they rely on server ticks
     * arriving only after that event.
     */
    private MinecraftServer server;
    private PlayerEvents playerEvents;

    public Factions() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::onClientSetup);
        // Registering the instance lets the Forge bus call its @SubscribeEvent methods, which all
        // run on this one object and share its counters.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        FactionCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        this.server = event.getServer();
        // Faction data must be loaded before the first tick, since every tick handler reads it.
        FactionData.load(event);
        // Player listeners are registered only once the server starts, and dropped when it stops.
        playerEvents = new PlayerEvents();
        MinecraftForge.EVENT_BUS.register(playerEvents);
    }
    
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        FactionData.save();
        // Uses the instance kept from onServerStarting, which is the one that was registered.
        MinecraftForge.EVENT_BUS.unregister(playerEvents);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Both START and END phases fire each tick; acting on END only keeps the counters at one
        // step per tick.
        if (event.phase == TickEvent.Phase.END) {
            tickCounter++;
            powerRegenTickCounter++;

            if (tickCounter % 20 == 0) { // Every second
                handleSiegeUpdates();
                handleInviteCleanup();
            }
            
            // 1200 ticks is 60 seconds at 20 ticks per second; at tick 1200 both this and the
            // per-second branch run.
            if (tickCounter % 1200 == 0) { // Every minute
                handleCooldownCleanup();
            }

            // Called every tick; the method itself compares powerRegenTickCounter with the
            // configured interval and returns early until a payout is due.
            handlePowerRegeneration();
        }
    }
    
    private void handleCooldownCleanup() {
        long currentTime = System.currentTimeMillis();
        // Map values are expiry times in milliseconds. An entry is dropped once the clock reaches
        // its expiry, so a cooldown ending at 1000 is gone on a pass at 1000.
        FactionData.getPlayerLeaveCooldowns().entrySet().removeIf(entry -> currentTime >= entry.getValue());
    }

    private void handlePowerRegeneration() {
        int powerGainPerHour = FactionData.getConfig().powerGainPerHour;
        // A zero or negative rate disables regeneration and also avoids dividing by zero below.
        if (powerGainPerHour <= 0) return;

        // One hour is 72,000 ticks, so a rate of 10 per hour gives 7,200 ticks (six minutes) per
        // point. Integer division truncates, and a rate above 72,000 yields 0, so a point is then
        // paid every tick.
        int ticksPerPowerPoint = (60 * 60 * 20) / powerGainPerHour;
        if (powerRegenTickCounter < ticksPerPowerPoint) return;
        
        powerRegenTickCounter = 0;

        for (Faction faction : FactionData.getAllFactions()) {
            // Permanent factions and factions frozen by an active siege gain nothing. The counter
            // is still reset, so they wait a full interval like everyone else.
            if (faction.isPermanent() || faction.isPowerRegenFrozen()) continue;
            // A null lookup result for a member UUID is treated as that member being offline; one
            // online member is enough for the whole faction to gain.
            boolean isAnyMemberOnline = faction.getMembers().stream().anyMatch(uuid -> server.m_6846_().m_11259_(uuid) != null);
            if (isAnyMemberOnline) {
                // The bonus set on a defender after a failed siege doubles the payout to two
                // points.
                int gain = faction.isReceivingPowerRegenBonus() ? 2 : 1;
                faction.addPower(gain);
            }
        }
    }
    
    private void handleInviteCleanup() {
        long currentTime = System.currentTimeMillis();
        for (Faction faction : FactionData.getAllFactions()) {
            // Values are invite expiry times in milliseconds. The test is strict, so an invite
            // expiring exactly now survives until the next one-second pass.
            faction.getInvitedPlayers().entrySet().removeIf(entry -> currentTime > entry.getValue());
        }
    }

    private void handleSiegeUpdates() {
        // Removing through the iterator keeps the loop valid while sieges are dropped from the map
        // mid-walk.
        Iterator<FactionSiege> iterator = FactionData.getActiveSieges().values().iterator();
        while (iterator.hasNext()) {
            FactionSiege siege = iterator.next();
            Faction attacker = FactionData.getFaction(siege.getAttackerFactionName());
            Faction defender = FactionData.getFaction(siege.getDefenderFactionName());
            // A siege whose attacker or defender no longer exists is dropped without an
            // announcement and without endSiege.
            if (attacker == null || defender == null) {
                iterator.remove();
                continue;
            }

            // allMatch on an empty member list yields true, so a faction with no members fails its
            // siege as offline.
            boolean allAttackersOffline = attacker.getMembers().stream().allMatch(uuid -> server.m_6846_().m_11259_(uuid) == null);
            boolean attackerTooFar = !isAnyAttackerNear(attacker, defender);

            // Failure is checked before the time limit, so a siege that both fails and runs out in
            // the same pass counts as failed.
            if (siege.isMarkedForFailure() || allAttackersOffline || attackerTooFar) {
                // A siege marked for failure gets an empty reason and no broadcast here; offline
                // takes priority over distance when both hold.
                String reason = siege.isMarkedForFailure() ? "" : (allAttackersOffline ? "all attackers went offline." : "all attackers moved too far away.");
                if(!reason.isEmpty()) {
                    server.m_6846_().m_240416_(Component.m_237113_("The siege against " + defender.getName() + " has failed because " + reason).m_130940_(ChatFormatting.RED), false);
                }
                endSiege(siege, attacker, defender, false);
                iterator.remove();
                continue;
            }

            // Integer division floors both values, so 179 seconds gives 2 elapsed minutes.
            long elapsedSeconds = (System.currentTimeMillis() - siege.getStartTime()) / 1000;
            long elapsedMinutes = elapsedSeconds / 60;
            
            if (elapsedMinutes >= FactionData.getConfig().siegeEndMinutes) {
                server.m_6846_().m_240416_(Component.m_237113_("The siege between " + attacker.getName() + " and " + defender.getName() + " has ended.").m_130940_(ChatFormatting.GREEN), false);
                endSiege(siege, attacker, defender, true);
                iterator.remove();
                continue;
            }

            // Announces only on a pass where elapsed seconds is an exact multiple of 60. At 120
            // seconds with a container phase at 5 minutes, the message reads 3m until container
            // access.
            if (elapsedSeconds > 0 && elapsedSeconds % 60 == 0) {
                long minutesToContainers = FactionData.getConfig().siegePhaseContainerMinutes - elapsedMinutes;
                long minutesToBuilding = FactionData.getConfig().siegePhaseBuildMinutes - elapsedMinutes;
                long minutesToOverclaim = FactionData.getConfig().siegePhaseOverclaimMinutes - elapsedMinutes;

                MutableComponent announcement = Component.m_237113_("Siege Update: ").m_130940_(ChatFormatting.GOLD);
                // Phases already reached give zero or negative counts and are left out, so late in
                // a siege the update may carry only its heading.
                if (minutesToContainers > 0) announcement.m_7220_(Component.m_237113_(minutesToContainers + "m until container access. ").m_130940_(ChatFormatting.YELLOW));
                if (minutesToBuilding > 0) announcement.m_7220_(Component.m_237113_(minutesToBuilding + "m until building enabled. ").m_130940_(ChatFormatting.YELLOW));
                if (minutesToOverclaim > 0) announcement.m_7220_(Component.m_237113_(minutesToOverclaim + "m until overclaiming. ").m_130940_(ChatFormatting.YELLOW));
                
                server.m_6846_().m_240416_(announcement, false);
            }
        }
    }

    private void endSiege(FactionSiege siege, Faction attacker, Faction defender, boolean success) {
        attacker.setPowerRegenFrozen(false);
        defender.setPowerRegenFrozen(false);
        // Only a failed siege grants the defender the doubled regeneration; both outcomes clear
        // the freeze and apply immunity.
        if (!success) {
            defender.setReceivingPowerRegenBonus(true);
        }
        // The hours setting is a long, so hours times milliseconds cannot overflow int; 24 hours
        // is 86,400,000 ms.
        long immunityMillis = FactionData.getConfig().siegeImmunityHours * 60 * 60 * 1000;
        defender.setSiegeImmunity(immunityMillis);
        FactionData.endSiege(siege);
    }

    /**
     * Returns true as soon as one online attacker is within the configured horizontal distance of
     * any defender claim centre.
     */
    private boolean isAnyAttackerNear(Faction attacker, Faction defender) {
        List<ServerPlayer> onlineAttackers = attacker.getMembers().stream()
            .map(uuid -> server.m_6846_().m_11259_(uuid))
            .filter(Objects::nonNull).collect(Collectors.toList());

        // Claims are stored as chunk coordinates in "x,z" form. Multiplying by 16 and adding 8
        // gives the block centre, so "2,-1" becomes (40, 0, -8).
        List<Vec3> defenderClaimCenters = defender.getClaimedChunks().stream().map(s -> {
            String[] parts = s.split(",");
            int x = Integer.parseInt(parts[0]) * 16 + 8;
            int z = Integer.parseInt(parts[1]) * 16 + 8;
            return new Vec3(x, 0, z); // Y is ignored by the distance check below
        }).collect(Collectors.toList());

        // With no claims nothing can be near, so the siege fails as too far away.
        if (defenderClaimCenters.isEmpty()) return false;
        
        // Comparing squared distances avoids a square root per pair; a distance of 50 becomes
        // 2500.
        double failureDistanceSq = Math.pow(FactionData.getConfig().siegeFailureDistance, 2);
        
        for(ServerPlayer p : onlineAttackers) {
            Vec3 pPos = p.m_20182_();
            for(Vec3 claimPos : defenderClaimCenters) {
                // Passing the player's own Y makes the vertical offset zero, so only X and Z
                // count. The comparison is strict, so standing exactly at the limit counts as too
                // far.
                if (pPos.m_82531_(claimPos.f_82479_, pPos.f_82480_, claimPos.f_82481_) < failureDistanceSq) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private void onClientSetup(final FMLClientSetupEvent event) {
        // Runs only on the client setup event, so these handlers are added only on a client.
        MinecraftForge.EVENT_BUS.register(new ClientEvents());
        LOGGER.info("Factions client setup complete.");
    }
}
