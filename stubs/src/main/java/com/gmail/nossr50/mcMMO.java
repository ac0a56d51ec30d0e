// Stand-in for the mcMMO plug-in (not served by any registry here): skill levels, super abilities with their length
// and cooldown, the ability events, and profiles that load a few ticks after a player joins.
package com.gmail.nossr50;

import com.gmail.nossr50.datatypes.player.McMMOPlayer;
import com.gmail.nossr50.datatypes.skills.PrimarySkillType;
import com.gmail.nossr50.datatypes.skills.SuperAbilityType;
import com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityActivateEvent;
import com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityDeactivateEvent;
import com.gmail.nossr50.util.player.UserManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class mcMMO extends JavaPlugin implements Listener {

    public static mcMMO p;

    private static final int DEFAULT_COOLDOWN_SECONDS = 60;
    /**
     * Profiles here load after a fixed 5 ticks; mcMMO itself loads them asynchronously from its
     * database or flat file, so the delay there varies.
     */
    private static final long PROFILE_LOAD_TICKS = 5L;

    /** Levels and cooldowns by player, kept while they are offline (not across a restart). */
    private final Map<UUID, McMMOPlayer> profiles = new HashMap<>();
    private YamlConfiguration config;
    private AdvancedConfig advancedConfig;

    public mcMMO() {
        p = this;
        UserManager.clearAll();
    }

    @Override
    public void onEnable() {
        YamlConfiguration defaults = new YamlConfiguration();
        for (SuperAbilityType ability : SuperAbilityType.values()) {
            defaults.set("Abilities.Cooldowns." + ability.name(), DEFAULT_COOLDOWN_SECONDS);
        }
        config = loadOrWrite("config.yml", defaults);
        // One ability second per AbilityLength levels, counting levels up to AbilityLengthCap.
        YamlConfiguration advancedDefaults = new YamlConfiguration();
        advancedDefaults.set("AbilityLength", 50);
        advancedDefaults.set("AbilityLengthCap", 1000);
        advancedConfig = new AdvancedConfig(loadOrWrite("advanced.yml", advancedDefaults));
        getServer().getPluginManager().registerEvents(this, this);
    }

    private YamlConfiguration loadOrWrite(String fileName, YamlConfiguration defaults) {
        File file = new File(getDataFolder(), fileName);
        try {
            if (!file.exists()) {
                defaults.save(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    public AdvancedConfig getAdvancedConfig() {
        return advancedConfig;
    }

    public McMMOPlayer getProfile(Player player) {
        return profiles.computeIfAbsent(player.getUniqueId(), uuid -> new McMMOPlayer());
    }

    public void setLevel(Player player, PrimarySkillType skill, int level) {
        getProfile(player).setSkillLevel(skill, level);
        player.sendMessage(ChatColor.YELLOW + "Your " + skill.name() + " level is now " + level + ".");
    }

    /**
     * The player readies and uses a super ability: refused while it is on or cooling down, else the activate
     * event fires and, unless cancelled, the ability runs for its length, then ends with its cooldown started
     * and the deactivate event fired.
     */
    public void useAbility(Player player, SuperAbilityType ability) {
        McMMOPlayer profile = UserManager.getPlayer(player);
        if (profile == null) {
            player.sendMessage(ChatColor.RED + "Your mcMMO profile is still loading.");
            return;
        }
        if (profile.getAbilityMode(ability) || profile.isAbilityOnCooldown(ability)) {
            player.sendMessage(ChatColor.RED + "You are too tired to use " + ability.name() + " again yet ("
                    + profile.calculateTimeRemaining(ability) + "s).");
            return;
        }
        McMMOPlayerAbilityActivateEvent event = new McMMOPlayerAbilityActivateEvent(player, ability);
        getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        long lengthTicks = 20L * abilityLengthSeconds(ability, profile);
        long cooldownTicks = 20L * cooldownSeconds(ability);
        profile.activate(ability, getServer().getScheduler().getCurrentTick() + lengthTicks + cooldownTicks);
        player.sendMessage(ChatColor.GREEN + ability.name() + " activated!");
        getServer().getScheduler().runTaskLater(this, () -> {
            if (profile.deactivate(ability) && player.isOnline()) {
                player.sendMessage(ChatColor.RED + ability.name() + " has worn off.");
                getServer().getPluginManager().callEvent(new McMMOPlayerAbilityDeactivateEvent(player, ability));
            }
        }, lengthTicks);
    }

    /** The ability's key under Abilities.Cooldowns, in any case; 0 when it has none. */
    private int cooldownSeconds(SuperAbilityType ability) {
        ConfigurationSection cooldowns = config.getConfigurationSection("Abilities.Cooldowns");
        for (String key : cooldowns == null ? Set.<String>of() : cooldowns.getKeys(false)) {
            if (key.equalsIgnoreCase(ability.name())) {
                return cooldowns.getInt(key);
            }
        }
        return 0;
    }

    private int abilityLengthSeconds(SuperAbilityType ability, McMMOPlayer profile) {
        int step = advancedConfig.getAbilityLength();
        if (step <= 0) {
            return ability.getMaxLength();
        }
        int levels = Math.min(profile.getSkillLevel(ability.getSkill()), advancedConfig.getAbilityLengthCap());
        return (int) Math.ceil(levels / (double) step);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        getServer().getScheduler().runTaskLater(this, () -> {
            if (player.isOnline()) {
                UserManager.track(player, getProfile(player));
            }
        }, PROFILE_LOAD_TICKS);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        McMMOPlayer profile = UserManager.remove(event.getPlayer());
        if (profile != null) {
            profile.resetAbilityModes();
        }
    }

    /** The ability length settings of advanced.yml. */
    public static class AdvancedConfig {

        private final YamlConfiguration yaml;

        AdvancedConfig(YamlConfiguration yaml) {
            this.yaml = yaml;
        }

        public int getAbilityLength() {
            return yaml.getInt("AbilityLength");
        }

        public int getAbilityLengthCap() {
            return yaml.getInt("AbilityLengthCap");
        }
    }
}
