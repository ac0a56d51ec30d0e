/*
 * Drives the plug-in end to end through Harness. Each test starts a server in its own temporary
 * folder, types console commands as or for Steve, advances ticks, and then checks what "look"
 * prints and the YAML files written under mcMMOCooldown/. Most tests share the berserk() setup.
 * Their tick counts follow the mcMMO settings written on enable: a 60-second cooldown, one ability
 * second per 50 levels, and a profile that loads 5 ticks after a join.
 */
package com.example.mcmmocountdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job in shared/JOBS.md, played through the stand-in server's console. */
class JobsTest {

    /**
     * Steve's UUID as this server assigns it; ui-preferences.yml and quit-while-active.yml are
     * checked for it as the YAML key.
     */
    static final String STEVE_UUID = "5627dd98-e6be-3c21-b8a8-e92344183641";
    /**
     * What look prints when the player has neither display: after the off mode, after a stop, or
     * before the resume check has run.
     */
    static final String NOTHING = "[Steve] sees no boss bar and no sidebar.";

    /**
     * A fresh folder per test, so no config or learned length written by one test reaches another.
     */
    @TempDir
    File folder;
    Harness h;

    @BeforeEach
    void setUp() {
        // Built but not started, so each test calls start itself and chooses whether mcMMO is
        // present.
        h = new Harness(folder);
    }

    /** Steve with Unarmed 300 uses Berserk: 6 seconds active (ticks 41 to 160), then a 60-second cooldown. */
    Harness berserk() {
        // With the default AbilityLength of 50, Unarmed 300 gives ceil(300 / 50) = 6 seconds,
        // which is 120 ticks; the extra tick puts the caller's first check one tick after the use.
        return h.join("Steve").run("level Steve UNARMED 300", "ability Steve BERSERK").tick(1);
    }

    @Test
    void enableWritesConfigRegistersAndLogsBannerThenStopClearsEverything() {
        List<String> said = h.start(true).said();
        // The expected banner takes its version from plugin.yml on the test class path, so the
        // check follows whatever version that file declares.
        String version = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml")).getVersion();
        assertTrue(said.contains("[INFO] [mcMMOCooldown] mcMMO Cooldown [Plugin] v" + version + " enabled."), said.toString());
        assertFalse(said.toString().contains("Debug mode is ON"));
        // The config is written on first enable with debug off, which is why the "Debug mode is
        // ON" line is absent above.
        assertTrue(h.read("mcMMOCooldown/config.yml").contains("debug-mode: false"));

        berserk().run("as Steve abilityui scoreboard").tick(1);
        // After the switch to scoreboard, the running countdown is redrawn as one sidebar line
        // whose score is the 6 seconds left.
        assertEquals(List.of("[Steve] sidebar: ⚔ Abilities ⚔", "[Steve]   ⚡ [Active]   Berserk: 6"), h.look("Steve"));
        h.server.stop();
        // The 200 ticks give any leftover scheduled redraw time to run, so the check shows that
        // stopping removed both displays for good.
        h.tick(200);
        assertEquals(List.of(NOTHING), h.look("Steve"));
    }

    @Test
    void withoutMcMMOThePluginDisablesItselfAndRegistersNothing() {
        List<String> said = h.start(false).said();
        assertTrue(said.contains("[SEVERE] [mcMMOCooldown] mcMMO was not found on this server - disabling mcMMO Cooldown [Plugin]."));
        assertFalse(h.server.getPluginManager().isPluginEnabled(h.server.getPluginManager().getPlugin("mcMMOCooldown")));
        h.run("join Steve", "as Steve abilityui about");
        // The join still works; only the plug-in's command is missing, because nothing was
        // registered.
        assertEquals(List.of("Steve joined the game.", "Unknown command: abilityui"), h.said());
    }

    @Test
    void activationShowsTheActiveCountdown() {
        h.start(true);
        berserk();
        assertEquals(List.of("[Steve] bossbar: ⚡ [Active] Berserk - 6s (GREEN, 1.00)"), h.look("Steve"));
        h.tick(40);
        // The progress is the share of the 6 seconds left: 1.00 at 6 of 6, then 4 of 6 after 40
        // ticks, which prints as 0.67.
        assertEquals(List.of("[Steve] bossbar: ⚡ [Active] Berserk - 4s (GREEN, 0.67)"), h.look("Steve"));
    }

    @Test
    void deactivationShowsTheCooldownThenReadyAndLearnsItsLength() {
        h.start(true);
        // The 120 ticks cover the whole active time, so the ability has worn off and the bar is
        // full at 60 of 60 cooldown seconds.
        berserk().tick(120);
        assertEquals(List.of("[Steve] bossbar: ⌛ [Cooldown] Berserk - 60s (RED, 1.00)"), h.look("Steve"));
        // 1200 ticks are the 60-second cooldown, after which the ready bar shows at 0.00.
        h.tick(1200);
        assertEquals(List.of("[Steve] bossbar: ✔ Berserk ready! (GREEN, 0.00)"), h.look("Steve"));
        h.tick(40);
        // The ready bar stays about 40 ticks and is then removed.
        assertEquals(List.of(NOTHING), h.look("Steve"));
        // The learned cooldown is stored by ability name, here the 60 seconds mcMMO's config gives
        // Berserk.
        assertTrue(h.read("mcMMOCooldown/cooldown-lengths.yml").contains("BERSERK: 60"));

        // Used again while "ready" shows: the bar's pending removal must not take the new countdown's bar.
        h.run("ability Steve BERSERK").tick(1330);
        // 1330 ticks are 120 active plus 1200 cooldown plus 10, so the second use's ready bar is
        // showing when the third use comes.
        assertEquals(List.of("[Steve] bossbar: ✔ Berserk ready! (GREEN, 0.00)"), h.look("Steve"));
        h.run("ability Steve BERSERK").tick(40);
        // 0.83 is 5 of 6 seconds.
        assertEquals(List.of("[Steve] bossbar: ⚡ [Active] Berserk - 5s (GREEN, 0.83)"), h.look("Steve"));
    }

    @Test
    void debugModeLogsAtEnableAndReportsEachDeactivation() {
        // It is written before start because enable reads the file.
        h.write("mcMMOCooldown/config.yml", "debug-mode: true\n");
        assertTrue(h.start(true).said().contains(
                "[INFO] [mcMMOCooldown] Debug mode is ON - set debug-mode to false in config.yml to quieten the console."));
        // Draining the output here leaves only the deactivation's lines in the list checked next.
        berserk().said();
        List<String> said = h.tick(120).said();
        assertTrue(said.containsAll(List.of("[Steve] --- Ability Duration Debug: BERSERK ---",
                "[Steve] UNARMED level: 300", "[Steve] Calculated duration: 6s")), said.toString());
        // Exactly one console line per deactivation carries the measured duration.
        assertEquals(1, said.stream().filter(line -> line.startsWith("[INFO] [mcMMOCooldown] [AbilityDurationDebug] "
                + "--- Ability Duration Debug: BERSERK --- | Measured real duration: ")).count(), said.toString());
    }

    @Test
    void displayModesSwitchRedrawAndPersist() {
        h.start(true);
        // These 119 ticks plus berserk's one make the 120 active ticks, so the sidebar has moved
        // on to the cooldown, scored 60.
        berserk().run("as Steve abilityui scoreboard").tick(119);
        assertEquals(List.of("[Steve] sidebar: ⚔ Abilities ⚔", "[Steve]   ⌛ [Cooldown] Berserk: 60"), h.look("Steve"));
        // The choice is saved at once under Steve's UUID, before any restart.
        assertTrue(h.read("mcMMOCooldown/ui-preferences.yml").contains(STEVE_UUID + ": SCOREBOARD"));

        h.run("as Steve abilityui off").tick(20);
        // Twenty ticks are enough for the off mode to clear the sidebar.
        assertEquals(List.of(NOTHING), h.look("Steve"));
        h.run("as Steve abilityui hud");
        // Without the companion mod, hud mode only warns; the choice is still saved.
        assertTrue(h.said().contains("[Steve] [mcMMO Cooldown] The companion HUD mod isn't detected on your client, "
                + "so nothing will show yet. Your choice is saved - it'll start working next time you join with the mod installed."));

        // The restart checks that the saved hud choice is read back; the hud word makes this join
        // one with the companion mod present.
        h.restart().run("join Steve hud").tick(40).run("level Steve UNARMED 300", "ability Steve BERSERK");
        assertTrue(h.said().contains("[Steve] mcmmoabilityhud:update 00 00 00 00 06 00 07 42 65 72 73 65 72 6B"));
        // In hud mode the countdown goes only to the mod's channel, so no boss bar or sidebar is
        // drawn.
        assertEquals(List.of(NOTHING), h.look("Steve"));
        h.run("as Steve abilityui hud");
        List<String> said = h.said();
        // Choosing hud again with the mod present sends a clear on that channel and confirms
        // detection.
        assertTrue(said.contains("[Steve] mcmmoabilityhud:clear 00 00"), said.toString());
        assertTrue(said.contains("[Steve] [mcMMO Cooldown] Companion HUD mod detected - you're all set."), said.toString());
    }

    @Test
    void commandShowsAboutUsageAndRefusesTheConsole() {
        // Draining the output drops the join lines.
        h.start(true).join("Steve").said();
        h.run("as Steve abilityui about");
        assertTrue(h.said().contains("[Steve] Version: 1.0.0"));
        // The three wrong forms are no argument, one too many, and an unknown option; each ends
        // with the usage line, and only the unknown option also names it.
        for (String wrong : new String[] {"as Steve abilityui", "as Steve abilityui hud now", "as Steve abilityui x"}) {
            h.run(wrong);
            List<String> said = h.said();
            assertEquals("[Steve] Usage: /abilityui <bossbar|scoreboard|hud|disable>", said.get(said.size() - 1));
            assertEquals(wrong.endsWith(" x"), said.contains("[Steve] [mcMMO Cooldown] Unknown option: x"));
        }
        h.run("abilityui about");
        // Without "as", the command comes from the console and is refused.
        assertEquals(List.of("This command can only be used by a player."), h.said());
    }

    @Test
    void tabCompletesTheFirstArgumentByPrefix() {
        h.start(true).join("Steve").said();
        h.run("tab Steve abilityui ", "tab Steve abilityui B", "tab Steve abilityui d", "tab Steve abilityui hud ");
        // An empty prefix lists all five options, "B" still finds bossbar so the match ignores
        // case, and a second argument gets nothing, printed as an empty line.
        assertEquals(List.of("bossbar scoreboard hud disable about", "bossbar", "disable", ""), h.said());
    }

    @Test
    void quittingWhileActiveShowsTiredOnRejoinAndDropsTheStaleMarker() {
        h.start(true);
        berserk().run("quit Steve");
        // The marker is written as soon as Steve quits, under his UUID and the ability that was
        // on.
        assertTrue(h.read("mcMMOCooldown/quit-while-active.yml").contains(STEVE_UUID + ":\n  BERSERK: "));
        h.run("join Steve").tick(30);
        // At 30 ticks the resume check has not run yet; by 40 the tired countdown shows.
        assertEquals(List.of(NOTHING), h.look("Steve"));
        h.tick(10);
        assertEquals(List.of("[Steve] bossbar: ⚠ [Tired] Berserk - 65s (YELLOW, 1.00)"), h.look("Steve"));
        // The first tired total seen, 65 seconds, is stored.
        assertEquals("BERSERK: 65\n", h.read("mcMMOCooldown/tired-penalty-lengths.yml"));

        h.restart().join("Steve");
        assertEquals(List.of(NOTHING), h.look("Steve"));
        // The marker is used once: after a restart and a rejoin nothing is shown and the BERSERK
        // entry is gone.
        assertFalse(h.read("mcMMOCooldown/quit-while-active.yml").contains("BERSERK"));

        // Used again while "ready" shows after the tired countdown: the new countdown keeps its bar.
        h.run("level Steve UNARMED 300", "ability Steve BERSERK", "quit Steve").join("Steve").tick(1310);
        assertEquals(List.of("[Steve] bossbar: ✔ Berserk ready! (GREEN, 0.00)"), h.look("Steve"));
        h.run("ability Steve BERSERK").tick(40);
        assertEquals(List.of("[Steve] bossbar: ⚡ [Active] Berserk - 5s (GREEN, 0.83)"), h.look("Steve"));
    }

    @Test
    void rejoiningDuringACooldownRestoresIt() {
        h.start(true);
        berserk().tick(120).run("quit Steve").join("Steve");
        // 0.98 is 59 of 60 seconds, with one second spent offline and rejoining.
        assertEquals(List.of("[Steve] bossbar: ⌛ [Cooldown] Berserk - 59s (RED, 0.98)"), h.look("Steve"));
    }

    @Test
    void mcMMOConfiguredCooldownsAreReadAndLearnedLengthsReadBack() {
        h.write("mcMMO/config.yml", "Abilities:\n  Cooldowns:\n    Berserk: 90\n");
        h.write("mcMMOCooldown/cooldown-lengths.yml", "BERSERK: 45\nSUPER_BREAKER: 45\n");
        h.start(true);
        // mcMMO's config names only Berserk, so its 90 replaces the learned 45, while
        // SUPER_BREAKER, which is absent there, keeps its learned 45.
        assertEquals("BERSERK: 90\nSUPER_BREAKER: 45\n", h.read("mcMMOCooldown/cooldown-lengths.yml"));
    }
}
