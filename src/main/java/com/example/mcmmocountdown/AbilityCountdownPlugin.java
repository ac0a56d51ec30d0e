package com.example.mcmmocountdown;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point and wiring hub. All actual logic lives in focused helper
 * classes - this file exists solely to instantiate them and hand off
 * references between systems (listeners, commands, and lifecycle hooks).
 *
 *   - Branding ............... shared chat prefix
 *   - AbilityDurationCalculator .. config active-length math
 *   - AbilitySkillMapper ....... super ability -> governing mcMMO skill
 *   - AbilityNameFormatter ..... nice, space-separated ability names
 *   - ActiveAbilityTracker ..... in-memory active/quit/known-good tracking
 *   - AbilityListener .......... gathers data from mcMMO, hands off to CountdownManager
 *   - PlayerCleanupListener .... per-player display + tracking cleanup on quit
 *   - CooldownResumeListener ... post-join rescheduling
 *   - AbilityStateResolver ..... login/rejoin state reconciliation
 *   - DisplayMode .............. display mode enum
 *   - UIPreferenceManager ...... per-player mode persistence
 *   - CountdownManager ......... all display rendering/lifecycle
 *   - AbilityUICommand ......... /abilityui command
 */
public class AbilityCountdownPlugin extends JavaPlugin {

    private CountdownManager countdownManager;
    private UIPreferenceManager preferences;

    @Override
    public void onEnable() {
        // mcMMO is checked before anything else because every listener and the duration math call
        // straight into mcMMO's API. The return keeps the rest of enable from running after the
        // plugin disables itself.
        if (getServer().getPluginManager().getPlugin("mcMMO") == null) {
            getLogger().severe("mcMMO was not found on this server - disabling mcMMO Cooldown [Plugin].");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        // The default config.yml is written only when none exists yet.
        saveDefaultConfig();
        // debug-mode is read once here and handed to the listeners by value, so editing it takes
        // effect only on the next enable.
        boolean debugMode = getConfig().getBoolean("debug-mode", false);

        // The preferences object must exist before CountdownManager, which takes it in its
        // constructor.
        preferences = new UIPreferenceManager(this);
        countdownManager = new CountdownManager(this, preferences);

        // A single tracker is shared by both listeners that take it and the command, so they all
        // read and write the same activation and quit state.
        ActiveAbilityTracker activeAbilityTracker = new ActiveAbilityTracker(this);

        getServer().getPluginManager().registerEvents(
                new AbilityListener(countdownManager, activeAbilityTracker, getLogger(), debugMode), this);
        getServer().getPluginManager().registerEvents(
                new PlayerCleanupListener(countdownManager, activeAbilityTracker), this);
        getServer().getPluginManager().registerEvents(
                new CooldownResumeListener(this, countdownManager, activeAbilityTracker, debugMode), this);

        PluginCommand command = getCommand("abilityui");
        // getCommand gives null when "abilityui" is not declared in plugin.yml. The listeners
        // still run then, but there is no command.
        if (command != null) {
            AbilityUICommand ui = new AbilityUICommand(this, preferences, countdownManager, activeAbilityTracker);
            command.setExecutor(ui);
            command.setTabCompleter(ui);
        }

        getLogger().info("mcMMO Cooldown [Plugin] v" + getDescription().getVersion() + " enabled.");
        getLogger().info("Owner: Quillon - https://quillon-projects.example/projects");
        getLogger().info("Contact Quillon on Discord for updates or changes.");
        if (debugMode) {
            getLogger().info("Debug mode is ON - set debug-mode to false in config.yml to quieten the console.");
        }
    }

    @Override
    public void onDisable() {
        // countdownManager is still null here when onEnable bailed out early because mcMMO was
        // missing.
        if (countdownManager != null) {
            countdownManager.cancelAll();
        }
        getLogger().info("mcMMO Cooldown [Plugin] disabled.");
    }
}
