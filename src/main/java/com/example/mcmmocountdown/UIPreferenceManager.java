package com.example.mcmmocountdown;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps each player's display mode, saved to ui-preferences.yml under this plugin's data folder
 * (one UUID key per player) as soon as it changes, and read back when the plugin enables.
 */
public class UIPreferenceManager {

    private final JavaPlugin plugin;
    private final File preferencesFile;
    private final Map<UUID, DisplayMode> modes = new HashMap<>();

    public UIPreferenceManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.preferencesFile = new File(plugin.getDataFolder(), "ui-preferences.yml");
        if (preferencesFile.exists()) {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(preferencesFile);
            for (String uuidKey : yaml.getKeys(false)) {
                try {
                    modes.put(UUID.fromString(uuidKey), DisplayMode.valueOf(yaml.getString(uuidKey)));
                } catch (IllegalArgumentException | NullPointerException ignored) {
                    // Malformed keys and unknown modes are skipped; the player gets the default.
                }
            }
        }
    }

    /** The player's saved mode; BOSSBAR when they never chose one. */
    public DisplayMode getMode(Player player) {
        return modes.getOrDefault(player.getUniqueId(), DisplayMode.BOSSBAR);
    }

    public void setMode(Player player, DisplayMode mode) {
        modes.put(player.getUniqueId(), mode);
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, DisplayMode> entry : modes.entrySet()) {
            yaml.set(entry.getKey().toString(), entry.getValue().name());
        }
        try {
            yaml.save(preferencesFile);
        } catch (IOException e) {
            // A failed save is only logged; the choice still applies until restart.
            plugin.getLogger().log(Level.WARNING, "Could not save ui-preferences.yml", e);
        }
    }
}
