// Stand-in for the Bukkit API (not served by any registry here).
package org.bukkit.boss;

public enum BarColor { GREEN, RED, YELLOW }
