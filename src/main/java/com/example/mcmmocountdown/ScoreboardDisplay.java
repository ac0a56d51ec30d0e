/*
 * Draws countdowns on a per-player sidebar scoreboard. A timer entry is kept per ability name, a
 * board is built on the first timer, and a repeating one-second task decrements the entries. Each
 * refresh rewrites one line per entry, scored by seconds left. Cooldown and tired lines are
 * removed when they reach zero. When a player has no timers left, the player is switched back to
 * the server's main scoreboard and the board is discarded.
 */
package com.example.mcmmocountdown;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Sidebar scoreboard mode: each player gets their own per-player scoreboard with
 * one line per active countdown ("⚡ [Active]  Berserk").
 */
public class ScoreboardDisplay {
    /**
     * The kind picks the line's colored prefix and decides whether the entry expires at zero;
     * ACTIVE entries never expire on their own.
     */
    private enum Kind { ACTIVE, COOLDOWN, TIRED }

    private final AbilityCountdownPlugin plugin;

    /** Per-player map of name -> live countdown state. */
    private final Map<UUID, Map<String, TimerEntry>> playerTimers = new HashMap<>();

    /** Per-player scoreboard owned by the plugin (lazily created). */
    private final Map<UUID, Scoreboard> playerBoards = new HashMap<>();

    /** Per-player 1Hz tick task. Lives while the player has at least one active timer. */
    private final Map<UUID, BukkitTask> playerTasks = new HashMap<>();

    public ScoreboardDisplay(AbilityCountdownPlugin plugin) {
        this.plugin = plugin;
    }

    public void startAbilityCountdown(Player player, String abilityName, int durationSeconds) {
        // A non-positive active duration is ignored and leaves any existing line as it is, unlike
        // cooldown and tired, which remove the line.
        if (durationSeconds <= 0) return;
        setTimer(player, abilityName, Kind.ACTIVE, durationSeconds);
    }

    public void startCooldownCountdown(Player player, String abilityName, int cooldownSeconds) {
        if (cooldownSeconds <= 0) {
            removeTimer(player, abilityName);
            return;
        }
        setTimer(player, abilityName, Kind.COOLDOWN, cooldownSeconds);
    }

    public void startTiredCountdown(Player player, String abilityName, int tiredSeconds) {
        if (tiredSeconds <= 0) {
            removeTimer(player, abilityName);
            return;
        }
        setTimer(player, abilityName, Kind.TIRED, tiredSeconds);
    }

    public void cancelAll() {
        // Tasks are cancelled before the maps are cleared so no tick runs against emptied state.
        playerTasks.values().forEach(BukkitTask::cancel);
        playerTasks.clear();
        playerTimers.clear();
        // Only players still online are switched back to the main scoreboard; Bukkit.getPlayer
        // returns null for offline ones.
        for (UUID uuid : playerBoards.keySet()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            }
        }
        playerBoards.clear();
    }

    public void forgetPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        BukkitTask task = playerTasks.remove(uuid);
        if (task != null) task.cancel();
        playerTimers.remove(uuid);
        playerBoards.remove(uuid);
        // Resets the scoreboard even if this display never gave the player a board.
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    private void setTimer(Player player, String abilityName, Kind kind, int secondsLeft) {
        UUID uuid = player.getUniqueId();
        // Entries are keyed by ability name, so a later call for the same ability, such as Active
        // then Cooldown, updates one entry and does not add a second line.
        Map<String, TimerEntry> timers = playerTimers.computeIfAbsent(uuid, k -> new HashMap<>());
        TimerEntry entry = timers.computeIfAbsent(abilityName, k -> {
            TimerEntry e = new TimerEntry();
            e.abilityDisplayName = k;
            return e;
        });
        entry.kind = kind;
        entry.secondsLeft = secondsLeft;
        // ensureBoard must run before refreshBoard, which does nothing while the player has no
        // board.
        ensureBoard(player);
        ensureTask(player);
        refreshBoard(player);
    }

    private void removeTimer(Player player, String abilityName) {
        UUID uuid = player.getUniqueId();
        Map<String, TimerEntry> timers = playerTimers.get(uuid);
        if (timers == null) return;
        TimerEntry removed = timers.remove(abilityName);
        // A null currentEntryText means the entry was never drawn, so there is no score line to
        // reset.
        if (removed != null && removed.currentEntryText != null) {
            Scoreboard board = playerBoards.get(uuid);
            if (board != null) {
                board.resetScores(removed.currentEntryText);
            }
        }
        refreshBoard(player);
        // The tick task is not cancelled here; it stops itself on its next run once the map is
        // empty.
        maybeHideBoard(player);
    }

    private void ensureBoard(Player player) {
        UUID uuid = player.getUniqueId();
        if (playerBoards.containsKey(uuid)) return;

        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        // Dummy criteria means scores change only when this code sets them.
        Objective objective = board.registerNewObjective(
            "abilities",
            "dummy",
            ChatColor.GOLD.toString() + ChatColor.BOLD + "⚔ Abilities ⚔"
        );
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        playerBoards.put(uuid, board);
        // Replaces whatever scoreboard the player had before.
        player.setScoreboard(board);
    }

    private void ensureTask(Player player) {
        UUID uuid = player.getUniqueId();
        // At most one tick task runs per player.
        if (playerTasks.containsKey(uuid)) return;

        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancel();
                    // The task removes itself from the map so a later ensureTask can start a new
                    // one.
                    playerTasks.remove(uuid);
                    return;
                }
                Map<String, TimerEntry> timers = playerTimers.get(uuid);
                if (timers == null || timers.isEmpty()) {
                    cancel();
                    playerTasks.remove(uuid);
                    maybeHideBoard(player);
                    return;
                }

                // Each tick takes one second off every entry. A cooldown started at 3 reads 2,
                // then 1, then 0 on the third tick, where it is removed.
                timers.entrySet().removeIf(entry -> {
                    TimerEntry e = entry.getValue();
                    e.secondsLeft--;
                    // ACTIVE entries keep going below zero and stay on the board until a cooldown
                    // or tired call replaces or removes them.
                    if (e.secondsLeft <= 0 && e.kind != Kind.ACTIVE) {
                        Scoreboard board = playerBoards.get(uuid);
                        if (board != null && e.currentEntryText != null) {
                            board.resetScores(e.currentEntryText);
                        }
                        return true;
                    }
                    return false;
                });

                refreshBoard(player);

                if (timers.isEmpty()) {
                    cancel();
                    playerTasks.remove(uuid);
                    maybeHideBoard(player);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);

        playerTasks.put(uuid, task);
    }

    private void refreshBoard(Player player) {
        UUID uuid = player.getUniqueId();
        Map<String, TimerEntry> timers = playerTimers.get(uuid);
        Scoreboard board = playerBoards.get(uuid);
        if (timers == null || board == null) return;

        for (TimerEntry entry : timers.values()) {
            String prefix = switch (entry.kind) {
                case ACTIVE -> ChatColor.GREEN + "⚡ [Active]   ";
                case COOLDOWN -> ChatColor.RED + "⌛ [Cooldown] ";
                case TIRED -> ChatColor.YELLOW + "⚠ [Tired]    ";
            };
            // The text is the line's identity on the board, so changing the kind produces a
            // different line key.
            String desiredText = prefix + ChatColor.WHITE + entry.abilityDisplayName;

            // If the text changed (kind switch), drop the old entry first so we
            // don't leave a stale line on the sidebar.
            if (entry.currentEntryText != null && !entry.currentEntryText.equals(desiredText)) {
                board.resetScores(entry.currentEntryText);
            }
            entry.currentEntryText = desiredText;

            Objective objective = board.getObjective(DisplaySlot.SIDEBAR);
            if (objective != null) {
                // The score is the seconds left, clamped at 0 so overrun ACTIVE entries show 0 and
                // not a negative number.
                objective.getScore(desiredText).setScore(Math.max(entry.secondsLeft, 0));
            }
        }
    }

    private void maybeHideBoard(Player player) {
        UUID uuid = player.getUniqueId();
        Map<String, TimerEntry> timers = playerTimers.get(uuid);
        if (timers == null || timers.isEmpty()) {
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            // Dropping the board means the next setTimer builds a fresh one and reassigns it to
            // the player.
            playerBoards.remove(uuid);
        }
    }

    /**
     * currentEntryText holds the exact text last written for this entry, so its old score line can
     * be reset after a kind change or on removal.
     */
    private static class TimerEntry {
        Kind kind;
        int secondsLeft;
        String currentEntryText;
        String abilityDisplayName;
    }
}
