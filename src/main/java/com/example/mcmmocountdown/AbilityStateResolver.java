/*
 * Rebuilds a player's countdowns from mcMMO's live state for every super ability. An ability in
 * ability mode gets its remaining active time, measured against this plugin's recorded activation.
 * An ability on cooldown gets a tired countdown if it was marked as quit while active, and a
 * normal cooldown countdown otherwise. An ability that is neither has any leftover quit marker
 * cleared. If mcMMO has no McMMOPlayer for the player, the loop does nothing and no display is
 * started.
 */
package com.example.mcmmocountdown;

import com.gmail.nossr50.datatypes.player.McMMOPlayer;
import com.gmail.nossr50.datatypes.skills.SuperAbilityType;
import com.gmail.nossr50.util.player.UserManager;

import org.bukkit.entity.Player;

/**
 * Re-derives the countdown displays for a player from mcMMO's own live
 * McMMOPlayer state (ability mode = active, on cooldown = cooldown/tired,
 * neither = ready), combined with this plugin's tracked activation and
 * quit-while-active data.
 */
public final class AbilityStateResolver {

    private AbilityStateResolver() {
    }

    public static void refreshDisplay(Player player, CountdownManager countdownManager,
                                      ActiveAbilityTracker activeAbilityTracker) {
        McMMOPlayer mcMMOPlayer = UserManager.getPlayer(player);

        for (SuperAbilityType ability : SuperAbilityType.values()) {
            if (mcMMOPlayer != null) {
                boolean quitWhileActive = activeAbilityTracker.wasQuitWhileActive(player, ability);

                if (mcMMOPlayer.getAbilityMode(ability)) {
                    // A negative value means no activation was recorded, so the remaining time
                    // cannot be worked out and nothing is shown.
                    long elapsedSeconds = activeAbilityTracker.getElapsedSeconds(player, ability);
                    if (elapsedSeconds >= 0) {
                        int totalSeconds = AbilityDurationCalculator.calculate(player, ability);
                        // Example: a 10s window with 4s elapsed leaves 6. If elapsed reaches the
                        // total, the result is 0 or less and no countdown starts.
                        int remainingSeconds = (int) (totalSeconds - elapsedSeconds);
                        if (remainingSeconds > 0) {
                            countdownManager.startAbilityCountdown(player, AbilityNameFormatter.format(ability),
                                    remainingSeconds, totalSeconds);
                        }
                    }
                } else if (mcMMOPlayer.isAbilityOnCooldown(ability)) {
                    int secondsLeft = mcMMOPlayer.calculateTimeRemaining(ability);
                    if (secondsLeft > 0) {
                        // The tired countdown is chosen only through the quit-while-active marker.
                        // Without it, the same mcMMO cooldown shows as an ordinary cooldown.
                        if (quitWhileActive) {
                            long secondsSinceQuit = activeAbilityTracker.getSecondsSinceQuit(player, ability);
                            int knownTotal = activeAbilityTracker.getKnownGoodTiredPenaltyLength(ability);
                            int total;
                            // A stored length wins. Otherwise the total is estimated as time since
                            // quit plus time left and stored for later. Example: quit 30s ago with
                            // 90s left gives 120. With neither, the display starts full at
                            // secondsLeft.
                            if (knownTotal > 0) {
                                total = knownTotal;
                            } else if (secondsSinceQuit >= 0) {
                                total = (int) secondsSinceQuit + secondsLeft;
                                activeAbilityTracker.recordKnownGoodTiredPenaltyLength(ability, total);
                            } else {
                                total = secondsLeft;
                            }
                            activeAbilityTracker.debugLog("refreshDisplay for " + player.getName() + " / " + ability
                                    + " -> DISPATCHING TIRED via mcMMO's own state (" + secondsLeft + "/" + total + "s)");
                            countdownManager.startTiredCountdown(player, AbilityNameFormatter.format(ability), secondsLeft, total);
                        } else {
                            int knownTotal = activeAbilityTracker.getKnownGoodCooldownLength(ability);
                            // With no cooldown length recorded yet by a normal deactivation,
                            // secondsLeft doubles as the total, so the bar starts full.
                            int total = knownTotal > 0 ? knownTotal : secondsLeft;
                            countdownManager.startCooldownCountdown(player, AbilityNameFormatter.format(ability), secondsLeft, total);
                        }
                    }
                } else if (quitWhileActive) {
                    // Neither active nor on cooldown: the quit-while-active marker is stale.
                    activeAbilityTracker.clearQuitWhileActive(player, ability);
                }
            }
        }
    }
}
