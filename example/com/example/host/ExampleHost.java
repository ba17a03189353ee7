// The example host: loads the mod as Forge would, over the stand-ins in stubs/, then plays the
// server and one client from lines on standard input (see README.md for the line syntax).
package com.example.host;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.joml.Vector3f;

/**
 * Takes each input line to a host word in run or, for any other first word, to act on the named
 * player. The server and dispatcher are rebuilt by start on restart, while the world path and the
 * server-side level stay for the whole run.
 */
public class ExampleHost {
    /**
     * Key code pressed only by the key line, just before one END-phase client tick is posted.
     */
    private static final int COMMA_KEY = 44;

    /**
     * Created in main and given to every MinecraftServer that start builds, so a restart reopens
     * the same directory.
     */
    private final Path world;
    /**
     * One server-side Level shared by every joined ServerPlayer and by the chests the open action
     * adds; the client player gets its own Level(true) instead.
     */
    private final Level level = new Level(false);
    private MinecraftServer server;
    /**
     * Replaced on each start, so a restart registers commands into an empty dispatcher rather than
     * adding to the old one.
     */
    private CommandDispatcher<CommandSourceStack> commands;

    private ExampleHost(Path world) {
        this.world = world;
    }

    /**
     * Order matters: the mod is loaded and the client setup and key-mapping events are posted
     * before any server exists, so handlers registered by loadMod receive them. Stopping is posted
     * once more after play returns, for the last server.
     */
    public static void main(String[] args) throws Exception {
        // The world directory is the first argument, or "world" under the working directory when
        // none is given.
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        Files.createDirectories(world);
        // Forge makes the config folder before any mod loads.
        Files.createDirectories(Path.of("config"));
        // The mod bus is fetched before loadMod so that subscribers naming Bus.MOD land on the bus
        // these setup events go to.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        loadMod(modBus);
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_));
        ExampleHost host = new ExampleHost(world);
        host.start();
        host.play(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
    }

    /** Starts a server on the world, with commands registered afresh, as each world opening does. */
    private void start() {
        commands = new CommandDispatcher<>();
        // Commands are registered into the new dispatcher before the server is built;
        // ServerStartingEvent is posted only once the server exists.
        post(new RegisterCommandsEvent(commands));
        server = new MinecraftServer(world);
        post(new ServerStartingEvent(server));
    }

    /** Builds the class marked @Mod, then registers each @Mod.EventBusSubscriber class on the bus it names. */
    private static void loadMod(IEventBus modBus) throws Exception {
        // Every .class file under the location this class was loaded from is listed, and its
        // relative path becomes a class name by turning separators into dots, e.g.
        // com/example/x/A.class gives com.example.x.A.
        Path root = Path.of(ExampleHost.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                // initialize is false, so no static initializer runs during the scan; classes
                // initialize later when constructed or used.
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ExampleHost.class.getClassLoader()));
            }
        }
        // All @Mod classes are built through their no-argument constructor before any subscriber
        // is registered.
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) type.getDeclaredConstructor().newInstance();
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // A subscriber naming Bus.MOD goes on the mod bus; any other bus value goes on the
            // Forge bus that post uses.
            if (subscriber != null) (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    private void play(BufferedReader input) throws Exception {
        // Stops at end of input or at a line that reads stop after trimming.
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                // Words are split on runs of spaces after trimming, so words[0] is never empty. A
                // bad number (NumberFormatException is an IllegalArgumentException), a missing
                // word or an unknown player or action prints a "?" line and reading goes on. Any
                // other exception leaves play and main.
                run(line, line.split(" +"));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("? " + line + ": " + e.getMessage());
            }
        }
    }

    private void run(String line, String[] words) throws Exception {
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> quit(player(words[1]));
            case "restart" -> {
                // The player list is copied before quit runs on each player, so the loop does not
                // walk the collection that quit's m_11286_ call acts on. Stopping is then posted,
                // and start builds a new server and dispatcher over the same world.
                List.copyOf(server.m_6846_().m_11314_()).forEach(this::quit);
                post(new ServerStoppingEvent());
                start();
            }
            case "tick" -> {
                // The count defaults to 1, and 0 or less posts nothing. Each round posts an
                // END-phase player tick for each ServerPlayer from m_11314_, then one server tick.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    server.m_6846_().m_11314_().forEach(player -> post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player)));
                    post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
                }
            }
            // The argument is in seconds and may be fractional: 0.5 sleeps 500 ms, and the cast
            // truncates, so 0.0004 sleeps 0.
            case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            case "key" -> {
                KeyMapping.m_90835_(InputConstants.Type.KEYSYM.m_84895_(COMMA_KEY));
                post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            }
            case "render" -> render();
            // Any other first word must name a player; action is the rest of the line after that
            // name, so "alice /f claim" gives "/f claim".
            default -> act(player(words[0]), words, line.substring(words[0].length()).trim());
        }
    }

    private void join(String name, boolean operator) {
        // The id is a name-based UUID of "OfflinePlayer:" plus the name, so the same name gets the
        // same id on every join and across restarts.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        // "op" as the third word gives 2, anything else gives 0; every player starts at 0, 64, 0.
        ServerPlayer player = new ServerPlayer(server, level, profile, operator ? 2 : 0);
        player.m_6034_(0, 64, 0);
        server.m_129927_().m_10991_(profile);
        server.m_6846_().m_11261_(player);
        // Only a join while no client player exists sets up the LocalPlayer, with its own
        // client-side Level; later joins exist only on the server side.
        if (Minecraft.m_91087_().f_91074_ == null) {
            LocalPlayer client = new LocalPlayer(new Level(true), profile);
            client.m_6034_(0, 64, 0);
            Minecraft.m_91087_().f_91074_ = client;
        }
        post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * The logged-out event is posted before m_11286_, so listeners get the player before that
     * call.
     */
    private void quit(ServerPlayer player) {
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().m_11286_(player);
    }

    private void act(ServerPlayer player, String[] words, String action) {
        if (action.startsWith("/")) {
            try {
                // The slash is dropped and the rest is parsed by the current dispatcher with the
                // player's m_20203_ as source; a syntax error goes back to the player in red
                // instead of failing the line.
                commands.execute(action.substring(1), player.m_20203_());
            } catch (CommandSyntaxException e) {
                player.m_213846_(Component.m_237113_(e.getMessage()).m_130940_(ChatFormatting.RED));
            }
            return;
        }
        switch (words[1]) {
            case "say" -> {
                String text = action.substring("say".length()).trim();
                // The chat text is everything after "say". Only when no listener cancels
                // ServerChatEvent does the host send it as "<name> text" through m_240416_.
                if (!post(new ServerChatEvent(player, Component.m_237113_(text)))) {
                    server.m_6846_().m_240416_(Component.m_237113_("<" + words[0] + "> " + text), false);
                }
            }
            case "move" -> {
                player.m_6034_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                LocalPlayer client = Minecraft.m_91087_().f_91074_;
                // Words 2 to 4 are x, y, z; the client copies the new position only when the moved
                // player shares its UUID.
                if (client.m_20148_().equals(player.m_20148_())) client.m_6034_(player.m_20182_().f_82479_, player.m_20182_().f_82480_, player.m_20182_().f_82481_);
            }
            // Only the three names listed are known; any other ends the line with "no item".
            case "hold" -> player.m_21008_(InteractionHand.MAIN_HAND, switch (words[2]) {
                case "dragon_egg" -> new ItemStack(Items.f_42104_);
                case "stone" -> new ItemStack(Items.f_41905_);
                case "empty" -> ItemStack.f_41583_;
                default -> throw new IllegalArgumentException("no item " + words[2]);
            });
            // break, place, use, open and hit print "cancelled" when the event comes back
            // cancelled, otherwise "done".
            case "break" -> report(action, post(new BlockEvent.BreakEvent(pos(words), player)));
            case "place" -> report(action, post(new BlockEvent.EntityPlaceEvent(pos(words), player)));
            case "use" -> report(action, click(player, words));
            case "open" -> {
                // A chest entity is added at the position first, then the same right-click as use
                // is made there.
                level.m_151523_(new ChestBlockEntity(pos(words)));
                report(action, click(player, words));
            }
            // The third word names the attacked player, who must be present; the acting player is
            // the damage source.
            case "hit" -> report(action, post(new LivingAttackEvent(player(words[2]), new DamageSource(player))));
            // die prints no report; with no third word the damage source is built with null.
            case "die" -> post(new LivingDeathEvent(player, new DamageSource(words.length > 2 ? player(words[2]) : null)));
            default -> throw new IllegalArgumentException("unknown action");
        }
    }

    /** Draws one frame: every render stage, as the client does; prints what reached the screen. */
    private void render() {
        // Each vertex handed to Tesselator.screen while the stages are posted is collected. The
        // camera sits at the client player's position, or at the origin when nobody has joined.
        LocalPlayer client = Minecraft.m_91087_().f_91074_;
        List<Vector3f> drawn = new ArrayList<>();
        Tesselator.screen = drawn::addAll;
        PoseStack poseStack = new PoseStack();
        Camera camera = new Camera(client == null ? new Vec3(0, 0, 0) : client.m_20182_());
        // Every stage is posted in enum order with one shared PoseStack.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            post(new RenderLevelStageEvent(stage, poseStack, camera));
        }
        if (drawn.isEmpty()) {
            System.out.println("render: 0 vertices");
            return;
        }
        // Prints the count and the x and z extents, e.g. vertices at x 1 and 3 give "x 1.0 to
        // 3.0".
        System.out.printf("render: %d vertices, x %.1f to %.1f, z %.1f to %.1f%n", drawn.size(),
                drawn.stream().mapToDouble(v -> v.x).min().getAsDouble(), drawn.stream().mapToDouble(v -> v.x).max().getAsDouble(),
                drawn.stream().mapToDouble(v -> v.z).min().getAsDouble(), drawn.stream().mapToDouble(v -> v.z).max().getAsDouble());
    }

    private ServerPlayer player(String name) {
        // A null from m_11255_ becomes an IllegalArgumentException, which play prints as a "?"
        // line.
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    private static BlockPos pos(String[] words) {
        // Words 2, 3 and 4 are the integer x, y, z of the block.
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }

    /** Right-clicks the block; cancelled also when the clicked block is kept from being used. */
    private static boolean click(ServerPlayer player, String[] words) {
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos(words));
        // Counts as cancelled when post reports a cancel, or when a listener set useBlock to DENY
        // without cancelling.
        return post(click) || click.getUseBlock() == Event.Result.DENY;
    }

    private static void report(String action, boolean cancelled) {
        System.out.println("* " + action + (cancelled ? ": cancelled" : ": done"));
    }

    private static boolean post(Event event) {
        // Returns what EVENT_BUS.post returns, which is true when the event was cancelled; report
        // turns that into "cancelled".
        return MinecraftForge.EVENT_BUS.post(event);
    }
}
