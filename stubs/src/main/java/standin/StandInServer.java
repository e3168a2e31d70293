// Stand-in for a Paper server: loads the plugin from plugin.yml and drives it with console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * A plain stand-in for a Paper 1.21 server. It loads the plugin named in plugin.yml, then takes one
 * console line a tick: {@code join NAME [WORLD X Y Z]}, {@code perm NAME NODE}, {@code die NAME},
 * {@code as NAME COMMAND ARGS...}, {@code stop}; any other line is a console command. Messages,
 * sounds, kicks and the plugin's log lines are printed as plain text.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler {

    private static final LegacyComponentSerializer   LEGACY = LegacyComponentSerializer.legacySection();
    private static final PlainTextComponentSerializer PLAIN  = PlainTextComponentSerializer.plainText();

    private final PrintStream                 out;
    private final Map<String, StandInPlayer>  online   = new LinkedHashMap<>();
    private final Map<String, World>          worlds   = new HashMap<>();
    private final List<Registration>          handlers = new ArrayList<>();
    private final Queue<Runnable>             nextTick = new ArrayDeque<>();
    private final ExecutorService             async    = Executors.newSingleThreadExecutor();
    private final ConsoleCommandSender        console  = new Console();
    private final JavaPlugin                  plugin;

    /** An event handler method of a registered listener. */
    private record Registration(EventPriority priority, Listener listener, Method method) {}

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "server");
        new StandInServer(folder, System.out).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    /** Loads the plugin from plugin.yml with its data folder under {@code folder/plugins} and enables it. */
    @SuppressWarnings("unchecked")
    public StandInServer(File folder, PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        Arrays.stream(logger.getHandlers()).forEach(logger::removeHandler);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                        + (record.getThrown() != null ? " (" + record.getThrown() + ")" : ""));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) description.get("commands");
        plugin.init(this, new File(folder, "plugins/" + name), logger, commands.keySet());
        Bukkit.setServer(this);
        plugin.onEnable();
    }

    // ── Console ──────────────────────────────────────────────────────────────

    /** Runs each line as a tick until {@code stop} or the end of input, then stops the server. */
    public void run(BufferedReader in) throws IOException, InterruptedException {
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank()) continue;
            try {
                handle(line.trim().split("\\s+"));
            } catch (IllegalArgumentException ex) {
                out.println(ex.getMessage());
            }
            while (!nextTick.isEmpty()) {
                nextTick.poll().run();
            }
        }
        async.shutdown();
        async.awaitTermination(1, TimeUnit.MINUTES);
        plugin.onDisable();
    }

    private void handle(String[] words) {
        switch (words[0]) {
            case "join" -> join(words);
            case "perm" -> player(words[1]).permissions.add(words[2]);
            case "die" -> die(player(words[1]));
            case "as" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
            default -> dispatch(console, words);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = online.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void join(String[] words) {
        String name = words[1];
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, uuid);
        // Paper fires this event off the main thread; here it runs synchronously on the thread
        // that reads the console.
        callEvent(event);
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            out.println(name + " was refused: " + PLAIN.serialize(event.kickMessage()));
            return;
        }
        String[] at = words.length >= 6 ? words : new String[] {"join", name, "world", "0", "0", "0"};
        World world = worlds.computeIfAbsent(at[2], key -> new World() {});
        Location location = new Location(world, Double.parseDouble(at[3]), Double.parseDouble(at[4]),
                Double.parseDouble(at[5]));
        // No PlayerJoinEvent follows here, unlike Paper, which fires one once the player is in.
        online.put(name.toLowerCase(Locale.ROOT), new StandInPlayer(name, uuid, location));
    }

    private void die(StandInPlayer player) {
        PlayerDeathEvent event = new PlayerDeathEvent(player, Component.text(player.getName() + " died"));
        callEvent(event);
        if (event.deathMessage() != null) {
            getOnlinePlayers().forEach(each -> each.sendMessage(event.deathMessage()));
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        if (command == null) throw new IllegalArgumentException("Unknown command: " + words[0]);
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // ── Server ───────────────────────────────────────────────────────────────

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy is returned here, unlike Paper's live read-only view, so later joins and
        // kicks do not show in it.
        return List.copyOf(online.values());
    }

    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public handler methods are found here, whereas Paper also registers non-public ones
        // declared on the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Registration(annotation.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Registration::priority));
    }

    @Override
    public void callEvent(Event event) {
        for (Registration handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException ex) {
                    // Paper logs a failing handler and goes on to the rest; here the exception
                    // ends the dispatch and, because it is not an IllegalArgumentException, also
                    // ends the console loop.
                    throw new IllegalStateException("Could not pass " + event + " to " + handler.listener(), ex);
                }
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        // The task runs once after the current console line is handled, not on a timed tick, and
        // the returned object holds no task state, unlike Paper's task with its id.
        nextTick.add(task);
        return new BukkitTask() {};
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) {
        // Tasks run one at a time on a single thread here, while Paper's async pool may run
        // several at once.
        async.execute(task);
        return new BukkitTask() {};
    }

    // ── Senders ──────────────────────────────────────────────────────────────

    /** Prints what it is sent as {@code [NAME] TEXT}. */
    private abstract class Sender implements CommandSender {

        final String name;

        Sender(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            sendMessage(LEGACY.deserialize(message));
        }

        @Override
        public void sendMessage(Component message) {
            out.println("[" + name + "] " + PLAIN.serialize(message));
        }
    }

    /** The console, which has every permission. */
    private final class Console extends Sender implements ConsoleCommandSender {

        Console() {
            super("console");
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }
    }

    /** An online player with the permissions given by {@code perm}. */
    private final class StandInPlayer extends Sender implements Player {

        private final UUID        uuid;
        private final Location    location;
        private final Set<String> permissions = new HashSet<>();

        StandInPlayer(String name, UUID uuid, Location location) {
            super(name);
            this.uuid     = uuid;
            this.location = location;
        }

        @Override
        public boolean hasPermission(String node) {
            // Only nodes granted by a perm line count here; Paper also grants every node to ops
            // and grants nodes whose plugin.yml default applies to the player.
            return permissions.contains(node);
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public World getWorld() {
            return location.getWorld();
        }

        @Override
        public boolean isOnline() {
            return online.get(name.toLowerCase(Locale.ROOT)) == this;
        }

        @Override
        public void playSound(Location at, Sound sound, float volume, float pitch) {
            out.println("[" + name + "] sound " + sound + " volume " + volume + " pitch " + pitch);
        }

        @Override
        public void kick(Component message) {
            online.remove(name.toLowerCase(Locale.ROOT));
            out.println(name + " was kicked: " + PLAIN.serialize(message));
        }
    }
}
