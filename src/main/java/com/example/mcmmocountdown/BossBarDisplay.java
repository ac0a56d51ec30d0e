/*
 * Draws one boss bar per player and ability name that counts down once a second, green while
 * active, red on cooldown and yellow while tired. Each start method cancels the task already
 * stored for that player and ability, reuses or creates the bar, restyles it and stores a new
 * 20-tick repeating task. Bars and tasks are both keyed by player UUID and then ability name, so
 * all three states of an ability share one bar. Cooldown and tired countdowns end on a green
 * "ready" frame and remove the bar 40 ticks later. forgetPlayer and cancelAll cancel the tasks and
 * detach the bars.
 */
package com.example.mcmmocountdown;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Owns all of the plugin's BossBar display logic - creating bars, styling
 * them differently for active vs cooldown vs tired states, animating them
 * down as time passes, and tearing them down when that player's state ends
 * or they disconnect.
 */
public class BossBarDisplay {

    private final AbilityCountdownPlugin plugin;

    /**
     * A bar stays here after an active countdown reaches zero. Only the end of a cooldown or tired
     * countdown, removeBar, forgetPlayer and cancelAll take one out.
     */
    private final Map<UUID, Map<String, BossBar>> bossBars = new HashMap<>();
    /**
     * Holds at most one task per player and ability: either the repeating countdown or the delayed
     * bar removal that follows a finished cooldown or tired countdown.
     */
    private final Map<UUID, Map<String, BukkitTask>> tasks = new HashMap<>();

    public BossBarDisplay(AbilityCountdownPlugin plugin) {
        this.plugin = plugin;
    }

    /** Active state: full bar, counts down to zero. */
    public void startAbilityCountdown(Player player, String abilityName, int durationSeconds) {
        // Passing the same value as the total makes the bar start completely full.
        startAbilityCountdown(player, abilityName, durationSeconds, durationSeconds);
    }

    /** Active state countdown, drawn as a fraction of the full duration. */
    public void startAbilityCountdown(Player player, String abilityName, int secondsLeft, int totalSeconds) {
        // Cancelling first means only one timer drives the shared bar; two timers would both
        // decrement and overwrite the title. A non-positive secondsLeft returns here and leaves
        // any existing bar as it is.
        cancelTask(player, abilityName);
        if (secondsLeft <= 0) {
            return;
        }

        // A one-element array lets the anonymous runnable change a value captured from this
        // method, which only allows effectively final locals.
        final int[] remainingHolder = {secondsLeft};
        BossBar bar = getOrCreateBar(player, abilityName);
        bar.setColor(BarColor.GREEN);
        bar.setStyle(BarStyle.SOLID);
        bar.setVisible(true);

        // The task runs at once and then every 20 ticks, so the first frame shows secondsLeft
        // itself. Example: secondsLeft 3 shows 3, 2, 1 and 0, which is four runs, and stops on the
        // 0 frame.
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // When the player is offline only the task entry is dropped; the bar stays in
                // bossBars until forgetPlayer or cancelAll.
                if (!player.isOnline()) {
                    cancel();
                    removeTask(player, abilityName);
                    return;
                }

                int remaining = remainingHolder[0];
                // Example: 15 left of 30 gives 0.5. The clamp keeps the value in the bar's valid 0
                // to 1 range, for instance 1.0 when secondsLeft is larger than totalSeconds.
                double progress = clamp((double) remaining / totalSeconds);
                bar.setProgress(progress);
                bar.setTitle(ChatColor.GREEN + "\u26A1 [Active] " + ChatColor.WHITE +
                        abilityName + ChatColor.YELLOW + " - " + remaining + "s");

                // The "0s" active frame stays visible after this; the active path never removes
                // the bar.
                if (remaining <= 0) {
                    cancel();
                    removeTask(player, abilityName);
                    return;
                }
                remainingHolder[0] = remaining - 1;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        putTask(player, abilityName, task);
    }

    /**
     * Cooldown state: starts full and counts down to zero, then shows
     * "ready" briefly before the bar is removed.
     */
    public void startCooldownCountdown(Player player, String abilityName, int cooldownSeconds) {
        startCooldownCountdown(player, abilityName, cooldownSeconds, cooldownSeconds);
    }

    /** Cooldown state countdown, drawn as a fraction of the full duration. */
    public void startCooldownCountdown(Player player, String abilityName, int secondsLeft, int totalSeconds) {
        // Unlike the active variant, no time left removes the bar straight away instead of showing
        // a zero frame.
        cancelTask(player, abilityName);
        if (secondsLeft <= 0) {
            removeBar(player, abilityName);
            return;
        }

        final int[] remainingHolder = {secondsLeft};
        BossBar bar = getOrCreateBar(player, abilityName);
        bar.setColor(BarColor.RED);
        bar.setStyle(BarStyle.SOLID);
        bar.setVisible(true);

        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancel();
                    removeTask(player, abilityName);
                    return;
                }

                int remaining = remainingHolder[0];
                double progress = clamp((double) remaining / totalSeconds);
                bar.setProgress(progress);

                // The zero frame replaces the countdown title with "ready". The bar turns green
                // again because a later countdown may reuse it.
                if (remaining <= 0) {
                    bar.setTitle(ChatColor.GREEN + "\u2714 " + abilityName + " ready!");
                    bar.setColor(BarColor.GREEN);
                    // 40 ticks is about two seconds at the normal 20 ticks per second.
                    BukkitTask removal = Bukkit.getScheduler().runTaskLater(plugin,
                            () -> removeBar(player, abilityName), 40L);
                    cancel();
                    // removeTask must run before putTask; in the other order it would delete the
                    // removal entry that was just stored.
                    removeTask(player, abilityName);
                    // Kept as the ability's task, so a countdown started meanwhile cancels it and
                    // keeps the shared bar.
                    putTask(player, abilityName, removal);
                    return;
                }

                // The cooldown title is set only while time remains, so the zero frame keeps the
                // "ready" title.
                bar.setTitle(ChatColor.RED + "\u231B [Cooldown] " + ChatColor.WHITE +
                        abilityName + ChatColor.YELLOW + " - " + remaining + "s");
                remainingHolder[0] = remaining - 1;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        putTask(player, abilityName, task);
    }

    /** TIRED state: starts full and counts down to zero, then clears. */
    public void startTiredCountdown(Player player, String abilityName, int tiredSeconds) {
        startTiredCountdown(player, abilityName, tiredSeconds, tiredSeconds);
    }

    /** TIRED state countdown, drawn as a fraction of the full duration. */
    public void startTiredCountdown(Player player, String abilityName, int secondsLeft, int totalSeconds) {
        // Same replace-then-start sequence as the cooldown countdown, including removing the bar
        // at once when no time is left.
        cancelTask(player, abilityName);
        if (secondsLeft <= 0) {
            removeBar(player, abilityName);
            return;
        }

        final int[] remainingHolder = {secondsLeft};
        BossBar bar = getOrCreateBar(player, abilityName);
        bar.setColor(BarColor.YELLOW);
        bar.setStyle(BarStyle.SOLID);
        bar.setVisible(true);

        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancel();
                    removeTask(player, abilityName);
                    return;
                }

                int remaining = remainingHolder[0];
                double progress = clamp((double) remaining / totalSeconds);
                bar.setProgress(progress);

                if (remaining <= 0) {
                    bar.setTitle(ChatColor.GREEN + "\u2714 " + abilityName + " ready!");
                    bar.setColor(BarColor.GREEN);
                    BukkitTask removal = Bukkit.getScheduler().runTaskLater(plugin,
                            () -> removeBar(player, abilityName), 40L);
                    cancel();
                    removeTask(player, abilityName);
                    // Stored for the same reason as in the cooldown path: a countdown started
                    // during the 40-tick wait cancels the removal and keeps the bar.
                    putTask(player, abilityName, removal);
                    return;
                }

                bar.setTitle(ChatColor.YELLOW + "\u26A0 [Tired] " + ChatColor.WHITE +
                        abilityName + ChatColor.YELLOW + " - " + remaining + "s");
                remainingHolder[0] = remaining - 1;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        putTask(player, abilityName, task);
    }

    /**
     * Cancels every stored task, including pending bar removals, and detaches all players from
     * every bar before both maps are cleared.
     */
    public void cancelAll() {
        tasks.values().forEach(playerTasks -> playerTasks.values().forEach(BukkitTask::cancel));
        tasks.clear();
        bossBars.values().forEach(playerBars -> playerBars.values().forEach(BossBar::removeAll));
        bossBars.clear();
    }

    /**
     * Both of the player's inner maps are removed whole, so any later start call begins with fresh
     * maps and a new bar.
     */
    public void forgetPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        Map<String, BukkitTask> playerTasks = tasks.remove(uuid);
        if (playerTasks != null) {
            playerTasks.values().forEach(BukkitTask::cancel);
        }
        Map<String, BossBar> playerBars = bossBars.remove(uuid);
        if (playerBars != null) {
            playerBars.values().forEach(BossBar::removeAll);
        }
    }

    /**
     * A new bar starts with an empty title and gets its one viewer only when it is created; the
     * start methods restyle it each time.
     */
    private BossBar getOrCreateBar(Player player, String abilityName) {
        UUID uuid = player.getUniqueId();
        Map<String, BossBar> playerBars = bossBars.computeIfAbsent(uuid, k -> new HashMap<>());
        return playerBars.computeIfAbsent(abilityName, name -> {
            BossBar bar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SOLID);
            bar.addPlayer(player);
            return bar;
        });
    }

    /**
     * The player's inner map is kept even when this empties it.
     */
    private void removeBar(Player player, String abilityName) {
        Map<String, BossBar> playerBars = bossBars.get(player.getUniqueId());
        if (playerBars == null) {
            return;
        }
        BossBar bar = playerBars.remove(abilityName);
        if (bar != null) {
            bar.removeAll();
        }
    }

    private void cancelTask(Player player, String abilityName) {
        Map<String, BukkitTask> playerTasks = tasks.get(player.getUniqueId());
        if (playerTasks == null) {
            return;
        }
        BukkitTask existing = playerTasks.remove(abilityName);
        if (existing != null) {
            existing.cancel();
        }
    }

    private void putTask(Player player, String abilityName, BukkitTask task) {
        tasks.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>()).put(abilityName, task);
    }

    private void removeTask(Player player, String abilityName) {
        Map<String, BukkitTask> playerTasks = tasks.get(player.getUniqueId());
        if (playerTasks != null) {
            playerTasks.remove(abilityName);
        }
    }

    /**
     * Limits a value to the 0.0 to 1.0 range that setProgress accepts.
     */
    private double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
