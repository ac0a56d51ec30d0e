package com.example.mcmmocountdown;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Server-side bridge for the optional client mod. When a player has that mod
 * installed (detected by their listening plugin channels), the server pushes
 * countdown updates over registered plugin-message channels.
 *
 * Channels:
 *  - {@link #UPDATE_CHANNEL} - outgoing; carries one timer update.
 *  - {@link #CLEAR_CHANNEL} - outgoing; carries a clear-one or clear-all (empty name) signal.
 */
public class HudNetworkBridge {
    /** Channel for "start/update" events. */
    public static final String UPDATE_CHANNEL = "mcmmoabilityhud:update";

    /** Channel for "stop/clear" events. */
    public static final String CLEAR_CHANNEL = "mcmmoabilityhud:clear";

    /**
     * These kind bytes are part of the wire format the client mod reads, so their values must not
     * change.
     */
    private static final byte KIND_ACTIVE = 0;
    private static final byte KIND_COOLDOWN = 1;
    private static final byte KIND_TIRED = 2;

    private final AbilityCountdownPlugin plugin;

    public HudNetworkBridge(AbilityCountdownPlugin plugin) {
        this.plugin = plugin;
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, UPDATE_CHANNEL);
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, CLEAR_CHANNEL);
    }

    public void startAbilityCountdown(Player player, String abilityName, int durationSeconds) {
        // A non-positive active duration sends nothing, while cooldown and tired send a clear for
        // that name.
        if (durationSeconds <= 0) return;
        sendUpdate(player, KIND_ACTIVE, durationSeconds, abilityName);
    }

    public void startCooldownCountdown(Player player, String abilityName, int cooldownSeconds) {
        if (cooldownSeconds <= 0) {
            sendClear(player, abilityName);
            return;
        }
        sendUpdate(player, KIND_COOLDOWN, cooldownSeconds, abilityName);
    }

    public void startTiredCountdown(Player player, String abilityName, int tiredSeconds) {
        if (tiredSeconds <= 0) {
            sendClear(player, abilityName);
            return;
        }
        sendUpdate(player, KIND_TIRED, tiredSeconds, abilityName);
    }

    public void forgetPlayer(Player player) {
        // An empty name is the clear-all signal.
        sendClear(player, "");
    }

    public void cancelAll() {
        // Only players online now are reached.
        for (Player player : Bukkit.getOnlinePlayers()) {
            sendClear(player, "");
        }
    }

    /**
     * Whether the player has registered the client mod's plugin channel - i.e.,
     * the client-side mod is loaded and listening for our messages.
     */
    public boolean isModInstalled(Player player) {
        return player.getListeningPluginChannels().contains(UPDATE_CHANNEL);
    }

    /**
     * Update layout: kind byte, 4-byte big-endian seconds, 2-byte big-endian name length, then
     * UTF-8 name. Example: cooldown, 30s, "Berserk" gives 01 00 00 00 1E 00 07 and 7 name bytes,
     * 14 bytes in all.
     */
    private void sendUpdate(Player player, byte kind, int secondsLeft, String displayName) {
        byte[] nameBytes = displayName.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(kind);
            writeInt(out, secondsLeft);
            // Only the low 16 bits of the length are written, so names must stay within 65535
            // UTF-8 bytes.
            writeShort(out, nameBytes.length);
            out.write(nameBytes);
        } catch (IOException e) {
            // A failed build sends nothing, and the caller is not told.
            return;
        }
        send(player, UPDATE_CHANNEL, out.toByteArray());
    }

    private void sendClear(Player player, String displayName) {
        // Clear layout has no kind byte, only the 2-byte length and the name.
        byte[] nameBytes = displayName.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeShort(out, nameBytes.length);
            out.write(nameBytes);
        } catch (IOException e) {
            return;
        }
        send(player, CLEAR_CHANNEL, out.toByteArray());
    }

    private void send(Player player, String channel, byte[] data) {
        if (!player.isOnline()) return;
        try {
            player.sendPluginMessage(plugin, channel, data);
        } catch (Exception ignored) {
            // Never let a send failure break the calling ability flow.
        }
    }

    /**
     * Big-endian, high byte first. Example: 300 becomes 00 00 01 2C.
     */
    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write((value >>> 24) & 0xFF);
        out.write((value >>> 16) & 0xFF);
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }
}
