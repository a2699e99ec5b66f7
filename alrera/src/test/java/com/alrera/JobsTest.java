package com.alrera;

import static com.alrera.StandInGame.lines;
import static com.alrera.StandInGame.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, each played in the stand-in game from the mod's real start. */
@Timeout(value = 2, unit = TimeUnit.MINUTES)
class JobsTest {
    /**
     * The option line printed when every value is the player's own; tests compare against it
     * exactly to prove that a change was fully undone, not only the values they name.
     */
    private static final String DEFAULT_OPTIONS = "[options] renderDistance=12 simulationDistance=12"
            + " entityDistanceScaling=1.0 biomeBlendRadius=2 particles=ALL cloudStatus=FANCY entityShadows=true"
            + " ambientOcclusion=true framerateLimit=120 enableVsync=true weatherRadius=10 cloudRange=128 smartCull=true";

    /**
     * JUnit gives each test its own empty directory, so a config file written by one test never
     * reaches another.
     */
    @TempDir
    Path gameDir;

    /**
     * Fails on the first text not found anywhere in the output and puts the whole output in the
     * message, so the failed session can be read back; the message lambda is only built on
     * failure.
     */
    private static void assertShows(String output, String... texts) {
        for (String text : texts) {
            assertTrue(output.contains(text), () -> "missing '" + text + "' in:\n" + output);
        }
    }

    @Test
    void modLoadsWithItsKeysAndMixins() throws Exception {
        // With no commands, play only starts the game and quits, which is enough to see key
        // registration and mixing.
        String output = play(gameDir, null);

        // Order matters: exactly these five key lines, in this sequence, and no other line
        // starting with [controls].
        assertEquals(List.of("[controls] Open AlreRa settings: F6", "[controls] Performance boost: F7",
                "[controls] PvP kit: F9", "[controls] Automatic optimization on/off: F8", "[controls] Benchmark: F10"),
                lines(output, "[controls]"));
        assertShows(output, "AlreRa client initialized.");
        // Every mixin must be reported as applied from the mod's mixin config;
        // blockEntityMixinIsLeftToAnInstalledCullingMod checks the case where one of them is
        // skipped.
        for (String mixin : List.of("TpsStabilityMixin", "AlreRaNoopMixin", "BlockEntityRenderDispatcherMixin",
                "DebugScreenOverlayMixin", "MinecraftShutdownMixin", "PerformanceHudMixin")) {
            assertShows(output, "Mixing " + mixin + " from alrera.mixins.json");
        }
    }

    @Test
    void serverGuardCutsUnderLagDownToTheMinimumAndRecovers() throws Exception {
        // The config folder must exist before the write, because a fresh temp directory holds
        // nothing.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/alrera-server.properties"), "minimum-simulation-distance=6\n");

        String output = play(gameDir, null, "server 10 70", "server 300 0");

        // Expected 6, not 4: an emergency cut from 10 goes six down to 4, but the configured
        // minimum of 6 stops it there, and the later healthy input brings the distance back to 10.
        assertEquals(List.of("[server] simulation distance 6", "[server] simulation distance 10"),
                lines(output, "[server]"));
        assertShows(output, "TPS Guard REDUCE_EMERGENCY: simulation distance 10 -> 6", "TPS Guard RECOVER");
    }

    @Test
    void serverGuardSettingsAreCreatedAndRead() throws Exception {
        Path settings = gameDir.resolve("config/alrera-server.properties");
        // A first run with no settings file creates one holding the defaults.
        play(gameDir, null);
        assertShows(Files.readString(settings), "enabled=true", "minimum-simulation-distance=4");

        // The guard is then switched off and given a non-number; the warning names the bad value,
        // and with the guard off the same command that caused a cut before leaves the distance at
        // 10.
        Files.writeString(settings, "enabled=false\nminimum-simulation-distance=abc\n");
        String output = play(gameDir, null, "server 10 70");

        assertShows(output, "Invalid 'minimum-simulation-distance' value 'abc'", "[server] simulation distance 10");
    }

    @Test
    void automaticOptimizationFollowsTheFrameRate() throws Exception {
        // Three phases, each followed by a snapshot: 150 fps, then 110 fps, then 300 fps held for
        // 400 ticks.
        String output = play(gameDir, null, "world join", "fps 150", "ticks 70", "options",
                "fps 110", "ticks 100", "options", "fps 300", "ticks 400", "options");

        List<String> options = lines(output, "[options]");
        assertShows(output, "Proactive adaptive baseline applied: BALANCED", "Adaptive profile changed: PERFORMANCE",
                "Adaptive profile changed: NORMAL", "Adaptive FPS target changed");
        // The first snapshot carries the BALANCED values (entity scale 0.75, fast clouds, no
        // shadows), the second the PERFORMANCE ones, and the third the player's own once the
        // profile is back at NORMAL.
        assertShows(options.get(0), "entityDistanceScaling=0.75", "cloudStatus=FAST", "entityShadows=false");
        assertShows(options.get(1), "entityDistanceScaling=0.5", "biomeBlendRadius=0", "ambientOcclusion=false",
                "cloudStatus=OFF");
        assertShows(options.get(2), "entityDistanceScaling=1.0", "cloudStatus=FANCY", "entityShadows=true");
    }

    @Test
    void f8TurnsAutomaticOptimizationOffAndOn() throws Exception {
        String output = play(gameDir, null, "world join", "fps 150", "ticks 70", "key F8", "options",
                "key F8", "ticks 70");

        assertShows(output, "[overlay] AlreRa: AUTO OFF | SETTINGS RESTORED", "[overlay] AlreRa: AUTO ON");
        // Turning automatic optimization off restores every option exactly, not only the ones it
        // lowered.
        assertEquals(DEFAULT_OPTIONS, lines(output, "[options]").get(0));
        // Counted with the full log prefix: one baseline from the start and one after the second
        // F8 turns it back on.
        assertEquals(2, lines(output, "[main] INFO AlreRa - Proactive adaptive baseline applied").size());
    }

    @Test
    void f7AndTheScreenButtonSwitchThePerformanceBoost() throws Exception {
        // F6 opens the settings screen, where the button turns off the boost that F7 turned on;
        // esc closes the screen before the snapshot.
        String output = play(gameDir, null, "world join", "key F7", "options",
                "key F6", "click PERFORMANCE BOOST", "esc", "options");

        List<String> options = lines(output, "[options]");
        assertShows(output, "[overlay] AlreRa: PERFORMANCE BOOST ON", "[overlay] AlreRa: PERFORMANCE BOOST OFF");
        // Boost lowers the view from the player's 12 to 6 and halves the entity scale; the second
        // snapshot shows each of these back.
        assertShows(options.get(0), "renderDistance=6", "entityDistanceScaling=0.5", "ambientOcclusion=false");
        assertShows(options.get(1), "renderDistance=12", "entityDistanceScaling=1.0", "ambientOcclusion=true");
    }

    @Test
    void f9AppliesAndRestoresThePvpKit() throws Exception {
        String output = play(gameDir, null, "world join", "key F9", "options", "key F9", "options");

        List<String> options = lines(output, "[options]");
        assertShows(output, "[overlay] AlreRa: PVP KIT ON", "[overlay] AlreRa: PVP KIT OFF");
        // The kit's 8 and 5 match PerformanceOptimizationPolicy.pvpKit(); the second F9 puts back
        // 12 and 12.
        assertShows(options.get(0), "renderDistance=8 simulationDistance=5", "particles=DECREASED");
        assertShows(options.get(1), "renderDistance=12 simulationDistance=12", "particles=ALL");
    }

    @Test
    void benchmarkStartsByItselfCancelsAndMeasures() throws Exception {
        // The first F10 starts a warmup and the second cancels it; after 299 more ticks the
        // benchmark starts on its own, the rate falls from 100 to 50 during the run, and the
        // screen then shows the last result.
        String output = play(gameDir, null, "world join", "fps 100", "ticks 60", "key F10", "key F10",
                "ticks 299", "fps 50", "ticks 200", "key F6", "screen");

        // MAX 100 and 1% 50 are the two rates fed during the run and AVG 75 lies between them; the
        // screen line repeats the average and the 1% low.
        assertShows(output, "[overlay] AlreRa: BENCHMARK WARMUP + 20s MEASUREMENT",
                "[overlay] AlreRa: BENCHMARK CANCELLED", "[overlay] AlreRa: BENCHMARK STARTED (20s)",
                "[overlay] Benchmark done: AVG 75 | 1% 50 | MAX 100", "LAST RUN   AVG 75 FPS   •   1% LOW 50");
    }

    @Test
    void settingsScreenShowsStateFlipsSwitchesAndKeepsTheTargetInRange() throws Exception {
        // The script turns entity culling off, raises the FPS limit once with +, types text that
        // is not a number and saves, then on later openings types nothing and 5000, closing with
        // esc.
        String output = play(gameDir, null, "world join", "ticks 40", "key F6", "screen", "click ENTITY CULLING", "click +",
                "type abc", "click SAVE", "key F6", "type", "esc", "key F6", "screen",
                "type 5000", "esc", "key F6", "screen");

        assertShows(output, "FPS NOW", "STABLE FPS", "AUTO TARGET", "MODS 1", "LOAD NORMAL", "GUARD READY",
                "AUTO OPTIMIZE", "PERFORMANCE BOOST", "VIEW DISTANCE", "ELYTRA GUARD", "FPS UNLOCK",
                "SHADER SAFE MODE", "BENCHMARK", "[ENTITY CULLING OFF]");
        // distinct() drops repeated prints of the same limit: 300 at the start, 315 after one
        // press of + (a step of 15), and 5000 held to 2000; neither abc nor the empty entry adds a
        // value.
        assertEquals(List.of("  [FPS limit: 300]", "  [FPS limit: 315]", "  [FPS limit: 2000]"),
                lines(output, "  [FPS limit").stream().distinct().toList());
        // F6 opens the screen four times, and exactly three close lines are expected.
        assertEquals(3, lines(output, "[screen] closed").size());
    }

    @Test
    void fpsUnlockIsOnByDefaultAndRestoresWhenSwitchedOff() throws Exception {
        // One tick after joining, FPS unlock is already in force, as the first snapshot shows;
        // switching it off in the screen puts back the player's 120 and vsync.
        String output = play(gameDir, null, "world join", "ticks 1", "options",
                "key F6", "click FPS UNLOCK", "esc", "options");

        List<String> options = lines(output, "[options]");
        assertShows(options.get(0), "framerateLimit=260 enableVsync=false");
        assertShows(options.get(1), "framerateLimit=120 enableVsync=true");
    }

    @Test
    void farBlockEntitiesAreCulledOnlyInAnOptimizedTierWithCullingOn() throws Exception {
        String output = play(gameDir, null, "world join", "fps 150", "blocks 50 150", "ticks 70",
                "blocks 50 150", "key F6", "click ENTITY CULLING", "esc", "blocks 50 150");

        // Both block entities are drawn before any tier applies, one of the two once 70 ticks at
        // 150 fps have brought an optimized tier, and both again after culling is switched off in
        // the screen.
        assertEquals(List.of("[blocks] 2 of 2 drawn", "[blocks] 1 of 2 drawn", "[blocks] 2 of 2 drawn"),
                lines(output, "[blocks]"));
    }

    @Test
    void frameDropGuardLowersAndRecovers() throws Exception {
        // A single tick at 30 fps after a steady 150 triggers the guard; the snapshot is taken
        // right then, and 200 ticks back at 150 fps let it recover.
        String output = play(gameDir, null, "world join", "fps 150", "ticks 100", "fps 30", "ticks 1", "options",
                "fps 150", "ticks 200");

        assertShows(output, "Frame Drop Guard activated", "Frame Drop Guard recovered.");
        assertShows(lines(output, "[options]").get(0), "entityDistanceScaling=0.5", "cloudStatus=OFF",
                "entityShadows=false", "ambientOcclusion=false");
    }

    @Test
    void elytraGuardsLowerInFlightAndRestoreOnLanding() throws Exception {
        // The boost cuts the view from 12 to 10 in flight, as
        // ElytraBoostPolicy.safeRenderDistance(12, 2) also gives; falling to 105 fps adds the
        // flight guard's further cuts, and landing brings back 12.
        String output = play(gameDir, null, "world join", "fps 150", "ticks 70", "fly 1.5", "ticks 1", "options",
                "fps 105", "ticks 20", "options", "land", "fps 150", "ticks 1", "options");

        List<String> options = lines(output, "[options]");
        assertShows(output, "Elytra Boost Mode activated", "Elytra Flight Guard activated",
                "Elytra Flight Guard recovered after flight ended.");
        assertShows(options.get(0), "renderDistance=10");
        assertShows(options.get(1), "renderDistance=10", "entityDistanceScaling=0.5", "particles=DECREASED",
                "cloudStatus=OFF");
        assertShows(options.get(2), "renderDistance=12");
    }

    @Test
    void entityLoadGuardLowersInACrowdAndRecovers() throws Exception {
        // 200 entities activate the load guard and the snapshot shows its reductions; dropping to
        // 20 entities at a high frame rate lets it recover.
        String output = play(gameDir, null, "world join", "fps 140", "ticks 70", "entities 200", "ticks 60",
                "options", "entities 20", "fps 200", "ticks 400");

        assertShows(output, "Entity Load Guard activated: entities=200", "Entity Load Guard recovered: entities=20");
        assertShows(lines(output, "[options]").get(0), "entityDistanceScaling=0.5", "particles=DECREASED",
                "entityShadows=false");
    }

    @Test
    void shaderProtectionFollowsItsSwitchAndAShaderPack() throws Exception {
        // The mod list names iris as installed. The switch is clicked on and off first, then a
        // shader pack is turned on and off, with a snapshot after each phase.
        String output = play(gameDir, "iris", "world join", "fps 150", "ticks 70",
                "key F6", "click SHADER SAFE MODE", "esc", "options", "key F6", "click SHADER SAFE MODE", "esc",
                "options", "shaders on", "ticks 20", "options", "shaders off", "ticks 20", "options");

        List<String> options = lines(output, "[options]");
        assertShows(output, "Automatic shader performance mode enabled.",
                "Automatic shader performance mode disabled.");
        // Snapshots alternate: protection lowers the view to 6 with clouds off, and each undo
        // restores 12 with fancy clouds, whether it was set by the switch or by the pack.
        assertShows(options.get(0), "renderDistance=6", "cloudStatus=OFF");
        assertShows(options.get(1), "renderDistance=12", "cloudStatus=FANCY");
        assertShows(options.get(2), "renderDistance=6", "cloudStatus=OFF");
        assertShows(options.get(3), "renderDistance=12", "cloudStatus=FANCY");
    }

    @Test
    void manyModsWithFramePressureGetALighterTier() throws Exception {
        // 170 extra mods plus this one give the MODS 171 on the screen and a HIGH load, under
        // which 130 fps leads to the PERFORMANCE profile.
        String mods = IntStream.range(0, 170).mapToObj(i -> "mod" + i).collect(Collectors.joining(","));

        String output = play(gameDir, mods, "world join", "fps 130", "ticks 100", "key F6", "screen");

        assertShows(output, "Adaptive profile changed: PERFORMANCE", "MODS 171", "LOAD HIGH", "GUARD ACTIVE");
    }

    @Test
    void adaptiveRenderDistanceStepsInsideTheCapAndRestores() throws Exception {
        // View distance is switched on in the screen at 150 fps; 125 fps held for 340 ticks steps
        // it down once, and switching it off restores the player's value.
        String output = play(gameDir, null, "world join", "fps 150", "ticks 70",
                "key F6", "click VIEW DISTANCE", "esc", "ticks 40", "options", "fps 125", "ticks 340", "options",
                "key F6", "click VIEW DISTANCE", "esc", "options");

        List<String> options = lines(output, "[options]");
        // The view goes from 10 down one step to 9, then back to the player's 12 once the feature
        // is off.
        assertShows(options.get(0), "renderDistance=10");
        assertShows(options.get(1), "renderDistance=9");
        assertShows(options.get(2), "renderDistance=12");
    }

    @Test
    void closingTheGameRestoresThePlayersOptions() throws Exception {
        String output = play(gameDir, null, "world join", "key F7", "options");

        List<String> options = lines(output, "[options]");
        assertShows(options.get(0), "renderDistance=6");
        // Only one options command is sent, so this second line is printed after quit; it must
        // equal the defaults even though the boost was still on.
        assertEquals(DEFAULT_OPTIONS, options.get(1));
    }

    @Test
    void blockEntityMixinIsLeftToAnInstalledCullingMod() throws Exception {
        // With a mod named entityculling installed, the block-entity mixin is not applied and both
        // block entities stay drawn even in an optimized tier, while the other mixins still load.
        String output = play(gameDir, "entityculling", "world join", "fps 150", "ticks 70", "blocks 50 150");

        assertFalse(output.contains("Mixing BlockEntityRenderDispatcherMixin"), output);
        assertShows(output, "Mixing TpsStabilityMixin", "[blocks] 2 of 2 drawn");
    }
}
