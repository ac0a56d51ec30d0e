// Stand-in for the Bukkit API (not served by any registry here): a player on the stand-in Server. What reaches
// their client (chat, plugin messages on channels their client listens on) is printed to the console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final Set<String> listeningChannels;
    private Scoreboard scoreboard;

    public Player(Server server, String name, Set<String> listeningChannels) {
        this.server = server;
        this.name = name;
        // Offline-mode UUID: the same name always gets the same UUID, so saved data finds the player again.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.listeningChannels = Set.copyOf(listeningChannels);
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** False once this player quit, also after they joined again (a rejoin is a new Player). */
    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    public Set<String> getListeningPluginChannels() {
        return listeningChannels;
    }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " has not registered channel " + channel);
        }
        if (listeningChannels.contains(channel)) {
            server.print("[" + name + "] " + channel + " " + HexFormat.ofDelimiter(" ").withUpperCase().formatHex(message));
        }
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
