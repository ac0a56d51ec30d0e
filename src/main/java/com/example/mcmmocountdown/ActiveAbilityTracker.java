package com.example.mcmmocountdown;

import com.gmail.nossr50.datatypes.skills.SuperAbilityType;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Tracks ability state that mcMMO's own API doesn't expose:
 *
 * 1. When each active ability started, so elapsed active time can be computed.
 * 2. Each ability's known-good cooldown length and known-good TIRED-penalty
 *    length, persisted to YAML under this plugin's own data folder so neither
 *    has to be re-learned after a restart. Cooldown lengths are also read from
 *    mcMMO's own config.yml at startup.
 * 3. Whether a player quit while a given ability was still active, and when,
 *    persisted to quit-while-active.yml.
 */
public final class ActiveAbilityTracker {

    /**
     * Constructor must run after this plugin's data folder is known; the three files below live
     * there.
     */
    private final JavaPlugin plugin;

    private final File cooldownLengthsFile;
    private final File tiredPenaltyLengthsFile;
    private final File quitWhileActiveFile;

    /**
     * In memory only, never persisted, so an activation survives neither a restart nor
     * forgetPlayer. Values are epoch milliseconds.
     */
    private final Map<UUID, Map<SuperAbilityType, Long>> activationStarts = new HashMap<>();
    /**
     * Persisted to quit-while-active.yml; an entry stays until clearQuitWhileActive removes it,
     * even across restarts.
     */
    private final Map<UUID, Map<SuperAbilityType, Long>> quitWhileActiveAt = new HashMap<>();

    /**
     * Every value stored here is positive; the load and record paths drop zero and negative
     * numbers.
     */
    private final Map<SuperAbilityType, Integer> knownGoodCooldownLengths = new EnumMap<>(SuperAbilityType.class);
    private final Map<SuperAbilityType, Integer> knownGoodTiredPenaltyLengths = new EnumMap<>(SuperAbilityType.class);

    public ActiveAbilityTracker(JavaPlugin plugin) {
        this.plugin = plugin;
        this.cooldownLengthsFile = new File(plugin.getDataFolder(), "cooldown-lengths.yml");
        this.tiredPenaltyLengthsFile = new File(plugin.getDataFolder(), "tired-penalty-lengths.yml");
        this.quitWhileActiveFile = new File(plugin.getDataFolder(), "quit-while-active.yml");
        // Order matters: the persisted file is read first and mcMMO's config.yml second, so a
        // cooldown configured in mcMMO overwrites a previously learned value for the same ability.
        loadKnownGoodCooldownLengths();
        loadMcMmoConfiguredCooldowns();
        loadKnownGoodTiredPenaltyLengths();
        loadQuitWhileActiveAt();
    }

    /** Records that {@code player}'s {@code ability} just started. */
    public void recordActivation(Player player, SuperAbilityType ability) {
        activationStarts.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
                .put(ability, System.currentTimeMillis());
    }

    /** Clears a player's activation record, e.g. once the ability has ended. */
    public void clearActivation(Player player, SuperAbilityType ability) {
        Map<SuperAbilityType, Long> playerMap = activationStarts.get(player.getUniqueId());
        if (playerMap != null) {
            playerMap.remove(ability);
        }
    }

    /**
     * Records a cooldown length for {@code ability}. Only learned if we don't
     * already have one for this ability; saved to cooldown-lengths.yml.
     */
    public void recordKnownGoodCooldownLength(SuperAbilityType ability, int cooldownSeconds) {
        // First positive value wins; later calls with a different length are ignored, so a wrong
        // first value sticks until the file is edited.
        if (cooldownSeconds <= 0 || knownGoodCooldownLengths.containsKey(ability)) {
            return;
        }
        knownGoodCooldownLengths.put(ability, cooldownSeconds);
        // Rewrites the whole file each time one new ability is learned.
        saveKnownGoodCooldownLengths();
        debugLog("learned known-good cooldown length for " + ability + ": " + cooldownSeconds
                + "s (saved to cooldown-lengths.yml)");
    }

    /**
     * Records {@code ability}'s TIRED-penalty length. Only learned if we don't
     * already have one for this ability; saved to tired-penalty-lengths.yml.
     */
    public void recordKnownGoodTiredPenaltyLength(SuperAbilityType ability, int totalSeconds) {
        if (totalSeconds <= 0 || knownGoodTiredPenaltyLengths.containsKey(ability)) {
            return;
        }
        knownGoodTiredPenaltyLengths.put(ability, totalSeconds);
        saveKnownGoodTiredPenaltyLengths();
        debugLog("learned known-good TIRED-penalty length for " + ability + ": " + totalSeconds
                + "s (saved to tired-penalty-lengths.yml)");
    }

    /** The learned TIRED-penalty length, or -1 if unknown. */
    public int getKnownGoodTiredPenaltyLength(SuperAbilityType ability) {
        return knownGoodTiredPenaltyLengths.getOrDefault(ability, -1);
    }

    /**
     * Drops the player's activation records. Any ability still active at this
     * point is recorded (and saved) as quit-while-active.
     */
    public void forgetPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        Map<SuperAbilityType, Long> stillActive = activationStarts.get(uuid);
        // A player with no running abilities leaves the file untouched, so there is no save.
        if (stillActive != null && !stillActive.isEmpty()) {
            // Any ability they still had running when they left gets marked
            // with the moment they quit.
            long quitAt = System.currentTimeMillis();
            // Earlier quit records for other abilities are kept; the same ability gets the newer
            // quit time.
            Map<SuperAbilityType, Long> quitMap = quitWhileActiveAt.computeIfAbsent(uuid, k -> new HashMap<>());
            for (SuperAbilityType ability : stillActive.keySet()) {
                quitMap.put(ability, quitAt);
                debugLog("recorded quit-while-active for " + player.getName() + " / " + ability);
            }
            saveQuitWhileActiveAt();
        }
        // Runs whether or not anything was still active.
        activationStarts.remove(uuid);
    }

    /** Seconds since {@code ability} was activated, or -1 if no activation is recorded. */
    public long getElapsedSeconds(Player player, SuperAbilityType ability) {
        Map<SuperAbilityType, Long> playerMap = activationStarts.get(player.getUniqueId());
        if (playerMap == null) {
            return -1;
        }
        Long startedAt = playerMap.get(ability);
        if (startedAt == null) {
            return -1;
        }
        // Integer division truncates, e.g. 2,999 ms elapsed gives 2 s.
        return (System.currentTimeMillis() - startedAt) / 1000L;
    }

    /** Whether {@code player} quit while {@code ability} was still active. */
    public boolean wasQuitWhileActive(Player player, SuperAbilityType ability) {
        Map<SuperAbilityType, Long> quitMap = quitWhileActiveAt.get(player.getUniqueId());
        return quitMap != null && quitMap.containsKey(ability);
    }

    /**
     * Seconds since {@code player} quit while {@code ability} was still
     * active (see {@link #wasQuitWhileActive}), or -1 if there is no such
     * quit-while-active record.
     */
    public long getSecondsSinceQuit(Player player, SuperAbilityType ability) {
        Map<SuperAbilityType, Long> quitMap = quitWhileActiveAt.get(player.getUniqueId());
        if (quitMap == null) {
            return -1;
        }
        Long quitAt = quitMap.get(ability);
        if (quitAt == null) {
            return -1;
        }
        // The quit time is persisted, so this includes server downtime: quitting 90,500 ms before
        // the check gives 90.
        return (System.currentTimeMillis() - quitAt) / 1000L;
    }

    /** Drops the quit-while-active record and saves if one was present. */
    public void clearQuitWhileActive(Player player, SuperAbilityType ability) {
        Map<SuperAbilityType, Long> quitMap = quitWhileActiveAt.get(player.getUniqueId());
        // Saves only when a record was actually removed; an emptied player map stays in memory but
        // is skipped when writing.
        if (quitMap != null && quitMap.remove(ability) != null) {
            saveQuitWhileActiveAt();
        }
    }

    /** Logs {@code message} only when the <code>debug-mode: true</code> config flag is on. */
    public void debugLog(String message) {
        // Reads the config on every call rather than caching the flag.
        if (plugin.getConfig().getBoolean("debug-mode", false)) {
            plugin.getLogger().info("[TiredDebug] " + message);
        }
    }

    /**
     * Called on join; when debug-mode is on, logs each pending
     * quit-while-active flag for the player and how long ago they quit.
     */
    public void logPendingTiredTimersOnJoin(Player player) {
        if (!plugin.getConfig().getBoolean("debug-mode", false)) {
            return;
        }
        Map<SuperAbilityType, Long> quitMap = quitWhileActiveAt.get(player.getUniqueId());
        if (quitMap == null || quitMap.isEmpty()) {
            debugLog(player.getName() + " joined - no pending tired flags.");
            return;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<SuperAbilityType, Long> entry : quitMap.entrySet()) {
            long elapsedSeconds = (now - entry.getValue()) / 1000L;
            debugLog(player.getName() + " joined - pending TIRED flag for " + entry.getKey()
                    + ": quit " + elapsedSeconds + "s ago - real remaining time will come from mcMMO directly.");
        }
    }

    /**
     * Reads mcMMO's own configured cooldowns from its config.yml and records
     * each one as that ability's known-good cooldown length, then saves to our
     * own cooldown-lengths.yml. Any ability not found there stays unknown.
     */
    private void loadMcMmoConfiguredCooldowns() {
        // Without mcMMO loaded or its config.yml present, only the learned values from
        // cooldown-lengths.yml are used.
        Plugin mcMmoPlugin = Bukkit.getPluginManager().getPlugin("mcMMO");
        if (mcMmoPlugin == null) {
            return;
        }
        File mcMmoConfigFile = new File(mcMmoPlugin.getDataFolder(), "config.yml");
        if (!mcMmoConfigFile.exists()) {
            return;
        }

        YamlConfiguration mcMmoConfig = YamlConfiguration.loadConfiguration(mcMmoConfigFile);
        ConfigurationSection cooldowns = mcMmoConfig.getConfigurationSection("Abilities.Cooldowns");
        if (cooldowns == null) {
            return;
        }

        for (String key : cooldowns.getKeys(false)) {
            try {
                // Upper-cased because mcMMO's keys need not match the enum's case, e.g. "Berserk"
                // becomes BERSERK; our own files need no conversion since they store name().
                SuperAbilityType ability = SuperAbilityType.valueOf(key.toUpperCase());
                int seconds = cooldowns.getInt(key);
                // Zero, negative and non-numeric entries (getInt gives 0) are skipped, leaving any
                // learned value in place.
                if (seconds > 0) {
                    knownGoodCooldownLengths.put(ability, seconds);
                    debugLog("read " + ability + " cooldown directly from mcMMO's own config.yml: " + seconds + "s");
                }
            } catch (IllegalArgumentException ignored) {
                // Not an ability we recognize here - skip it.
            }
        }

        // Saved even when no entry was read, so the file mirrors the merged map.
        saveKnownGoodCooldownLengths();
    }

    /** The learned (or config-derived) cooldown length for {@code ability}, or -1 if unknown. */
    public int getKnownGoodCooldownLength(SuperAbilityType ability) {
        return knownGoodCooldownLengths.getOrDefault(ability, -1);
    }

    private void loadKnownGoodCooldownLengths() {
        loadIntMap(cooldownLengthsFile, knownGoodCooldownLengths);
    }

    private void saveKnownGoodCooldownLengths() {
        saveIntMap(cooldownLengthsFile, knownGoodCooldownLengths, "cooldown-lengths.yml");
    }

    private void loadKnownGoodTiredPenaltyLengths() {
        loadIntMap(tiredPenaltyLengthsFile, knownGoodTiredPenaltyLengths);
    }

    private void saveKnownGoodTiredPenaltyLengths() {
        saveIntMap(tiredPenaltyLengthsFile, knownGoodTiredPenaltyLengths, "tired-penalty-lengths.yml");
    }

    /**
     * Merges into target without clearing it; a missing file leaves target unchanged.
     */
    private void loadIntMap(File file, Map<SuperAbilityType, Integer> target) {
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        for (String key : yaml.getKeys(false)) {
            try {
                // Keys must match the enum name exactly, as written by saveIntMap.
                SuperAbilityType ability = SuperAbilityType.valueOf(key);
                int value = yaml.getInt(key);
                if (value > 0) {
                    target.put(ability, value);
                }
            } catch (IllegalArgumentException ignored) {
                // Not an ability we recognize - skip it, not a reason to fail loading.
            }
        }
    }

    private void saveIntMap(File file, Map<SuperAbilityType, Integer> source, String fileNameForLogging) {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<SuperAbilityType, Integer> entry : source.entrySet()) {
            // One top-level key per ability; the file is rebuilt from the map, so entries absent
            // from the map disappear from disk.
            yaml.set(entry.getKey().name(), entry.getValue());
        }
        try {
            File parentDir = file.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                // The data folder may not exist yet on the first save.
                parentDir.mkdirs();
            }
            yaml.save(file);
        } catch (IOException e) {
            // A failed save is only logged; the in-memory value still applies until restart.
            plugin.getLogger().log(Level.WARNING, "Could not save " + fileNameForLogging, e);
        }
    }

    private void loadQuitWhileActiveAt() {
        if (!quitWhileActiveFile.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(quitWhileActiveFile);
        for (String uuidKey : yaml.getKeys(false)) {
            UUID uuid;
            try {
                // Malformed top-level keys are skipped rather than failing the whole load.
                uuid = UUID.fromString(uuidKey);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            ConfigurationSection section = yaml.getConfigurationSection(uuidKey);
            if (section == null) {
                continue;
            }
            Map<SuperAbilityType, Long> abilityMap = new HashMap<>();
            for (String abilityKey : section.getKeys(false)) {
                try {
                    SuperAbilityType ability = SuperAbilityType.valueOf(abilityKey);
                    abilityMap.put(ability, section.getLong(abilityKey));
                } catch (IllegalArgumentException ignored) {
                    // No longer a recognized ability.
                }
            }
            // Players whose abilities are all unrecognized are not kept.
            if (!abilityMap.isEmpty()) {
                quitWhileActiveAt.put(uuid, abilityMap);
            }
        }
    }

    private void saveQuitWhileActiveAt() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, Map<SuperAbilityType, Long>> playerEntry : quitWhileActiveAt.entrySet()) {
            // Empty player maps are left out, so cleared players vanish from the file.
            if (playerEntry.getValue().isEmpty()) {
                continue;
            }
            for (Map.Entry<SuperAbilityType, Long> abilityEntry : playerEntry.getValue().entrySet()) {
                // Path "uuid.ABILITY" makes each player a section, the shape loadQuitWhileActiveAt
                // reads back.
                yaml.set(playerEntry.getKey().toString() + "." + abilityEntry.getKey().name(),
                        abilityEntry.getValue());
            }
        }
        try {
            File parentDir = quitWhileActiveFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            yaml.save(quitWhileActiveFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save quit-while-active.yml", e);
        }
    }
}
