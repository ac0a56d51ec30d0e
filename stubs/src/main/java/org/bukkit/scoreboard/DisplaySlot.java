// Stand-in for the Bukkit API (not served by any registry here).
package org.bukkit.scoreboard;

public enum DisplaySlot { SIDEBAR }
