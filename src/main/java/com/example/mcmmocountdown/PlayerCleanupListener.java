/*
 * When a player quits, the listener drops that player's state in every countdown display backend
 * and in the active-ability tracker. This stops per-player tasks and maps from outliving the
 * session.
 */
package com.example.mcmmocountdown;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerCleanupListener implements Listener {
    private final CountdownManager countdownManager;
    private final ActiveAbilityTracker activeAbilityTracker;

    public PlayerCleanupListener(CountdownManager countdownManager, ActiveAbilityTracker activeAbilityTracker) {
        this.countdownManager = countdownManager;
        this.activeAbilityTracker = activeAbilityTracker;
    }

    /**
     * LOWEST priority makes this handler run before any handlers registered for the same event at
     * higher priorities.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        countdownManager.forgetPlayer(event.getPlayer());
        activeAbilityTracker.forgetPlayer(event.getPlayer());
    }
}
