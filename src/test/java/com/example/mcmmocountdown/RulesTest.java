/*
 * Checks single rules that the end-to-end jobs depend on: ability length from
 * AbilityDurationCalculator against the advanced.yml settings, how the tired countdown chooses its
 * total, the HUD update sent on deactivation, and that a cancelled activation draws nothing. Each
 * test builds its own server through Harness in a fresh temporary folder.
 */
package com.example.mcmmocountdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gmail.nossr50.datatypes.skills.SuperAbilityType;
import com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityActivateEvent;

import java.io.File;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules and branches that the jobs rest on. */
class RulesTest {

    @TempDir
    File folder;
    Harness h;

    @BeforeEach
    void setUp() {
        h = new Harness(folder);
    }

    private int activeSeconds(int level) {
        h.run("level Steve MINING " + level);
        // Steve must be the only player online: with nobody online, next() throws
        // NoSuchElementException.
        Player steve = h.server.getOnlinePlayers().iterator().next();
        // SUPER_BREAKER follows Mining, the skill set just above.
        return AbilityDurationCalculator.calculate(steve, SuperAbilityType.SUPER_BREAKER);
    }

    @Test
    void durationRoundsUpCapsTheLevelAndFallsBackToTheMaxLength() {
        h.start(true).join("Steve");
        // With AbilityLength 50, 275 / 50 = 5.5 rounds up to 6 and 1 / 50 rounds up to 1, while 0
        // stays 0.
        assertEquals(6, activeSeconds(275));
        assertEquals(1, activeSeconds(1));
        assertEquals(0, activeSeconds(0));
        // Level 5000 is capped at AbilityLengthCap 1000, and 1000 / 50 gives 20.
        assertEquals(20, activeSeconds(5000));

        h.write("mcMMO/advanced.yml", "AbilityLength: 0\nAbilityLengthCap: 1000\n");
        // The restart is needed because advanced.yml is read on enable; an AbilityLength of 0
        // takes the fallback to the maximum length.
        h.restart().join("Steve");
        assertEquals(SuperAbilityType.SUPER_BREAKER.getMaxLength(), activeSeconds(275));
    }

    @Test
    void tiredTotalPrefersTheStoredLengthWhichTheFirstValueKeeps() {
        h.write("mcMMOCooldown/tired-penalty-lengths.yml", "BERSERK: 130\n");
        h.start(true).join("Steve").run("level Steve UNARMED 300", "ability Steve BERSERK").tick(1);
        h.run("quit Steve").join("Steve");
        // The stored 130 wins over what was seen, so 65 seconds left prints as 65 / 130 = 0.50.
        assertEquals(List.of("[Steve] bossbar: ⚠ [Tired] Berserk - 65s (YELLOW, 0.50)"), h.look("Steve"));
        // The stored first value is kept, not overwritten with 65.
        assertEquals("BERSERK: 130\n", h.read("mcMMOCooldown/tired-penalty-lengths.yml"));
    }

    @Test
    void hudCooldownUpdateHasTheDocumentedFourteenBytes() {
        h.write("mcMMO/config.yml", "Abilities:\n  Cooldowns:\n    BERSERK: 30\n");
        // No level is set, so Unarmed is 0 and the length is 0 seconds; draining the output leaves
        // only what the next tick prints.
        h.start(true).run("join Steve hud").tick(40).run("as Steve abilityui hud", "ability Steve BERSERK").said();
        h.tick(1);
        // The cooldown comes from the BERSERK key, which mcMMO matches in any case.
        assertEquals(List.of("[Steve] BERSERK has worn off.",
                "[Steve] mcmmoabilityhud:update 01 00 00 00 1E 00 07 42 65 72 73 65 72 6B"), h.said());
    }

    @Test
    void cancelledActivationShowsNothing() {
        h.start(true).join("Steve");
        // The listener is registered under mcMMO, and cancelling the event stops the ability
        // before it starts.
        h.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void cancel(McMMOPlayerAbilityActivateEvent event) {
                event.setCancelled(true);
            }
        }, h.server.getPluginManager().getPlugin("mcMMO"));
        h.run("level Steve UNARMED 300", "ability Steve BERSERK").tick(1);
        assertEquals(List.of("[Steve] sees no boss bar and no sidebar."), h.look("Steve"));
    }
}
