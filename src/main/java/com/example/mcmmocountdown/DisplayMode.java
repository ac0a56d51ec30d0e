package com.example.mcmmocountdown;

/**
 * The way ability countdowns are rendered to the player.
 */
public enum DisplayMode {
    /** Vanilla boss bar drawn at the top of the screen. */
    BOSSBAR,
    /** Sidebar scoreboard panel on the right. */
    SCOREBOARD,
    /** Client mod renders the countdowns from plugin messages. */
    HUD,
    /** No countdown display. */
    DISABLED
}
