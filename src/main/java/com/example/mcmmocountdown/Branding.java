package com.example.mcmmocountdown;

import org.bukkit.ChatColor;

/**
 * Central source for user-facing plugin identity text so display names, links,
 * and footer copy stay synchronized.
 */
public final class Branding {

    private Branding() { }

    public static final String DISPLAY_NAME = "mcMMO Cooldown [Plugin]";
    public static final String OWNER = "SampleAuthor";
    public static final String PROJECTS_URL = "https://projects.example/members/sampleauthor/projects";
    public static final String CONTACT = "Contact SampleAuthor on Discord for updates or changes.";

    /**
     * Ends with RESET so message text after the prefix does not inherit its colours.
     */
    public static final String CHAT_PREFIX = ChatColor.DARK_AQUA + "[" + ChatColor.AQUA + "mcMMO Cooldown"
        + ChatColor.DARK_AQUA + "] " + ChatColor.RESET;
}
