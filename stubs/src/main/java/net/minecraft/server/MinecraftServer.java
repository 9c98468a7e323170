// Stand-in for the Minecraft dedicated server with NeoForge: loads one mod, runs console and player
// commands between ticks, posts a tick 20 times a second, and stops on halt.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

public class MinecraftServer {
    private final Path world = Path.of("world").toAbsolutePath();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<String> pending = new ConcurrentLinkedQueue<>();
    private final PrintStream out;
    private volatile boolean running = true;

    /** Usage: MinecraftServer <mod class> [player ...]; each line of standard input is a command. */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(args[0], Arrays.asList(args).subList(1, args.length), System.out);
        Thread console = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(server.pending::add));
        console.setDaemon(true);
        console.start();
        while (server.running) {
            for (String line; (line = server.pending.poll()) != null; ) {
                server.runCommand(line);
            }
            server.tickServer();
            Thread.sleep(50);
        }
    }

    public MinecraftServer(String modClass, List<String> players, PrintStream out) throws Exception {
        this.out = out;
        Configurator.setRootLevel(Level.INFO);
        players.forEach(name -> playerList.getPlayers().add(new ServerPlayer(name, out)));
        Class<?> mod = Class.forName(modClass);
        ModLoadingContext.get().setActiveContainer(new ModContainer(mod.getAnnotation(Mod.class).value()));
        mod.getConstructor(IEventBus.class).newInstance(BusBuilder.builder().build());
        Path serverConfig = getWorldPath(new LevelResource("serverconfig"));
        Files.createDirectories(serverConfig);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, FMLPaths.CONFIGDIR.get(), serverConfig);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Runs a line as the console, or as an online player when it reads "<player>: <command>". */
    public void runCommand(String line) {
        CommandSourceStack source = new CommandSourceStack(this, "Server", 4, out::println);
        String command = line;
        for (ServerPlayer player : playerList.getPlayers()) {
            if (line.startsWith(player.name + ": ")) {
                // Players always get level 0 here; Minecraft gives operators their op level.
                source = new CommandSourceStack(this, player.name, 0, player::sendSystemMessage);
                command = line.substring(player.name.length() + 2);
            }
        }
        try {
            dispatcher.execute(command, source);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        }
    }

    /**
     * Posts only Post; Minecraft also posts ServerTickEvent.Pre and ticks every level.
     */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void log(String message) {
        out.println(message);
    }

    public Path getWorldPath(LevelResource resource) {
        return world.resolve(resource.id());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Only logs and returns true; Minecraft's saveEverything writes players and levels to disk.
     */
    public boolean saveEverything(boolean suppressLog, boolean flush, boolean force) {
        log("Saved the world.");
        return true;
    }

    /**
     * Only logs and ends the main loop; Minecraft's halt stops the server thread and waits for it
     * when asked.
     */
    public void halt(boolean waitForShutdown) {
        log("Stopping the server.");
        running = false;
    }
}
