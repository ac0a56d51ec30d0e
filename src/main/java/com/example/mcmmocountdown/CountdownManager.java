/*
 * Routes each ability, cooldown or tired countdown request to one of three display backends,
 * choosing the backend on every call from the player's current mode in the preference manager;
 * DISABLED drops the request. The four-argument overloads carry both the seconds remaining and the
 * total, but only the boss bar backend receives the total. The three-argument overloads pass the
 * same value for both. Because the mode is read per call, a countdown already running in one
 * backend is not cleared when the player later switches mode.
 */
package com.example.mcmmocountdown;

import org.bukkit.entity.Player;

/**
 * Picks the display host based on the player's {@link UIPreferenceManager} mode
 * (BossBar / Scoreboard / HUD).
 */
public class CountdownManager {
    private final UIPreferenceManager preferences;
    private final BossBarDisplay bossBarDisplay;
    private final ScoreboardDisplay scoreboardDisplay;
    private final HudNetworkBridge hudNetworkBridge;

    /**
     * All three backends are built once here and owned by this manager, so every player's
     * countdown state lives in these single instances.
     */
    public CountdownManager(AbilityCountdownPlugin plugin, UIPreferenceManager preferences) {
        this.preferences = preferences;
        this.bossBarDisplay = new BossBarDisplay(plugin);
        this.scoreboardDisplay = new ScoreboardDisplay(plugin);
        this.hudNetworkBridge = new HudNetworkBridge(plugin);
    }

    public void startAbilityCountdown(Player player, String abilityName, int durationSeconds) {
        // The duration doubles as both remaining and total time, so 10 seconds gives the boss bar
        // 10 left of 10 total.
        startAbilityCountdown(player, abilityName, durationSeconds, durationSeconds);
    }

    public void startAbilityCountdown(Player player, String abilityName, int secondsLeft, int totalSeconds) {
        // getMode must not return null, since a switch on a null enum value throws
        // NullPointerException.
        switch (preferences.getMode(player)) {
            case BOSSBAR -> bossBarDisplay.startAbilityCountdown(player, abilityName, secondsLeft, totalSeconds);
            // The scoreboard and HUD backends take only the seconds left; totalSeconds is dropped
            // for them.
            case SCOREBOARD -> scoreboardDisplay.startAbilityCountdown(player, abilityName, secondsLeft);
            case HUD -> hudNetworkBridge.startAbilityCountdown(player, abilityName, secondsLeft);
            case DISABLED -> { /* no-op */ }
        }
    }

    public void startCooldownCountdown(Player player, String abilityName, int cooldownSeconds) {
        startCooldownCountdown(player, abilityName, cooldownSeconds, cooldownSeconds);
    }

    public void startCooldownCountdown(Player player, String abilityName, int secondsLeft, int totalSeconds) {
        switch (preferences.getMode(player)) {
            case BOSSBAR -> bossBarDisplay.startCooldownCountdown(player, abilityName, secondsLeft, totalSeconds);
            case SCOREBOARD -> scoreboardDisplay.startCooldownCountdown(player, abilityName, secondsLeft);
            case HUD -> hudNetworkBridge.startCooldownCountdown(player, abilityName, secondsLeft);
            case DISABLED -> { /* no-op */ }
        }
    }

    public void startTiredCountdown(Player player, String abilityName, int tiredSeconds) {
        startTiredCountdown(player, abilityName, tiredSeconds, tiredSeconds);
    }

    public void startTiredCountdown(Player player, String abilityName, int secondsLeft, int totalSeconds) {
        switch (preferences.getMode(player)) {
            case BOSSBAR -> bossBarDisplay.startTiredCountdown(player, abilityName, secondsLeft, totalSeconds);
            case SCOREBOARD -> scoreboardDisplay.startTiredCountdown(player, abilityName, secondsLeft);
            case HUD -> hudNetworkBridge.startTiredCountdown(player, abilityName, secondsLeft);
            case DISABLED -> { /* no-op */ }
        }
    }

    /** Reset every mode display for the player. */
    public void clearAllDisplaysFor(Player player) {
        // Does the same as forgetPlayer: every backend drops this player's state, whichever mode
        // is active.
        bossBarDisplay.forgetPlayer(player);
        scoreboardDisplay.forgetPlayer(player);
        hudNetworkBridge.forgetPlayer(player);
    }

    /** Shut down all timers. */
    public void cancelAll() {
        // Stops all backends for all players, not only those in the current mode.
        bossBarDisplay.cancelAll();
        scoreboardDisplay.cancelAll();
        hudNetworkBridge.cancelAll();
    }

    public void forgetPlayer(Player player) {
        bossBarDisplay.forgetPlayer(player);
        scoreboardDisplay.forgetPlayer(player);
        hudNetworkBridge.forgetPlayer(player);
    }

    public boolean isHudModInstalled(Player player) {
        // True only when the client has registered the HUD update channel; the preferred mode is
        // not checked.
        return hudNetworkBridge.isModInstalled(player);
    }
}
