// Stand-in for a Minecraft server (none can be had here): it does the host's part for the plug-in and no more.
// It enables the mcMMO stand-in, then the plug-in that plugin.yml on the class path names, ticks 20 times a
// second and takes console lines between ticks. What players see is printed to the console.
package org.bukkit;

import com.gmail.nossr50.datatypes.skills.PrimarySkillType;
import com.gmail.nossr50.datatypes.skills.SuperAbilityType;
import com.gmail.nossr50.mcMMO;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {

    /** The channels that a client with the companion HUD mod listens on. */
    private static final Set<String> HUD_CHANNELS = Set.of("mcmmoabilityhud:update", "mcmmoabilityhud:clear");

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Messenger messenger = new Messenger();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<BossBar> bossBars = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private final PrintStream console = new PrintStream(System.out, true, StandardCharsets.UTF_8);
    private final CommandSender consoleSender = message -> print(ChatColor.stripColor(message));

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    /** Usage: [plugins folder] [--without-mcMMO]. The end of input, or "stop", stops the server. */
    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        String folder = options.stream().filter(option -> !option.startsWith("--")).findFirst().orElse("plugins");
        Server server = new Server(new File(folder));
        server.start(!options.contains("--without-mcMMO"));
        server.print("Stand-in server ready. Verbs: join <name> [hud], quit <name>, as <name> <command>, "
                + "tab <name> <command>, look <name>, level <name> <SKILL> <n>, ability <name> <ABILITY>, stop.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // Treated as the end of input.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        // Each tick runs the scheduler, then takes one console line, so a pasted script plays as if typed; after
        // a join the next line waits half a second, the time a client takes to log in.
        long nextTick = System.nanoTime();
        int holdTicks = 0;
        while (true) {
            server.tick(1);
            String line = holdTicks > 0 ? null : lines.poll();
            holdTicks = Math.max(0, holdTicks - 1);
            if (line != null) {
                if (line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                server.handle(line);
                holdTicks = line.trim().startsWith("join ") ? 10 : 0;
            }
            nextTick += 50_000_000L;
            long sleepNanos = nextTick - System.nanoTime();
            if (sleepNanos > 0) {
                Thread.sleep(sleepNanos / 1_000_000L, (int) (sleepNanos % 1_000_000L));
            }
        }
    }

    /** Enables the mcMMO stand-in (unless left out), then the plug-in named by plugin.yml. */
    public void start(boolean withMcMMO) throws ReflectiveOperationException, IOException {
        if (withMcMMO) {
            enable(new mcMMO(), new PluginDescriptionFile("mcMMO", "stand-in", mcMMO.class.getName()));
        }
        try (InputStream pluginYml = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            PluginDescriptionFile description = new PluginDescriptionFile(pluginYml);
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            enable(plugin, description);
        }
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        description.getCommands().forEach(name -> commands.put(name, new PluginCommand(name, plugin)));
        pluginManager.enablePlugin(plugin);
    }

    /** Disables every plug-in, the last enabled first. */
    public void stop() {
        pluginManager.disablePlugins();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** Handles one console line. */
    public void handle(String line) {
        String[] words = line.trim().split(" ", 3);
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 && words[2].trim().equals("hud"));
                case "quit" -> quit(player(words[1]));
                case "as" -> dispatch(player(words[1]), words[2]);
                case "tab" -> print(String.join(" ", tabComplete(player(words[1]), line.split(" ", 3)[2])));
                case "look" -> look(player(words[1]));
                case "level", "ability" -> mcMMOVerb(words);
                default -> dispatch(consoleSender, line.trim());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            print("Missing arguments: " + line);
        } catch (IllegalArgumentException e) {
            print(e.getMessage());
        }
    }

    private void mcMMOVerb(String[] words) {
        if (pluginManager.getPlugin("mcMMO") == null) {
            throw new IllegalArgumentException("mcMMO is not on this server.");
        }
        String[] rest = words[2].trim().split(" ");
        String upper = rest[0].toUpperCase(Locale.ROOT);
        if (words[0].equals("level")) {
            mcMMO.p.setLevel(player(words[1]), PrimarySkillType.valueOf(upper), Integer.parseInt(rest[1]));
        } else {
            mcMMO.p.useAbility(player(words[1]), SuperAbilityType.valueOf(upper));
        }
    }

    private void join(String name, boolean hudMod) {
        if (players.containsKey(name)) {
            throw new IllegalArgumentException(name + " is already online.");
        }
        Player player = new Player(this, name, hudMod ? HUD_CHANNELS : Set.of());
        players.put(name, player);
        print(name + " joined the game" + (hudMod ? " with the companion HUD mod." : "."));
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        print(player.getName() + " left the game.");
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player online named " + name + ".");
        }
        return player;
    }

    /** Runs a command line such as "abilityui hud" (a leading slash is allowed) for the sender. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").trim().split("\\s+");
        command(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        return command(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String name) {
        PluginCommand command = commands.get(name.toLowerCase(Locale.ROOT));
        if (command == null || !pluginManager.isPluginEnabled(command.getPlugin())) {
            throw new IllegalArgumentException("Unknown command: " + name);
        }
        return command;
    }

    /** Prints each boss bar the player sees (title, colour, progress) and their sidebar. */
    private void look(Player player) {
        String prefix = "[" + player.getName() + "] ";
        boolean seen = false;
        for (BossBar bar : bossBars) {
            if (bar.isVisible() && bar.getPlayers().contains(player)) {
                print(prefix + "bossbar: " + ChatColor.stripColor(bar.getTitle()) + " (" + bar.getColor() + ", "
                        + String.format(Locale.ROOT, "%.2f", bar.getProgress()) + ")");
                seen = true;
            }
        }
        Objective sidebar = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            print(prefix + "sidebar: " + ChatColor.stripColor(sidebar.getDisplayName()));
            player.getScoreboard().getEntries().stream()
                    .sorted((a, b) -> sidebar.getScore(b).getScore() - sidebar.getScore(a).getScore())
                    .forEach(entry -> print(prefix + "  " + ChatColor.stripColor(entry) + ": " + sidebar.getScore(entry).getScore()));
            seen = true;
        }
        if (!seen) {
            print(prefix + "sees no boss bar and no sidebar.");
        }
    }

    /** Prints a console line; tests read them back from {@link #output()}. */
    public void print(String line) {
        output.add(line);
        console.println(line);
    }

    public List<String> output() {
        return output;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    /**
     * Commands are looked up here exactly as plugin.yml spells them, with no lowercasing; Bukkit's
     * command map lowercases the name first.
     */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * Takes no BarFlag arguments, unlike Bukkit's createBossBar, which accepts them as varargs.
     */
    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // Returns a copy taken at the call; Bukkit's getOnlinePlayers returns a live read-only
        // view that follows later joins and quits.
        return List.copyOf(players.values());
    }

    public Player getPlayer(UUID uuid) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
