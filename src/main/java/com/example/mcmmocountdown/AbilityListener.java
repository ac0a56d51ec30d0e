package com.example.mcmmocountdown;

import com.gmail.nossr50.api.ExperienceAPI;
import com.gmail.nossr50.datatypes.player.McMMOPlayer;
import com.gmail.nossr50.datatypes.skills.PrimarySkillType;
import com.gmail.nossr50.datatypes.skills.SuperAbilityType;
import com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityActivateEvent;
import com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityDeactivateEvent;
import com.gmail.nossr50.mcMMO;
import com.gmail.nossr50.util.player.UserManager;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Gathers the per-ability data needed for a countdown (real active duration
 * from mcMMO's own config, and real remaining cooldown from mcMMO's own
 * McMMOPlayer state) and hands it off to CountdownManager to actually render.
 *
 * Uses MONITOR priority so this only reacts to events other plugins have
 * already had a chance to cancel - rendering should never happen for an
 * activation that ends up being cancelled. ignoreCancelled = true makes the
 * same guarantee a structural one, in addition to MONITOR's convention.
 */
public class AbilityListener implements Listener {

    private final CountdownManager countdownManager;
    private final ActiveAbilityTracker activeAbilityTracker;
    private final Logger logger;
    private final boolean debugMode;

    public AbilityListener(CountdownManager countdownManager, ActiveAbilityTracker activeAbilityTracker,
                           Logger logger, boolean debugMode) {
        this.countdownManager = countdownManager;
        this.activeAbilityTracker = activeAbilityTracker;
        this.logger = logger;
        this.debugMode = debugMode;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAbilityActivate(McMMOPlayerAbilityActivateEvent event) {
        Player player = event.getPlayer();
        SuperAbilityType ability = event.getAbility();

        // The start time is recorded before rendering so that deactivation and a later rejoin can
        // measure elapsed time. A fresh activation also supersedes any quit-while-active marker
        // left over.
        activeAbilityTracker.recordActivation(player, ability);
        activeAbilityTracker.clearQuitWhileActive(player, ability);

        // This is only a display estimate; mcMMO alone decides when the ability really ends.
        int secondsToShow = AbilityDurationCalculator.calculate(player, ability);
        countdownManager.startAbilityCountdown(player, AbilityNameFormatter.format(ability), secondsToShow);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAbilityDeactivate(McMMOPlayerAbilityDeactivateEvent event) {
        Player player = event.getPlayer();
        SuperAbilityType ability = event.getAbility();

        // A negative value means no activation was recorded. Returning leaves no cooldown shown
        // for this deactivation.
        long elapsedSeconds = activeAbilityTracker.getElapsedSeconds(player, ability);
        if (elapsedSeconds < 0) {
            // Could not pair this deactivation with a recorded activation.
            // Nothing to measure against, so nothing meaningful to show here.
            return;
        }

        // The duration is recalculated at deactivation time, so a level change during the window
        // can show up as a mismatch.
        if (debugMode) {
            printDebugInfo(player, ability, (int) elapsedSeconds);
        }

        // The activation is cleared only after elapsed time has been read from it.
        activeAbilityTracker.clearActivation(player, ability);

        McMMOPlayer mcMMOPlayer = UserManager.getPlayer(player);
        // With no loaded mcMMO profile there is no cooldown to read. The activation has already
        // been cleared by this point.
        if (mcMMOPlayer == null) {
            return;
        }

        int secondsLeft = mcMMOPlayer.calculateTimeRemaining(ability);
        // Read from mcMMO's own McMMOPlayer state right after a normal deactivation.
        activeAbilityTracker.recordKnownGoodCooldownLength(ability, secondsLeft);
        countdownManager.startCooldownCountdown(player, AbilityNameFormatter.format(ability), secondsLeft);
    }

    /**
     * Compares the measured window against the formula to check AbilityDurationCalculator against
     * live behaviour.
     */
    private void printDebugInfo(Player player, SuperAbilityType ability, int measuredSeconds) {
        PrimarySkillType skill = AbilitySkillMapper.getGoverningSkill(ability);
        int playerLevel = ExperienceAPI.getLevel(player, skill);
        int increaseLevel = mcMMO.p.getAdvancedConfig().getAbilityLength();
        int capLevel = mcMMO.p.getAdvancedConfig().getAbilityLengthCap();
        int calculated = AbilityDurationCalculator.calculate(player, ability);

        // A positive offset means the formula overshoots: calculated 6, measured 5 gives "off by
        // 1s".
        String[] lines = {
                ChatColor.GOLD + "--- Ability Duration Debug: " + ability.name() + " ---",
                ChatColor.WHITE + "Measured real duration: " + ChatColor.YELLOW + measuredSeconds + "s",
                ChatColor.WHITE + skill.name() + " level: " + ChatColor.YELLOW + playerLevel,
                ChatColor.WHITE + "Live config - AbilityLength (increase): " + ChatColor.YELLOW + increaseLevel,
                ChatColor.WHITE + "Live config - AbilityLengthCap: " + ChatColor.YELLOW + capLevel,
                ChatColor.WHITE + "Calculated duration: " + ChatColor.AQUA + calculated + "s",
                calculated == measuredSeconds
                        ? ChatColor.GREEN + "MATCH - formula confirmed correct!"
                        : ChatColor.RED + "MISMATCH - off by " + (calculated - measuredSeconds) + "s"
        };

        // Sent to the player's chat AND the server console - the console copy
        // has color codes stripped out, the chat copy keeps them.
        for (String line : lines) {
            player.sendMessage(line);
        }
        // All lines are joined with " | " into one console entry.
        logger.info("[AbilityDurationDebug] " + ChatColor.stripColor(String.join(" | ", lines)));
    }
}
