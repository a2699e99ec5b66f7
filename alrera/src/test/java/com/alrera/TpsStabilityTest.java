/*
 * Unit tests for the server tick guard, run in-process against its parts: the monitor that turns
 * each tick's interval and work time into a TPS figure and a pressure level, the policy that maps
 * level, mod count and distance to an action and a target, the controller that applies them to a
 * server's player list, and the properties-file config. In the controller tests the test and the
 * controller share one monitor, and each fed sample is followed by one controller tick, so the
 * controller acts on the latest level.
 */
package com.alrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrera.TpsStabilityMonitor.Level;
import com.alrera.TpsStabilityPolicy.Action;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TpsStabilityTest {
    /**
     * Nanoseconds per millisecond: observeTick receives both durations scaled by this, so 50 ms is
     * passed as 50 * MS.
     */
    private static final long MS = 1_000_000L;

    /**
     * Feeds the same sample ticks times, so one call models a steady stretch of load.
     */
    private static void feed(TpsStabilityMonitor monitor, int ticks, long intervalMs, long workMs) {
        for (int i = 0; i < ticks; i++) {
            monitor.observeTick(intervalMs * MS, workMs * MS);
        }
    }

    @Nested
    class Monitor {
        private final TpsStabilityMonitor monitor = new TpsStabilityMonitor();

        @Test
        void levelsRiseWithSustainedPressureAndFallOneStepPerHealthyRun() {
            // Four ticks of 45 ms work in 50 ms stay NORMAL and the level rises only on the fifth;
            // heavier work then climbs to PRESSURE and CRITICAL.
            feed(monitor, 4, 50, 45);
            assertEquals(Level.NORMAL, monitor.level());
            feed(monitor, 1, 50, 45);
            assertEquals(Level.WATCH, monitor.level());
            feed(monitor, 5, 50, 60);
            assertEquals(Level.PRESSURE, monitor.level());
            feed(monitor, 3, 80, 200);
            assertEquals(Level.CRITICAL, monitor.level());

            // 60 light ticks bring CRITICAL down through every lower level to NORMAL, and 50 ms
            // per tick reads as 1000 / 50 = 20 TPS.
            feed(monitor, 60, 50, 5);
            assertEquals(Level.NORMAL, monitor.level());
            assertEquals(20.0, monitor.currentTps(), 0.01);
        }

        @Test
        void idleGapWithLittleWorkIsNotLag() {
            feed(monitor, 5, 50, 5);
            // A 5-second gap with 5 ms of work keeps 20 TPS, while the same gap with 200 ms of
            // work drops below 15, so the gap alone does not count as lag.
            feed(monitor, 1, 5_000, 5);
            assertEquals(20.0, monitor.currentTps(), 0.01);

            feed(monitor, 1, 5_000, 200);
            assertTrue(monitor.currentTps() < 15.0);
        }

        @Test
        void firstTickOnlyMarksTheStart() {
            // The first begin/end pair records nothing and only marks the start; the second pair
            // yields the first sample.
            monitor.beginTick();
            monitor.endTick();
            assertEquals(0, monitor.sampleCount());
            monitor.beginTick();
            monitor.endTick();
            assertEquals(1, monitor.sampleCount());
        }
    }

    @Nested
    class Policy {
        @Test
        void actionsFollowLevelModsAndDistance() {
            // Arguments are level, mod count, current distance and baseline: NORMAL below the
            // baseline recovers, NORMAL at the baseline holds, and CRITICAL already at 4 holds.
            assertEquals(Action.RECOVER, TpsStabilityPolicy.decide(Level.NORMAL, 0, 8, 10));
            assertEquals(Action.HOLD, TpsStabilityPolicy.decide(Level.NORMAL, 0, 10, 10));
            assertEquals(Action.HOLD, TpsStabilityPolicy.decide(Level.CRITICAL, 0, 4, 10));
            assertEquals(Action.REDUCE_EMERGENCY, TpsStabilityPolicy.decide(Level.CRITICAL, 0, 10, 10));
            // 160 mods is the threshold: from there PRESSURE gives REDUCE_AGGRESSIVE instead of
            // REDUCE, and WATCH gives REDUCE instead of HOLD.
            assertEquals(Action.REDUCE, TpsStabilityPolicy.decide(Level.PRESSURE, 159, 10, 10));
            assertEquals(Action.REDUCE_AGGRESSIVE, TpsStabilityPolicy.decide(Level.PRESSURE, 160, 10, 10));
            assertEquals(Action.HOLD, TpsStabilityPolicy.decide(Level.WATCH, 159, 10, 10));
            assertEquals(Action.REDUCE, TpsStabilityPolicy.decide(Level.WATCH, 160, 10, 10));
        }

        @Test
        void targetsStepWithinBaselineMinusSixAndTheConfiguredMinimum() {
            // Arguments are action, current distance, baseline and minimum. The three cuts take 2,
            // 4 and 6 from 12, and none goes below baseline minus 6 or the minimum: with baseline
            // 16 an emergency from 12 stops at 16 - 6 = 10, with minimum 8 at 8.
            assertEquals(10, TpsStabilityPolicy.targetDistance(Action.REDUCE, 12, 12, 4));
            assertEquals(8, TpsStabilityPolicy.targetDistance(Action.REDUCE_AGGRESSIVE, 12, 12, 4));
            assertEquals(6, TpsStabilityPolicy.targetDistance(Action.REDUCE_EMERGENCY, 12, 12, 4));
            assertEquals(10, TpsStabilityPolicy.targetDistance(Action.REDUCE_EMERGENCY, 12, 16, 4));
            assertEquals(8, TpsStabilityPolicy.targetDistance(Action.REDUCE_EMERGENCY, 12, 12, 8));
            // Recovery adds up to 2 without passing the baseline: 11 gives 12, not 13, and 8 gives
            // 10.
            assertEquals(12, TpsStabilityPolicy.targetDistance(Action.RECOVER, 11, 12));
            assertEquals(10, TpsStabilityPolicy.targetDistance(Action.RECOVER, 8, 12));
        }

        @Test
        void recoveryWaitsForNormalLevelThreeHealthySecondsAndTheCooldown() {
            // 60 healthy ticks are three seconds at 20 TPS; 59 ticks, a level other than NORMAL or
            // a cooldown of 1 each block recovery.
            assertTrue(TpsStabilityPolicy.recoveryAllowed(Level.NORMAL, 60, 0));
            assertFalse(TpsStabilityPolicy.recoveryAllowed(Level.WATCH, 60, 0));
            assertFalse(TpsStabilityPolicy.recoveryAllowed(Level.NORMAL, 59, 0));
            assertFalse(TpsStabilityPolicy.recoveryAllowed(Level.NORMAL, 60, 1));
        }
    }

    @Nested
    class Controller {
        @TempDir
        Path configDir;

        private final TpsStabilityMonitor monitor = new TpsStabilityMonitor();
        private final MinecraftServer server = new MinecraftServer();
        private TpsStabilityController controller;

        /**
         * Writes the settings, builds the controller from them and sets the starting distance,
         * then ticks the controller once before any sample is fed.
         */
        private void start(String settings, int distance) throws IOException {
            Files.writeString(configDir.resolve(TpsStabilityConfig.FILE_NAME), settings);
            controller = new TpsStabilityController(monitor, TpsStabilityConfig.load(configDir));
            server.getPlayerList().setSimulationDistance(distance);
            controller.tick(server, 1);
        }

        /**
         * Each iteration feeds one sample and then ticks the controller; the distance is read
         * after the last tick.
         */
        private int run(int ticks, long intervalMs, long workMs) {
            for (int i = 0; i < ticks; i++) {
                monitor.observeTick(intervalMs * MS, workMs * MS);
                controller.tick(server, 1);
            }
            return server.getPlayerList().getSimulationDistance();
        }

        @Test
        void cutThatDidNotHelpPausesCutsUntilTheLevelWorsens() throws IOException {
            start("minimum-simulation-distance=4\n", 16);

            // The first cut takes 16 to 14; 150 more ticks under the same load change nothing
            // because that cut brought no measurable gain, and only the heavier 90 ms load cuts
            // again, down to 10.
            assertEquals(14, run(3, 55, 55));
            assertEquals(14, run(150, 55, 55));
            assertEquals(10, run(10, 90, 90));
        }

        @Test
        void cutsHoldAtTheConfiguredMinimumAndRecoverToTheBaseline() throws IOException {
            start("minimum-simulation-distance=8\n", 12);

            // Sustained load cannot cut below the configured 8, and 400 light ticks restore the
            // starting 12.
            assertEquals(8, run(200, 80, 80));
            assertEquals(12, run(400, 50, 5));
        }

        @Test
        void distanceChangedElsewhereBecomesTheNewBaseline() throws IOException {
            // Empty settings give the defaults. After a cut, the 7 set from outside becomes the
            // new baseline, so recovery stops at 7 instead of climbing back to 12.
            start("", 12);
            run(3, 80, 80);
            server.getPlayerList().setSimulationDistance(7);

            assertEquals(7, run(400, 50, 5));
            assertEquals(7, controller.baselineSimulationDistance());
        }

        @Test
        void disabledGuardNeverChangesTheDistance() throws IOException {
            // enabled=false keeps 12 under a load that cuts in the other tests.
            start("enabled=false\n", 12);

            assertEquals(12, run(100, 80, 80));
        }

        @Test
        void reductionCountsAsEffectiveWithThreeMillisecondsLessWorkOrHalfATickMore() {
            // Work in ms and TPS before the cut, then after: 50 to 47 ms is 3 ms less work, 15 to
            // 15.5 is half a tick more, and 48 ms with 15.4 meets neither.
            assertTrue(TpsStabilityController.isReductionEffective(50, 15, 47, 15));
            assertTrue(TpsStabilityController.isReductionEffective(50, 15, 50, 15.5));
            assertFalse(TpsStabilityController.isReductionEffective(50, 15, 48, 15.4));
        }
    }

    @Nested
    class Config {
        @TempDir
        Path configDir;

        private TpsStabilityConfig load(String settings) throws IOException {
            Files.writeString(configDir.resolve(TpsStabilityConfig.FILE_NAME), settings);
            return TpsStabilityConfig.load(configDir);
        }

        @Test
        void missingFileIsWrittenWithDefaults() throws IOException {
            // Loading from a directory that does not exist yet still gives the defaults and writes
            // them to config.file(), which can then be read.
            TpsStabilityConfig config = TpsStabilityConfig.load(configDir.resolve("new"));

            assertTrue(config.enabled());
            assertEquals(4, config.minimumSimulationDistance());
            String written = Files.readString(config.file());
            assertTrue(written.contains("enabled=true") && written.contains("minimum-simulation-distance=4"));
        }

        @Test
        void valuesAreReadAndInvalidOnesFallBackToSafeDefaults() throws IOException {
            // Booleans ignore case and an unknown word keeps the default true; numbers are
            // trimmed, and 3, 33 or a non-number fall back to 4.
            assertFalse(load("enabled=FALSE\n").enabled());
            assertTrue(load("enabled=maybe\n").enabled());
            assertEquals(8, load("minimum-simulation-distance= 8\n").minimumSimulationDistance());
            assertEquals(4, load("minimum-simulation-distance=3\n").minimumSimulationDistance());
            assertEquals(4, load("minimum-simulation-distance=33\n").minimumSimulationDistance());
            assertEquals(4, load("minimum-simulation-distance=far\n").minimumSimulationDistance());
        }

        @Test
        void unreadableSettingsLeaveTheServerGuardOff() throws IOException {
            // A plain file named config stands where the config directory should be, so the
            // settings cannot be read and the guard must stay off.
            Path notADirectory = Files.writeString(configDir.resolve("config"), "");
            MinecraftServer server = new MinecraftServer();

            AlreRaServer.initialize(notADirectory, 1);
            AlreRaServer.beginTick();
            AlreRaServer.finishTick(server);

            // The distance is never set in this test, so 10 is the value the server starts with,
            // left unchanged.
            assertEquals(10, server.getPlayerList().getSimulationDistance());
        }
    }
}
