/*
 * Handles /abilityui for players only. It takes exactly one argument, which is matched
 * case-insensitively. "about" prints plugin info. The mode words map to a DisplayMode. A mode
 * change clears the player's current displays, saves the preference, then rebuilds countdowns
 * through AbilityStateResolver so that abilities already running or cooling down reappear in the
 * new mode. Tab completion offers prefix matches from OPTIONS.
 */
package com.example.mcmmocountdown;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AbilityUICommand implements CommandExecutor, TabCompleter {

    /**
     * Used only for tab completion. "off" works in onCommand but is not suggested here.
     */
    private static final List<String> OPTIONS = List.of("bossbar", "scoreboard", "hud", "disable", "about");

    private final UIPreferenceManager preferences;
    private final CountdownManager countdownManager;
    private final ActiveAbilityTracker activeAbilityTracker;
    private final AbilityCountdownPlugin plugin;

    public AbilityUICommand(AbilityCountdownPlugin plugin, UIPreferenceManager preferences,
                            CountdownManager countdownManager, ActiveAbilityTracker activeAbilityTracker) {
        this.plugin = plugin;
        this.preferences = preferences;
        this.countdownManager = countdownManager;
        this.activeAbilityTracker = activeAbilityTracker;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true even for non-players stops Bukkit from also printing the plugin.yml usage
        // text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by a player.");
            return true;
        }

        // Zero arguments or more than one both fall through to the usage listing.
        if (args.length != 1) {
            sendUsage(player);
            return true;
        }

        // Locale.ROOT keeps matching independent of the server's default locale, so "BossBar"
        // still matches "bossbar".
        String option = args[0].toLowerCase(Locale.ROOT);

        // Checked before the mode switch, so "about" leaves the saved mode and any shown
        // countdowns untouched.
        if (option.equals("about")) {
            sendAbout(player);
            return true;
        }

        DisplayMode newMode;
        switch (option) {
            case "bossbar" -> newMode = DisplayMode.BOSSBAR;
            case "scoreboard" -> newMode = DisplayMode.SCOREBOARD;
            case "hud" -> newMode = DisplayMode.HUD;
            case "disable", "off" -> newMode = DisplayMode.DISABLED;
            default -> {
                // Echoes the argument as the player typed it, before lowercasing.
                player.sendMessage(Branding.CHAT_PREFIX + ChatColor.RED + "Unknown option: "
                        + ChatColor.WHITE + args[0]);
                sendUsage(player);
                return true;
            }
        }

        // Displays are cleared before the new mode is saved. This way anything drawn in the
        // previous mode is removed and not left behind alongside the new one.
        countdownManager.clearAllDisplaysFor(player);
        preferences.setMode(player, newMode);
        // Without this refresh, countdowns already in progress would stay hidden until the next
        // activation or deactivation event.
        AbilityStateResolver.refreshDisplay(player, countdownManager, activeAbilityTracker);

        player.sendMessage(Branding.CHAT_PREFIX + ChatColor.GREEN + "Display set to: "
                + ChatColor.WHITE + newMode.name().toLowerCase(Locale.ROOT));

        // The preference has already been saved at this point whether or not the mod is detected.
        // Only the message differs.
        if (newMode == DisplayMode.HUD) {
            if (countdownManager.isHudModInstalled(player)) {
                player.sendMessage(Branding.CHAT_PREFIX + ChatColor.GRAY
                        + "Companion HUD mod detected - you're all set.");
            } else {
                player.sendMessage(Branding.CHAT_PREFIX + ChatColor.YELLOW
                        + "The companion HUD mod isn't detected on your client, so nothing will show yet. "
                        + "Your choice is saved - it'll start working next time you join with the mod installed.");
            }
        }

        return true;
    }

    private void sendUsage(Player player) {
        player.sendMessage(Branding.CHAT_PREFIX + ChatColor.YELLOW + "Available options:");
        player.sendMessage(ChatColor.GRAY + "  /abilityui " + ChatColor.WHITE + "bossbar"
                + ChatColor.DARK_GRAY + " - timers as boss bars (top of screen)");
        player.sendMessage(ChatColor.GRAY + "  /abilityui " + ChatColor.WHITE + "scoreboard"
                + ChatColor.DARK_GRAY + " - timers as a sidebar list");
        player.sendMessage(ChatColor.GRAY + "  /abilityui " + ChatColor.WHITE + "hud"
                + ChatColor.DARK_GRAY + " - custom movable panel (needs the companion mod)");
        player.sendMessage(ChatColor.GRAY + "  /abilityui " + ChatColor.WHITE + "disable"
                + ChatColor.DARK_GRAY + " - turn timers off");
        player.sendMessage("");
        // The usage line lists the four mode words. "about" and "off" are accepted but not shown.
        player.sendMessage(ChatColor.YELLOW + "Usage: " + ChatColor.WHITE + "/abilityui <bossbar|scoreboard|hud|disable>");
    }

    private void sendAbout(Player player) {
        // A strikethrough run of spaces draws a horizontal divider above and below the info block.
        player.sendMessage(ChatColor.DARK_AQUA + "" + ChatColor.STRIKETHROUGH + "                                        ");
        player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "mcMMO Cooldown [Plugin]");
        player.sendMessage(ChatColor.GRAY + "Version: " + ChatColor.WHITE + plugin.getDescription().getVersion());
        player.sendMessage(ChatColor.GRAY + "Owner: " + ChatColor.WHITE + "Quillon");
        player.sendMessage(ChatColor.GRAY + "Projects: " + ChatColor.WHITE + "https://quillon-projects.example/projects");
        player.sendMessage(ChatColor.GRAY + "Contact Quillon on Discord for updates or changes.");
        player.sendMessage(ChatColor.DARK_AQUA + "" + ChatColor.STRIKETHROUGH + "                                        ");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed. Later positions get an empty list.
        if (args.length != 1) {
            return List.of();
        }
        String typed = args[0].toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : OPTIONS) {
            // An empty typed prefix matches every entry, so all five options are offered.
            if (option.startsWith(typed)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
