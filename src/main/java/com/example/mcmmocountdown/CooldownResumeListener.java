/*
 * On join, first logs any pending quit-while-active flags through the tracker. Then it polls
 * mcMMO's UserManager every 10 ticks, up to 16 times, until the player's mcMMO object is
 * available. As soon as the object appears, polling stops and a single refresh runs 20 ticks later
 * through AbilityStateResolver.refreshDisplay with the countdown manager and tracker. Both the
 * polling and the delayed refresh stop if the player has gone offline.
 */
package com.example.mcmmocountdown;

import com.gmail.nossr50.datatypes.player.McMMOPlayer;
import com.gmail.nossr50.util.player.UserManager;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Restores ability countdown displays when a player joins.
 *
 * On join, polls until mcMMO has loaded the player's data, then waits a
 * further grace period before asking {@link AbilityStateResolver} to refresh
 * the display from mcMMO's own ability/cooldown state.
 */
public class CooldownResumeListener implements Listener {

    private final Plugin plugin;
    private final CountdownManager countdownManager;
    private final ActiveAbilityTracker activeAbilityTracker;
    private final Logger logger;
    /**
     * Read once at construction, so these ResumeDebug logs ignore later config changes. The
     * tracker's own debugLog checks the config on every call.
     */
    private final boolean debugMode;

    public CooldownResumeListener(Plugin plugin, CountdownManager countdownManager,
                                  ActiveAbilityTracker activeAbilityTracker, boolean debugMode) {
        this.plugin = plugin;
        this.countdownManager = countdownManager;
        this.activeAbilityTracker = activeAbilityTracker;
        this.logger = plugin.getLogger();
        this.debugMode = debugMode;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (debugMode) {
            logger.info("[ResumeDebug] " + player.getName() + " joined, starting resume check.");
        }

        // Debug-only log of any pending quit-while-active flags.
        activeAbilityTracker.logPendingTiredTimersOnJoin(player);

        // Retry every 10 ticks, up to 16 attempts, until mcMMO has loaded
        // this player's data (PlayerJoinEvent can fire before that completes).
        new BukkitRunnable() {
            // A field of the anonymous runnable, so the count carries over from one timer run to
            // the next.
            int attempts = 0;

            @Override
            public void run() {
                // Incremented before any check, so the first run counts as attempt 1 and the limit
                // check below allows exactly 16 runs.
                attempts++;

                if (!player.isOnline()) {
                    if (debugMode) {
                        logger.info("[ResumeDebug] " + player.getName() + " went offline during resume check, stopping.");
                    }
                    cancel();
                    return;
                }

                // A null result is treated as "mcMMO has not loaded this player yet", and polling
                // continues.
                McMMOPlayer mcMMOPlayer = UserManager.getPlayer(player);

                if (debugMode) {
                    logger.info("[ResumeDebug] attempt " + attempts + " for " + player.getName()
                            + " - mcMMOPlayer is " + (mcMMOPlayer == null ? "NULL" : "available"));
                }

                if (mcMMOPlayer != null) {
                    // Cancelling before scheduling makes sure the refresh is scheduled only once
                    // per join.
                    cancel();
                    if (debugMode) {
                        logger.info("[ResumeDebug] " + player.getName() + " data object available after "
                                + attempts + " attempt(s) - waiting 20 more ticks before trusting its ability/cooldown state.");
                    }
                    scheduleRefresh(player);
                    return;
                }

                // With delay 0 and period 10, the 16 attempts cover ticks 0 to 150, about 7.5
                // seconds. After giving up, no refresh is scheduled and no display is restored.
                if (attempts >= 16) {
                    if (debugMode) {
                        logger.info("[ResumeDebug] gave up after " + attempts + " attempts for " + player.getName());
                    }
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 10L);
    }

    /** Waits 20 ticks, then refreshes the player's display if they are still online. */
    private void scheduleRefresh(Player player) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // The player may leave during the 20-tick wait. This is a one-shot task, so
                // returning is enough and no cancel is needed.
                if (!player.isOnline()) {
                    if (debugMode) {
                        logger.info("[ResumeDebug] " + player.getName() + " went offline during grace period, skipping refresh.");
                    }
                    return;
                }
                if (debugMode) {
                    logger.info("[ResumeDebug] refreshing display now for " + player.getName());
                }
                AbilityStateResolver.refreshDisplay(player, countdownManager, activeAbilityTracker);
            }
        }.runTaskLater(plugin, 20L);
    }
}
