/*
 * Adjusts Minecraft client video options each tick to hold a frame-rate target, and undoes them
 * from a snapshot of the player's own settings. tick drives the flow: it records the snapshot on
 * first use in a world and waits out a startup warmup and settle period. It feeds raw FPS to the
 * stabilizer and benchmark, runs the shader, drop, elytra and entity-load checks, then picks a
 * tier in this order: PvP kit, shader modes, forced boost, then sampled adaptive rules. apply
 * writes a tier mostly from the snapshot values, and reapplyGuardLayers re-runs apply and stacks
 * active guard cuts on top, so reductions do not compound. The toggle methods flip modes and
 * re-apply or restore at once, and snapshotReset discards the snapshot so the next tick records
 * fresh settings.
 */
package com.alrera.client;

import com.alrera.AdaptiveRenderDistance;
import com.alrera.AdaptiveTarget;
import com.alrera.EntityLoadPolicy;
import com.alrera.FpsTargetInput;
import com.alrera.FpsUnlockGuard;
import com.alrera.FrameDropGuard;
import com.alrera.FrameTimeStabilizer;
import com.alrera.GameStatePolicy;
import com.alrera.ModLoadPolicy;
import com.alrera.PerformanceBenchmark;
import com.alrera.AlreRa;
import com.alrera.ShaderCompat;
import com.alrera.ShaderPerformancePolicy;
import com.alrera.StartupStabilityPolicy;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Applies reversible performance adjustments as an isolated client-side layer. */
public final class AdaptivePerformance {
    /**
     * Initial working value for adaptiveTargetFps; the separate cap in targetFps starts at
     * DEFAULT_FPS_CEILING and is passed to AdaptiveTarget.adjust alongside the working target.
     */
    private static final int DEFAULT_TARGET_FPS = 160;
    private static final int DEFAULT_FPS_CEILING = 300;
    /**
     * Calls to wait between adaptive tier samples after startup; the shader probe and the
     * entity-load probe use the same interval on their own counters.
     */
    private static final int SAMPLE_INTERVAL_TICKS = 20;
    private static final int DROP_GUARD_INTERVAL_TICKS = 5;
    /**
     * The elytra flight guard samples FPS on every fifth call while flying.
     */
    private static final int ELYTRA_PROBE_INTERVAL_TICKS = 5;

    /**
     * Elytra pressure thresholds as fractions of the target, which is floored at 30. With a target
     * of 160: hard pressure when raw FPS is below 112, sustained pressure when stable is below 144
     * and raw below 136 together, and recovery only when both stable and raw reach 155.2.
     */
    private static final double ELYTRA_PRESSURE_STABLE_RATIO = 0.90D;
    private static final double ELYTRA_PRESSURE_RAW_RATIO = 0.85D;
    private static final double ELYTRA_HARD_RAW_RATIO = 0.70D;
    private static final double ELYTRA_RECOVERY_RATIO = 0.97D;
    /**
     * Two consecutive pressure samples engage the flight guard, but eight consecutive recovery
     * samples are needed to release it, so it holds far longer than it takes to engage.
     */
    private static final int ELYTRA_ENTER_SAMPLES = 2;
    private static final int ELYTRA_RECOVERY_SAMPLES = 8;

    /**
     * Startup timing: warmup counts up to 40, and at that point the stabilizer, drop guard and
     * streaks are cleared once; settle then counts up to 20 more. Decisions gated by
     * StartupStabilityPolicy.isDecisionReady wait on both counters.
     */
    private static final int STARTUP_WARMUP_TICKS = 40;
    private static final int STARTUP_SETTLE_TICKS = 20;

    /**
     * Adaptive render-distance caps: BALANCED allows up to 10 (8 when aggressive), PERFORMANCE up
     * to 8 (6 when aggressive). The ceiling passed to AdaptiveRenderDistance is the smaller of
     * this cap and the snapshot view distance.
     */
    private static final int MAX_VIEW_DISTANCE = 10;
    private static final int PERFORMANCE_VIEW_DISTANCE = 8;

    /**
     * Samples the render-distance cooldown counter starts from after each adaptive change, counted
     * down once per sample before adjust is called.
     */
    private static final int ADAPTIVE_RENDER_DISTANCE_COOLDOWN_SAMPLES = 15;

    /**
     * tier holds the profile the logic has chosen; appliedTier holds the one last written to
     * options by apply, applyPvpKit or restore, and is what getTier reports. Fixed modes in tick
     * compare appliedTier to avoid rewriting options every tick.
     */
    private PerformanceTier tier = PerformanceTier.NORMAL;
    private PerformanceTier appliedTier = PerformanceTier.NORMAL;
    /**
     * Master switch flipped by toggle; while false, tick does nothing and toggleBoost and
     * togglePvpKit return early.
     */
    private boolean enabled = true;
    private boolean forcedPerformance;
    private boolean entityCullingEnabled = true;
    private boolean fpsUnlockEnabled = true;
    private boolean shaderSafeMode;
    private boolean pvpKitMode;
    private int targetFps = DEFAULT_FPS_CEILING;
    private int adaptiveTargetFps = DEFAULT_TARGET_FPS;
    /**
     * Tick counters and streak lengths for the sampled adaptive loop. badSamples and goodSamples
     * are cleared when the adaptive target changes and by several toggles, so a streak spans one
     * unbroken configuration.
     */
    private int sampleTicks;
    private int badSamples;
    private int goodSamples;
    /**
     * Samples left before AdaptiveTarget.adjust is told it may move the target again; set to 4
     * after each change.
     */
    private int adaptiveCooldownSamples;
    private int adaptiveRenderDistanceCooldownSamples;
    private int shaderProbeTicks;
    private int dropGuardProbeTicks;
    private int startupWarmupTicks;
    private int startupSettleTicks;
    /**
     * Makes the warmup-end reset of stabilizer, drop guard and streaks run only once per world
     * entry or snapshot reset.
     */
    private boolean startupStabilizerReset;
    private boolean adaptiveRenderDistanceEnabled = false;
    private boolean autoShaderPerformanceEnabled = true;
    private boolean autoShaderApplied;
    /**
     * Rolling FPS analysis; its stableFps and lowFpsPercentile feed the tier, guard, target and
     * render-distance decisions.
     */
    private final FrameTimeStabilizer frameTimeStabilizer = new FrameTimeStabilizer();
    private final FrameDropGuard frameDropGuard = new FrameDropGuard();
    /**
     * Fed every tick's raw FPS; tick detects completion by the change from active to inactive
     * across one recordFps call.
     */
    private final PerformanceBenchmark benchmark = new PerformanceBenchmark(100, 400);
    private final ModLoadMonitor modLoadMonitor = new ModLoadMonitor();
    /**
     * Flags for each guard layer currently in force. reapplyGuardLayers reads them to stack cuts
     * on top of the tier, so a flag is cleared before the reapply when its guard ends.
     */
    private boolean dropGuardApplied;
    private boolean benchmarkAutoStarted;
    private boolean baselineApplied;
    private boolean elytraGuardApplied;
    /**
     * User preference for elytra boost, separate from elytraBoostApplied, which tracks whether the
     * boost's render-distance cut is in effect.
     */
    private boolean elytraBoostEnabled = true;
    private boolean elytraBoostApplied;
    private int elytraProbeTicks;
    private int elytraBadSamples;
    private int elytraGoodSamples;
    private boolean entityLoadGuardApplied;
    private int entityLoadProbeTicks;
    private int entityLoadBadSamples;
    private int entityLoadGoodSamples;
    /**
     * Entity count from the last entity-load probe, reused for the streak checks and log lines.
     */
    private int lastEntityCount;
    /**
     * Squared cull distances exposed through the getters; positive infinity means no limit, and
     * refreshCullingDistanceCache sets finite values only for non-NORMAL applied tiers.
     */
    private double entityCullDistanceSquared = Double.POSITIVE_INFINITY;
    private double blockEntityCullDistanceSquared = Double.POSITIVE_INFINITY;

    /**
     * Snapshot of the player's settings before any change. originalViewDistance doubles as the
     * presence flag for hasSnapshot, and all fields are filled together in snapshot and cleared
     * together in snapshotReset. Boxed types let null mean no snapshot; apply and applyPvpKit
     * unbox them, so a snapshot must exist before they run.
     */
    private Integer originalViewDistance;
    private Integer originalSimulationDistance;
    private Double originalEntityDistance;
    private Integer originalWeatherRadius;
    private Integer originalCloudRange;
    private Integer originalBiomeBlendRadius;
    /**
     * Held as Object and handed back through ClientCompat.setParticles, so this class never
     * depends on the particle option's type.
     */
    private Object originalParticles;
    private CloudStatus originalCloudStatus;
    private Boolean originalEntityShadows;
    private Boolean originalAmbientOcclusion;
    private Integer originalFramerateLimit;
    private Boolean originalVsync;
    private Boolean originalSmartCull;

    /**
     * Called once per client tick. Order matters: the snapshot is taken before anything writes
     * options; elytra boost and FPS unlock act even during warmup; the drop guard waits for
     * warmup; elytra, entity-load and tier decisions wait for warmup plus settle. Fixed modes
     * return before the adaptive sampling block, so streaks only advance while the adaptive rules
     * are in charge.
     */
    public void tick(Minecraft client) {
        if (!this.enabled) {
            return;
        }

        // No world loaded: per-world guard and startup state is cleared so the next world starts a
        // fresh warmup, while the snapshot and tier are kept as the restore point.
        if (client.level == null) {
            this.benchmarkAutoStarted = false;
            this.baselineApplied = false;
            this.lastEntityCount = 0;
            this.entityLoadProbeTicks = 0;
            this.elytraGuardApplied = false;
            this.elytraProbeTicks = 0;
            this.elytraBadSamples = 0;
            this.elytraGoodSamples = 0;
            this.entityLoadGuardApplied = false;
            this.startupWarmupTicks = 0;
            this.startupSettleTicks = 0;
            this.dropGuardProbeTicks = 0;
            this.frameDropGuard.reset();
            this.startupStabilizerReset = false;
            return;
        }

        // First tick in a world with no snapshot records the player's current settings as the
        // restore point.
        if (!hasSnapshot()) {
            snapshot(client);
        }

        // Warmup counts to 40; on reaching exactly 40 it clears the stabilizer, drop guard and
        // streaks once so loading frames do not skew later decisions. After that, settle ticks
        // count up and stop at 20.
        if (this.startupWarmupTicks < STARTUP_WARMUP_TICKS) {
            this.startupWarmupTicks++;

            if (this.startupWarmupTicks == STARTUP_WARMUP_TICKS && !this.startupStabilizerReset) {
                this.startupStabilizerReset = true;
                this.startupSettleTicks = 0;

                this.frameTimeStabilizer.reset();
                this.frameDropGuard.reset();

                this.badSamples = 0;
                this.goodSamples = 0;
                this.sampleTicks = 0;
            }
        } else {
            this.startupSettleTicks = Math.min(STARTUP_SETTLE_TICKS, this.startupSettleTicks + 1);
        }

        // Raw FPS is observed every tick before any gate, so the stabilizer and benchmark already
        // hold data when decisions begin.
        int rawFps = client.getFps();
        this.frameTimeStabilizer.observeFps(rawFps);

        boolean benchmarkWasActive = this.benchmark.isActive();
        this.benchmark.recordFps(rawFps);

        // Completion shows as active before recording and inactive after it, so the result is
        // reported exactly once.
        if (benchmarkWasActive && !this.benchmark.isActive()) {
            PerformanceBenchmark.Result result = this.benchmark.result();
            ClientCompat.setOverlayMessage(client,
                Component.literal("Benchmark done: AVG " + result.averageFps()
                    + " | 1% " + result.onePercentLowFps()
                    + " | MAX " + result.maximumFps()), false);

            AlreRa.LOGGER.info(
                "PERFORMANCE BENCHMARK RESULT | MIN={} | AVG={} | 1%LOW={} | MAX={} | SAMPLES={}",
                result.minimumFps(), result.averageFps(), result.onePercentLowFps(),
                result.maximumFps(), result.samples());
        }

        // Shader probing runs on its own 20-tick counter and may force PERFORMANCE before the
        // startup gate opens.
        updateAutoShaderMode(client);

        GameStatePolicy.State gameState = currentGameState(client);

        // Guards run in order: drop guard, elytra boost, then elytra and entity-load guards. The
        // later guards go through reapplyGuardLayers, which does nothing while the drop guard is
        // applied.
        updateDropGuard(client, rawFps, gameState);
        updateElytraBoost(client);
        updateElytraAndEntityGuards(client);
        this.modLoadMonitor.tick();
        // Checked every tick; applyFpsUnlock writes only when FpsUnlockGuard reports that vsync or
        // the limit needs changing.
        if (this.fpsUnlockEnabled) applyFpsUnlock(client);

        if (!StartupStabilityPolicy.isDecisionReady(this.startupWarmupTicks, this.startupSettleTicks, STARTUP_WARMUP_TICKS, STARTUP_SETTLE_TICKS)) {
            return;
        }

        // One-time proactive baseline per world entry or snapshot reset, skipped when a manual
        // mode, automatic shader mode or the drop guard already controls the tier.
        if (!this.baselineApplied && !this.forcedPerformance && !this.pvpKitMode && !this.shaderSafeMode && !this.autoShaderApplied && !this.dropGuardApplied) {
            this.tier = PerformanceRules.recommendedBaseline();
            apply(client, this.tier);
            this.baselineApplied = true;
            AlreRaClient.recordProfileChange();
            AlreRa.LOGGER.info("Proactive adaptive baseline applied: BALANCED (TargetFPS={})", this.adaptiveTargetFps);
        }

        // Starts once per world entry; toggleBenchmark also sets benchmarkAutoStarted, so a manual
        // run suppresses the automatic one.
        if (!this.benchmarkAutoStarted && !this.benchmark.isActive() && StartupStabilityPolicy.isDecisionReady(this.startupWarmupTicks, this.startupSettleTicks, STARTUP_WARMUP_TICKS, STARTUP_SETTLE_TICKS)) {
            this.benchmark.start();
            this.benchmarkAutoStarted = true;

            ClientCompat.setOverlayMessage(client,
                Component.literal("AlreRa: BENCHMARK WARMUP + 20s MEASUREMENT"),
                false);

            AlreRa.LOGGER.info("Automatic performance benchmark started.");
        }

        // PvP kit wins unless boost or shader safe mode is on. It reapplies only when appliedTier
        // has drifted from PERFORMANCE, and returns before sampling either way.
        if (this.pvpKitMode && !this.forcedPerformance && !this.shaderSafeMode) {
            if (this.appliedTier != PerformanceTier.PERFORMANCE) {
                this.tier = PerformanceTier.PERFORMANCE;
                applyPvpKit(client);
                AlreRaClient.recordProfileChange();
                AlreRa.LOGGER.info("PvP Kit applied.");
            }
            return;
        }

        // Shader modes hold PERFORMANCE whether or not boost is forced; the two branches differ
        // only in the log message.
        if (this.shaderSafeMode || this.autoShaderApplied) {
            if (this.forcedPerformance) {
                if (this.appliedTier != PerformanceTier.PERFORMANCE) {
                    this.tier = PerformanceTier.PERFORMANCE;
                    apply(client, this.tier);
                    AlreRaClient.recordProfileChange();
                    AlreRa.LOGGER.info("Performance Boost applied.");
                }
                return;
            }

            if (this.appliedTier != PerformanceTier.PERFORMANCE) {
                this.tier = PerformanceTier.PERFORMANCE;
                apply(client, this.tier);
                AlreRaClient.recordProfileChange();
                AlreRa.LOGGER.info("Shader performance mode applied.");
            }
            return;
        }

        if (this.forcedPerformance) {
            if (this.appliedTier != PerformanceTier.PERFORMANCE) {
                this.tier = PerformanceTier.PERFORMANCE;
                apply(client, this.tier);
                AlreRaClient.recordProfileChange();
                AlreRa.LOGGER.info("Performance Boost applied.");
            }
            return;
        }

        // Adaptive sampling happens once every 20 ticks; stable FPS is floored at 1 so ratio
        // checks never see zero.
        this.sampleTicks++;
        if (this.sampleTicks < SAMPLE_INTERVAL_TICKS) {
            return;
        }
        this.sampleTicks = 0;
        int stableFps = Math.max(1, this.frameTimeStabilizer.stableFps());

        // Streaks are updated before the target, so AdaptiveTarget.adjust sees the counts that
        // include this sample.
        updateStreaks(stableFps, rawFps);
        updateAdaptiveTarget(stableFps, rawFps);

        // While the drop guard is applied the tier is pinned to PERFORMANCE before the
        // frame-budget and mod-load adjustments. Otherwise PerformanceRules.decide picks from the
        // current tier, the target and the streaks.
        PerformanceTier next = this.dropGuardApplied ? PerformanceTier.PERFORMANCE
            : PerformanceRules.decide(this.tier, stableFps, this.adaptiveTargetFps, this.badSamples, this.goodSamples);
        next = PerformanceRules.applyFrameBudget(next, stableFps, this.adaptiveTargetFps, this.frameTimeStabilizer.lowFpsPercentile());
        next = PerformanceRules.applyModLoadGuard(next, this.modLoadMonitor.level(), this.modLoadMonitor.shouldActivate(stableFps, this.adaptiveTargetFps, this.frameTimeStabilizer.lowFpsPercentile()));

        // Options are rewritten only when the resulting tier differs from the current one.
        if (next != this.tier) {
            this.tier = next;
            apply(client, this.tier);
            AlreRaClient.recordProfileChange();
            AlreRa.LOGGER.info("Adaptive profile changed: {} (StableFPS={}, RawFPS={})", this.tier, stableFps, rawFps);
        }

        // Runs on every sample, even without a tier change; it returns early unless the feature is
        // on and the tier is not NORMAL.
        updateAdaptiveRenderDistance(client, stableFps);
    }

    /**
     * Without a player the state defaults to SURVIVAL.
     */
    private GameStatePolicy.State currentGameState(Minecraft client) {
        if (client.player == null) {
            return GameStatePolicy.State.SURVIVAL;
        }

        return GameStatePolicy.detect(
            client.player.isSpectator(),
            client.player.isCreative(),
            client.player.isFallFlying()
        );
    }

    /**
     * Two paths. An immediate check on every tick can only activate the guard. A probe at a
     * state-dependent interval, using low-percentile FPS, can both activate and recover. In states
     * that do not use the realtime guard, an applied guard is dropped and the current tier is
     * reapplied with apply alone, not with guard layers.
     */
    private void updateDropGuard(Minecraft client, int rawFps, GameStatePolicy.State gameState) {
        if (!StartupStabilityPolicy.isReady(this.startupWarmupTicks, STARTUP_WARMUP_TICKS)) {
            return;
        }

        if (!GameStatePolicy.usesRealtimeDropGuard(gameState)) {
            if (this.dropGuardApplied) {
                this.dropGuardApplied = false;
                AlreRa.LOGGER.info("Frame Drop Guard suspended for {} state.", gameState);

                if (hasSnapshot()) {
                    apply(client, this.tier);
                }
            }
            return;
        }

        int stableFps = Math.max(1, this.frameTimeStabilizer.stableFps());

        boolean immediateActive = this.frameDropGuard.observeImmediate(rawFps, stableFps, this.adaptiveTargetFps);
        if (immediateActive && !this.dropGuardApplied) {
            activateDropGuard(client, rawFps, Math.max(1, this.frameTimeStabilizer.lowFpsPercentile()));
        }

        // The probe counter advances only in realtime-guard states, with the interval taken from
        // GameStatePolicy for the current state.
        int probeInterval = GameStatePolicy.dropGuardProbeIntervalTicks(gameState);
        this.dropGuardProbeTicks++;
        if (this.dropGuardProbeTicks < probeInterval) {
            return;
        }
        this.dropGuardProbeTicks = 0;

        int lowFps = this.frameTimeStabilizer.lowFpsPercentile();
        boolean active = this.frameDropGuard.observe(lowFps, this.adaptiveTargetFps);

        if (active && !this.dropGuardApplied) {
            activateDropGuard(client, rawFps, lowFps);
        } else if (!active && this.dropGuardApplied) {
            this.dropGuardApplied = false;
            if (hasSnapshot()) {
                reapplyGuardLayers(client);
            }
            AlreRa.LOGGER.info("Frame Drop Guard recovered.");
        }
    }

    /**
     * Sets the flag first and switches to PERFORMANCE only if needed. It then caps entity distance
     * at 0.5 and turns shadows and ambient occlusion off. These extra cuts are not part of apply,
     * so they last until a later apply or restore rewrites those options.
     */
    private void activateDropGuard(Minecraft client, int rawFps, int lowFps) {
        this.dropGuardApplied = true;
        if (this.tier != PerformanceTier.PERFORMANCE) {
            this.tier = PerformanceTier.PERFORMANCE;
            apply(client, this.tier);
            AlreRaClient.recordProfileChange();
        }
        client.options.entityDistanceScaling().set(Math.min(client.options.entityDistanceScaling().get(), 0.5D));
        client.options.entityShadows().set(false);
        client.options.ambientOcclusion().set(false);
        AlreRa.LOGGER.info("Frame Drop Guard activated: lowFPS={}, rawFPS={}", lowFps, rawFps);
    }

    /**
     * Example with target 160: stable 140 is below 144 and extends the bad streak, and raw 165 is
     * above 161.6 and extends the good streak. Both can grow in the same sample because they
     * compare different FPS values, and any miss resets that streak to zero.
     */
    private void updateStreaks(int stableFps, int rawFps) {
        if (stableFps < this.adaptiveTargetFps * 0.90D) {
            this.badSamples++;
        } else {
            this.badSamples = 0;
        }

        if (rawFps > this.adaptiveTargetFps * 1.01D) {
            this.goodSamples++;
        } else {
            this.goodSamples = 0;
        }
    }

    /**
     * Skipped while the drop guard object reports active, which freezes both the target and its
     * cooldown. After any change the streaks are cleared and a 4-sample cooldown starts; it is
     * decremented before each adjust call.
     */
    private void updateAdaptiveTarget(int stableFps, int rawFps) {
        if (this.frameDropGuard.isActive()) {
            return;
        }
        if (this.adaptiveCooldownSamples > 0) {
            this.adaptiveCooldownSamples--;
        }

        int next = AdaptiveTarget.adjust(this.adaptiveTargetFps, this.targetFps, stableFps, rawFps, this.goodSamples, this.badSamples, this.adaptiveCooldownSamples);
        if (next != this.adaptiveTargetFps) {
            this.adaptiveTargetFps = next;
            this.badSamples = 0;
            this.goodSamples = 0;
            this.adaptiveCooldownSamples = 4;
            AlreRa.LOGGER.info("Adaptive FPS target changed: {} / cap={} (StableFPS={}, RawFPS={})",
                this.adaptiveTargetFps, this.targetFps, stableFps, rawFps);
        }
    }

    /**
     * Polls shader state every 20 calls. Entering protection takes a snapshot if needed and forces
     * PERFORMANCE. Leaving it restores NORMAL when no manual mode remains; otherwise it reapplies
     * PvP kit or PERFORMANCE, depending on which modes are on. The flag clears even when disabled
     * or outside a world, with only the options write skipped.
     */
    private void updateAutoShaderMode(Minecraft client) {
        this.shaderProbeTicks++;
        if (this.shaderProbeTicks < SAMPLE_INTERVAL_TICKS) {
            return;
        }
        this.shaderProbeTicks = 0;

        boolean shaderActive = ShaderCompat.isShaderPackInUse();
        boolean shouldProtect = ShaderPerformancePolicy.shouldUseSafeMode(
            this.autoShaderPerformanceEnabled, shaderActive, this.pvpKitMode, this.forcedPerformance);

        if (shouldProtect && !this.autoShaderApplied) {
            this.autoShaderApplied = true;

            if (!hasSnapshot()) {
                snapshot(client);
            }

            this.tier = PerformanceTier.PERFORMANCE;
            apply(client, this.tier);
            AlreRaClient.recordProfileChange();
            AlreRa.LOGGER.info("Automatic shader performance mode enabled.");
            return;
        }

        if (!shouldProtect && this.autoShaderApplied) {
            this.autoShaderApplied = false;

            if (this.enabled && client.level != null) {
                if (!this.shaderSafeMode && !this.forcedPerformance && !this.pvpKitMode) {
                    this.tier = PerformanceTier.NORMAL;
                    restore(client);
                } else {
                    this.tier = PerformanceTier.PERFORMANCE;
                    if (this.pvpKitMode && !this.forcedPerformance && !this.shaderSafeMode) {
                        applyPvpKit(client);
                    } else {
                        apply(client, this.tier);
                    }
                }
            }

            AlreRa.LOGGER.info("Automatic shader performance mode disabled.");
        }
    }

    /**
     * Cuts render distance, using ElytraBoostPolicy's reduction from the snapshot view, while
     * flight meets the policy's activation test. The cut is removed when shouldRecover agrees.
     * Horizontal speed ignores vertical motion: movement (0.6, -1.0, 0.8) gives sqrt(0.36 + 0.64)
     * = 1.0. The target passed in is floored at 30 and stable FPS at 1.
     */
    private void updateElytraBoost(Minecraft client) {
        // Disabling the feature while the cut is active removes it through reapplyGuardLayers.
        if (!this.elytraBoostEnabled) {
            if (this.elytraBoostApplied) {
                this.elytraBoostApplied = false;
                if (hasSnapshot()) {
                    reapplyGuardLayers(client);
                }
            }
            return;
        }

        boolean fallFlying = client.player != null && client.player.isFallFlying();
        double horizontalSpeed = 0.0D;

        if (fallFlying && client.player != null) {
            Vec3 movement = client.player.getDeltaMovement();
            horizontalSpeed = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        }

        boolean activate = ElytraBoostPolicy.shouldActivate(
            fallFlying,
            horizontalSpeed,
            client.getFps(),
            Math.max(1, this.frameTimeStabilizer.stableFps()),
            Math.max(30, this.adaptiveTargetFps)
        );

        if (activate && !this.elytraBoostApplied) {
            // The cut is computed from originalViewDistance, so a snapshot must exist before it is
            // read.
            if (!hasSnapshot()) {
                snapshot(client);
            }

            this.elytraBoostApplied = true;
            setInt(client.options.renderDistance(), ElytraBoostPolicy.safeRenderDistance(this.originalViewDistance, ElytraBoostPolicy.RENDER_DISTANCE_REDUCTION));
            AlreRaClient.recordProfileChange();

            AlreRa.LOGGER.info(
                "Elytra Boost Mode activated: horizontalSpeed={}, renderDistance={}",
                horizontalSpeed,
                client.options.renderDistance().get()
            );
        } else if (this.elytraBoostApplied && ElytraBoostPolicy.shouldRecover(fallFlying, horizontalSpeed)) {
            this.elytraBoostApplied = false;

            if (hasSnapshot()) {
                reapplyGuardLayers(client);
            }

            AlreRaClient.recordProfileChange();

            AlreRa.LOGGER.info(
                "Elytra Boost Mode recovered: horizontalSpeed={}",
                horizontalSpeed
            );
        }
    }

    /**
     * Two independent guards. The elytra guard samples every fifth tick during flight once startup
     * is done, and is released as soon as flight ends. The entity-load guard samples every 20
     * ticks after startup using the level's entity count. Both change options only through
     * reapplyGuardLayers.
     */
    private void updateElytraAndEntityGuards(Minecraft client) {
        boolean fallFlying = client.player != null && client.player.isFallFlying();

        // Ending flight clears the elytra counters whatever the startup state, so each new flight
        // starts its streaks from zero.
        if (!fallFlying) {
            this.elytraProbeTicks = 0;
            this.elytraBadSamples = 0;
            this.elytraGoodSamples = 0;

            if (this.elytraGuardApplied) {
                this.elytraGuardApplied = false;
                reapplyGuardLayers(client);
                AlreRaClient.recordProfileChange();
                AlreRa.LOGGER.info("Elytra Flight Guard recovered after flight ended.");
            }
        } else if (StartupStabilityPolicy.isDecisionReady(this.startupWarmupTicks, this.startupSettleTicks, STARTUP_WARMUP_TICKS, STARTUP_SETTLE_TICKS)) {
            this.elytraProbeTicks++;
            if (this.elytraProbeTicks >= ELYTRA_PROBE_INTERVAL_TICKS) {
                this.elytraProbeTicks = 0;

                int rawFps = Math.max(1, client.getFps());
                int stableFps = Math.max(1, this.frameTimeStabilizer.stableFps());
                int targetFps = Math.max(30, this.adaptiveTargetFps);

                boolean hardPressure = rawFps < targetFps * ELYTRA_HARD_RAW_RATIO;
                boolean sustainedPressure =
                    stableFps < targetFps * ELYTRA_PRESSURE_STABLE_RATIO
                        && rawFps < targetFps * ELYTRA_PRESSURE_RAW_RATIO;

                boolean pressure = hardPressure || sustainedPressure;

                // A sample that is neither pressure nor full recovery only breaks the good streak;
                // the bad streak survives it.
                if (pressure) {
                    this.elytraBadSamples++;
                    this.elytraGoodSamples = 0;
                } else if (
                    stableFps >= targetFps * ELYTRA_RECOVERY_RATIO
                        && rawFps >= targetFps * ELYTRA_RECOVERY_RATIO
                ) {
                    this.elytraGoodSamples++;
                    this.elytraBadSamples = 0;
                } else {
                    this.elytraGoodSamples = 0;
                }

                if (!this.elytraGuardApplied && this.elytraBadSamples >= ELYTRA_ENTER_SAMPLES) {
                    this.elytraGuardApplied = true;
                    reapplyGuardLayers(client);
                    AlreRaClient.recordProfileChange();

                    AlreRa.LOGGER.info(
                        "Elytra Flight Guard activated: rawFPS={}, stableFPS={}, targetFPS={}, renderDistance={}",
                        rawFps,
                        stableFps,
                        targetFps,
                        client.options.renderDistance().get()
                    );
                } else if (this.elytraGuardApplied && this.elytraGoodSamples >= ELYTRA_RECOVERY_SAMPLES) {
                    this.elytraGuardApplied = false;
                    this.elytraBadSamples = 0;
                    this.elytraGoodSamples = 0;

                    reapplyGuardLayers(client);
                    AlreRaClient.recordProfileChange();

                    AlreRa.LOGGER.info(
                        "Elytra Flight Guard recovered: rawFPS={}, stableFPS={}, targetFPS={}",
                        rawFps,
                        stableFps,
                        targetFps
                    );
                }
            }
        }

        if (!StartupStabilityPolicy.isDecisionReady(this.startupWarmupTicks, this.startupSettleTicks, STARTUP_WARMUP_TICKS, STARTUP_SETTLE_TICKS)) {
            return;
        }

        this.entityLoadProbeTicks++;
        if (this.entityLoadProbeTicks < SAMPLE_INTERVAL_TICKS) {
            return;
        }
        this.entityLoadProbeTicks = 0;

        // Hysteresis with target 160: a bad sample needs at least 120 entities and stable FPS
        // below 147.2, a good one at most 80 entities and stable FPS of at least 155.2. Counts
        // from 81 to 119 never extend either streak and only reset the good one.
        this.lastEntityCount = client.level.getEntityCount();

        if (this.lastEntityCount >= 120 && this.stableFps(client) < this.adaptiveTargetFps * 0.92D) {
            this.entityLoadBadSamples++;
            this.entityLoadGoodSamples = 0;
        } else if (this.lastEntityCount <= 80 && this.stableFps(client) >= this.adaptiveTargetFps * 0.97D) {
            this.entityLoadGoodSamples++;
            this.entityLoadBadSamples = 0;
        } else {
            this.entityLoadGoodSamples = 0;
        }

        // EntityLoadPolicy makes the final call from count, FPS and streak; this method maintains
        // the streaks and applies the outcome.
        if (!this.entityLoadGuardApplied
            && EntityLoadPolicy.shouldActivate(
                this.lastEntityCount,
                this.stableFps(client),
                this.adaptiveTargetFps,
                this.entityLoadBadSamples
            )) {
            this.entityLoadGuardApplied = true;
            reapplyGuardLayers(client);
            AlreRaClient.recordProfileChange();

            AlreRa.LOGGER.info(
                "Entity Load Guard activated: entities={}, stableFPS={}, targetFPS={}",
                this.lastEntityCount,
                this.stableFps(client),
                this.adaptiveTargetFps
            );
        } else if (
            this.entityLoadGuardApplied
                && EntityLoadPolicy.shouldRecover(
                this.lastEntityCount,
                this.stableFps(client),
                this.adaptiveTargetFps,
                this.entityLoadGoodSamples
            )
        ) {
            this.entityLoadGuardApplied = false;
            this.entityLoadBadSamples = 0;
            this.entityLoadGoodSamples = 0;

            reapplyGuardLayers(client);
            AlreRaClient.recordProfileChange();

            AlreRa.LOGGER.info(
                "Entity Load Guard recovered: entities={}, stableFPS={}",
                this.lastEntityCount,
                this.stableFps(client)
            );
        }
    }

    /**
     * Stable FPS floored at 1, the same floor tick uses.
     */
    private int stableFps(Minecraft client) {
        return Math.max(1, this.frameTimeStabilizer.stableFps());
    }

    /**
     * Rebuilds options in layers: apply writes the tier from the snapshot, then each active guard
     * tightens on top. The elytra guard caps render distance at max(4, snapshot - 1), so snapshot
     * 12 gives at most 11 and snapshot 3 gives at most 4. Elytra boost then sets render distance
     * outright, overriding that cap. Nothing runs without a snapshot or while the drop guard is
     * applied, so the drop guard's own settings stay in place.
     */
    private void reapplyGuardLayers(Minecraft client) {
        if (!hasSnapshot() || this.dropGuardApplied) {
            return;
        }

        apply(client, this.tier);

        if (this.elytraGuardApplied) {
            int safeRenderDistance = Math.max(4, this.originalViewDistance - 1);
            setInt(client.options.renderDistance(),
                Math.min(client.options.renderDistance().get(), safeRenderDistance));

            client.options.entityDistanceScaling().set(Math.min(client.options.entityDistanceScaling().get(), 0.5D));
            client.options.entityShadows().set(false);
            client.options.cloudStatus().set(CloudStatus.OFF);
            ClientCompat.setParticlesDecreased(client);
        }

        if (this.elytraBoostApplied) {
            setInt(client.options.renderDistance(),
                ElytraBoostPolicy.safeRenderDistance(this.originalViewDistance, ElytraBoostPolicy.RENDER_DISTANCE_REDUCTION));
        }

        if (this.entityLoadGuardApplied) {
            client.options.entityDistanceScaling().set(Math.min(client.options.entityDistanceScaling().get(), 0.5D));
            client.options.entityShadows().set(false);
            ClientCompat.setParticlesDecreased(client);
        }
    }

    /**
     * Runs only when enabled, off NORMAL and with a snapshot, and never during flight or while the
     * drop or elytra guard holds. Example ceilings: snapshot 12 in non-aggressive PERFORMANCE
     * gives 8, and snapshot 6 in BALANCED gives 6. It reuses the tier streak counters, and each
     * change starts a 15-sample cooldown.
     */
    private void updateAdaptiveRenderDistance(Minecraft client, int fps) {
        if (!this.adaptiveRenderDistanceEnabled || this.tier == PerformanceTier.NORMAL || !hasSnapshot()) {
            return;
        }

        if (this.dropGuardApplied || this.elytraGuardApplied || (client.player != null && client.player.isFallFlying())) {
            return;
        }

        if (this.adaptiveRenderDistanceCooldownSamples > 0) {
            this.adaptiveRenderDistanceCooldownSamples--;
        }

        boolean aggressive = isAggressiveMode();

        int tierMax =
            this.tier == PerformanceTier.PERFORMANCE
                ? (aggressive ? 6 : PERFORMANCE_VIEW_DISTANCE)
                : (aggressive ? 8 : MAX_VIEW_DISTANCE);

        int userMax = Math.min(this.originalViewDistance, tierMax);

        int current = client.options.renderDistance().get();

        int next = AdaptiveRenderDistance.adjust(
            current,
            userMax,
            fps,
            this.adaptiveTargetFps,
            this.goodSamples,
            this.badSamples,
            this.adaptiveRenderDistanceCooldownSamples
        );

        if (next != current) {
            setInt(client.options.renderDistance(), next);
            this.adaptiveRenderDistanceCooldownSamples = ADAPTIVE_RENDER_DISTANCE_COOLDOWN_SAMPLES;

            AlreRa.LOGGER.info("Adaptive render distance changed: {} (FPS={})", next, fps);
        }
    }

    /**
     * Records each option this class writes, plus smartCull, so restoreAllModifiedSettings can put
     * every one back.
     */
    private void snapshot(Minecraft client) {
        this.originalViewDistance = client.options.renderDistance().get();
        this.originalSimulationDistance = client.options.simulationDistance().get();
        this.originalEntityDistance = client.options.entityDistanceScaling().get();
        this.originalWeatherRadius = ClientCompat.getWeatherRadius(client);
        this.originalCloudRange = ClientCompat.getCloudRange(client);
        this.originalBiomeBlendRadius = client.options.biomeBlendRadius().get();
        this.originalParticles = client.options.particles().get();
        this.originalCloudStatus = client.options.cloudStatus().get();
        this.originalEntityShadows = client.options.entityShadows().get();
        this.originalAmbientOcclusion = client.options.ambientOcclusion().get();
        this.originalFramerateLimit = client.options.framerateLimit().get();
        this.originalVsync = client.options.enableVsync().get();
        this.originalSmartCull = client.smartCull;
    }

    /**
     * Only the view distance is tested, which works because snapshot and snapshotReset set every
     * field together.
     */
    private boolean hasSnapshot() {
        return this.originalViewDistance != null;
    }

    /**
     * NORMAL goes to restore. Other tiers unbox the snapshot, so one must exist. Aggressive means
     * any of boost, shader safe, PvP kit or automatic shader mode. PvP kit without boost or shader
     * safe mode hands off to applyPvpKit. Otherwise simulation distance and particles return to
     * the snapshot, and the rest comes from PerformanceStatePolicy and
     * PerformanceOptimizationPolicy. BALANCED keeps fast clouds unless the snapshot cloud range is
     * 0; PERFORMANCE turns clouds, biome blend and ambient occlusion off.
     */
    private void apply(Minecraft client, PerformanceTier value) {
        if (value == PerformanceTier.NORMAL) {
            restore(client);
            return;
        }

        int baseView = this.originalViewDistance;
        int baseSim = this.originalSimulationDistance;
        double baseEntity = this.originalEntityDistance;
        int baseWeather = this.originalWeatherRadius;
        int baseCloudRange = this.originalCloudRange;
        int baseBiomeBlendRadius = this.originalBiomeBlendRadius;
        boolean baseAmbientOcclusion = this.originalAmbientOcclusion;
        boolean aggressive = this.forcedPerformance || this.shaderSafeMode || this.pvpKitMode || this.autoShaderApplied;
        GameStatePolicy.State gameState = currentGameState(client);
        PerformanceOptimizationPolicy policy =
            PerformanceOptimizationPolicy.forTier(
                value,
                baseView,
                baseSim,
                baseEntity,
                baseWeather,
                baseBiomeBlendRadius,
                baseAmbientOcclusion,
                aggressive);

        if (this.fpsUnlockEnabled) applyFpsUnlock(client);
        // smartCull is forced on for every non-NORMAL tier; only restoreAllModifiedSettings puts
        // the snapshot value back.
        client.smartCull = true;

        if (this.pvpKitMode && !this.forcedPerformance && !this.shaderSafeMode) {
            applyPvpKit(client);
            this.appliedTier = value;
            return;
        }

        // Simulation distance and particles return to snapshot values here, which undoes PvP kit
        // or guard cuts left from an earlier apply.
        setInt(client.options.simulationDistance(), this.originalSimulationDistance);
        ClientCompat.setParticles(client, this.originalParticles);

        if (value == PerformanceTier.BALANCED) {
            setInt(client.options.renderDistance(),
                PerformanceStatePolicy.renderDistanceForProfile(gameState, value, baseView, aggressive));

            client.options.entityDistanceScaling().set(
                PerformanceStatePolicy.entityDistanceScale(gameState, value, baseEntity, aggressive));

            ClientCompat.setWeatherRadius(client, policy.weatherRadius());
            setInt(client.options.biomeBlendRadius(), policy.biomeBlendRadius());
            client.options.ambientOcclusion().set(policy.ambientOcclusion());

            // Example: snapshot cloud range 96 gives FAST clouds at range 64, range 32 stays 32,
            // and range 0 turns clouds off.
            client.options.cloudStatus().set(baseCloudRange == 0 ? CloudStatus.OFF : CloudStatus.FAST);
            ClientCompat.setCloudRange(client, Math.min(baseCloudRange, 64));
            client.options.entityShadows().set(false);
        } else {
            setInt(client.options.renderDistance(),
                PerformanceStatePolicy.renderDistanceForProfile(gameState, value, baseView, aggressive));

            client.options.entityDistanceScaling().set(
                PerformanceStatePolicy.entityDistanceScale(gameState, value, baseEntity, aggressive));

            // Aggressive PERFORMANCE caps the weather radius at 16 from the snapshot value,
            // instead of using the policy's radius.
            ClientCompat.setWeatherRadius(client,
                aggressive ? Math.min(baseWeather, 16) : policy.weatherRadius());
            setInt(client.options.biomeBlendRadius(), 0);
            client.options.ambientOcclusion().set(false);

            client.options.cloudStatus().set(CloudStatus.OFF);
            ClientCompat.setCloudRange(client, PerformanceOptimizationPolicy.performanceCloudRange(baseCloudRange));
            client.options.entityShadows().set(false);
        }

        // Elytra boost's render distance overrides the tier's, so any reapply during boosted
        // flight keeps the cut.
        if (this.elytraBoostApplied) {
            setInt(client.options.renderDistance(),
                ElytraBoostPolicy.safeRenderDistance(this.originalViewDistance, ElytraBoostPolicy.RENDER_DISTANCE_REDUCTION));
        }

        // appliedTier is set before the cull cache refresh because the refresh reads it.
        this.appliedTier = value;
        refreshCullingDistanceCache();
    }

    /**
     * NORMAL means no culling limit. Other tiers get squared distances from
     * PerformanceCullingPolicy, chosen by applied tier and aggressive mode.
     */
    private void refreshCullingDistanceCache() {
        if (this.appliedTier == PerformanceTier.NORMAL) {
            this.entityCullDistanceSquared = Double.POSITIVE_INFINITY;
            this.blockEntityCullDistanceSquared = Double.POSITIVE_INFINITY;
            return;
        }

        boolean aggressive = isAggressiveMode();
        this.entityCullDistanceSquared =
            PerformanceCullingPolicy.entityDistanceSquared(this.appliedTier, aggressive);
        this.blockEntityCullDistanceSquared =
            PerformanceCullingPolicy.blockEntityDistanceSquared(this.appliedTier, aggressive);
    }

    /**
     * Each distance-like setting is the smaller of the snapshot value and the kit policy value, so
     * the kit never raises a setting above the player's choice. Particles are decreased, clouds
     * are off and cloud range is at least 2. Both tier and appliedTier become PERFORMANCE, which
     * tick checks to avoid reapplying.
     */
    private void applyPvpKit(Minecraft client) {
        PerformanceOptimizationPolicy policy = PerformanceOptimizationPolicy.pvpKit();
        if (this.fpsUnlockEnabled) applyFpsUnlock(client);
        client.smartCull = true;

        setInt(client.options.renderDistance(), Math.min(this.originalViewDistance, policy.renderDistance()));
        setInt(client.options.simulationDistance(), Math.min(this.originalSimulationDistance, policy.simulationDistance()));
        client.options.entityDistanceScaling().set(Math.min(this.originalEntityDistance, policy.entityDistanceScaling()));

        ClientCompat.setWeatherRadius(client, Math.min(this.originalWeatherRadius, policy.weatherRadius()));
        setInt(client.options.biomeBlendRadius(), Math.min(this.originalBiomeBlendRadius, policy.biomeBlendRadius()));
        client.options.ambientOcclusion().set(policy.ambientOcclusion());
        ClientCompat.setParticlesDecreased(client);

        client.options.cloudStatus().set(CloudStatus.OFF);
        ClientCompat.setCloudRange(client, Math.max(2, PerformanceOptimizationPolicy.performanceCloudRange(this.originalCloudRange)));
        client.options.entityShadows().set(false);

        this.tier = PerformanceTier.PERFORMANCE;
        this.appliedTier = PerformanceTier.PERFORMANCE;
        refreshCullingDistanceCache();
    }

    /**
     * Casts away the option's type parameter so an int can be written to an option typed
     * generically. The caller must pass an option that actually holds Integer values, because the
     * cast is unchecked under erasure.
     */
    @SuppressWarnings("unchecked")
    private static <T> void setInt(OptionInstance<T> option, int value) {
        ((OptionInstance<Integer>) option).set(value);
    }

    /**
     * Disabling cancels the benchmark, clears every mode, restores all snapshotted options and
     * then discards the snapshot. Enabling also discards any snapshot and resets startup state, so
     * the next tick records the settings as they stand then and starts a fresh warmup.
     */
    public void toggle(Minecraft client) {
        this.enabled = !this.enabled;

        if (!this.enabled) {
            this.forcedPerformance = false;
            this.pvpKitMode = false;
            this.shaderSafeMode = false;
            this.autoShaderApplied = false;
            this.benchmark.cancel();
            this.benchmarkAutoStarted = false;
            this.tier = PerformanceTier.NORMAL;

            restoreAllModifiedSettings(client);
            snapshotReset();

            ClientCompat.setOverlayMessage(client,
                Component.literal("AlreRa: AUTO OFF | SETTINGS RESTORED"),
                false);

            AlreRa.LOGGER.info(
                "Adaptive optimization disabled; all AlreRa-modified settings restored."
            );
        } else {
            this.forcedPerformance = false;
            snapshotReset();
            ClientCompat.setOverlayMessage(client,
                Component.literal("AlreRa: AUTO ON"),
                false);
            AlreRa.LOGGER.info("Adaptive optimization enabled.");
        }
    }

    /**
     * Turning boost off falls back to whichever mode is still on: PvP kit, PERFORMANCE under
     * shader safe or automatic shader mode, or a full restore. The snapshot is discarded only when
     * none of those modes remain. Turning it on clears sampling state and, in a world, applies
     * PERFORMANCE at once; outside a world only the flag changes and tick applies it later.
     */
    public void toggleBoost(Minecraft client) {
        if (!this.enabled) {
            return;
        }

        if (this.forcedPerformance) {
            this.forcedPerformance = false;
            this.tier = PerformanceTier.NORMAL;

            if (this.pvpKitMode && client.level != null) {
                if (!hasSnapshot()) {
                    snapshot(client);
                }
                applyPvpKit(client);
            } else if ((this.shaderSafeMode || this.autoShaderApplied) && client.level != null) {
                if (!hasSnapshot()) {
                    snapshot(client);
                }

                this.tier = PerformanceTier.PERFORMANCE;

                if (this.pvpKitMode && !this.forcedPerformance && !this.shaderSafeMode) {
                    applyPvpKit(client);
                } else {
                    apply(client, this.tier);
                }
            } else {
                restore(client);
            }

            if (!this.pvpKitMode && !this.shaderSafeMode && !this.autoShaderApplied) {
                snapshotReset();
            }

            ClientCompat.setOverlayMessage(client, Component.literal("AlreRa: PERFORMANCE BOOST OFF"), false);
            AlreRa.LOGGER.info("Performance Boost disabled.");
        } else {
            this.forcedPerformance = true;
            this.adaptiveCooldownSamples = 0;
            this.goodSamples = 0;
            this.badSamples = 0;
            this.sampleTicks = 0;

            if (client.level != null) {
                if (!hasSnapshot()) {
                    snapshot(client);
                }
                this.tier = PerformanceTier.PERFORMANCE;
                apply(client, this.tier);
                AlreRaClient.recordProfileChange();
            }

            ClientCompat.setOverlayMessage(client, Component.literal("AlreRa: PERFORMANCE BOOST ON"), false);
            AlreRa.LOGGER.info("Performance Boost enabled.");
        }
    }

    public boolean isBoostEnabled() {
        return this.forcedPerformance;
    }

    public boolean isPvpKitEnabled() {
        return this.pvpKitMode;
    }

    /**
     * Flips PvP kit and clears sampling streaks. Turning it on in a world applies the kit at once.
     * Turning it off falls back to PERFORMANCE while boost or shader safe mode is on, and
     * otherwise restores. Outside a world only the flag changes.
     */
    public void togglePvpKit(Minecraft client) {
        if (!this.enabled) {
            return;
        }

        this.pvpKitMode = !this.pvpKitMode;
        this.adaptiveCooldownSamples = 0;
        this.goodSamples = 0;
        this.badSamples = 0;
        this.sampleTicks = 0;

        if (this.pvpKitMode && client.level != null) {
            if (!hasSnapshot()) {
                snapshot(client);
            }

            this.tier = PerformanceTier.PERFORMANCE;
            applyPvpKit(client);
            AlreRaClient.recordProfileChange();
            ClientCompat.setOverlayMessage(client, Component.literal("AlreRa: PVP KIT ON"), false);
            AlreRa.LOGGER.info("PvP Kit enabled.");
        } else if (!this.pvpKitMode && client.level != null) {
            if (this.forcedPerformance || this.shaderSafeMode) {
                this.tier = PerformanceTier.PERFORMANCE;
                apply(client, this.tier);
            } else {
                this.tier = PerformanceTier.NORMAL;
                restore(client);
            }

            ClientCompat.setOverlayMessage(client, Component.literal("AlreRa: PVP KIT OFF"), false);
            AlreRa.LOGGER.info("PvP Kit disabled.");
        }
    }

    /**
     * The same four-mode test selects the aggressive variants in apply,
     * refreshCullingDistanceCache and updateAdaptiveRenderDistance.
     */
    public boolean isAggressiveMode() {
        return this.forcedPerformance
            || this.shaderSafeMode
            || this.pvpKitMode
            || this.autoShaderApplied;
    }

    /**
     * Writes every snapshotted value back and resets the cull cache to no limit, but keeps the
     * snapshot so later applies still have their base. Does nothing without a snapshot. It sets
     * appliedTier to NORMAL and leaves tier for the caller to set.
     */
    public void restoreAllModifiedSettings(Minecraft client) {
        if (!hasSnapshot()) {
            return;
        }

        client.options.renderDistance().set(this.originalViewDistance);
        client.options.simulationDistance().set(this.originalSimulationDistance);
        client.options.entityDistanceScaling().set(this.originalEntityDistance);
        ClientCompat.setWeatherRadius(client, this.originalWeatherRadius);
        ClientCompat.setCloudRange(client, this.originalCloudRange);
        client.options.biomeBlendRadius().set(this.originalBiomeBlendRadius);
        ClientCompat.setParticles(client, this.originalParticles);
        client.options.cloudStatus().set(this.originalCloudStatus);
        client.options.entityShadows().set(this.originalEntityShadows);
        client.options.ambientOcclusion().set(this.originalAmbientOcclusion);
        client.options.framerateLimit().set(this.originalFramerateLimit);
        client.options.enableVsync().set(this.originalVsync);
        client.smartCull = this.originalSmartCull;

        this.appliedTier = PerformanceTier.NORMAL;
        this.entityCullDistanceSquared = Double.POSITIVE_INFINITY;
        this.blockEntityCullDistanceSquared = Double.POSITIVE_INFINITY;
    }

    /**
     * Entry point the tier logic uses for returning to NORMAL; it performs the full restore.
     */
    public void restore(Minecraft client) {
        restoreAllModifiedSettings(client);
    }

    /**
     * Forgets the snapshot and returns all derived state to its start values, including startup
     * counters, so the next tick in a world snapshots again and repeats warmup. Of the mode flags
     * it clears only forcedPerformance and autoShaderApplied; enabled, PvP kit, shader safe mode,
     * the feature toggles and both FPS targets are untouched.
     */
    private void snapshotReset() {
        this.originalViewDistance = null;
        this.originalSimulationDistance = null;
        this.originalEntityDistance = null;
        this.originalWeatherRadius = null;
        this.originalCloudRange = null;
        this.originalBiomeBlendRadius = null;
        this.originalParticles = null;
        this.originalCloudStatus = null;
        this.originalEntityShadows = null;
        this.originalAmbientOcclusion = null;
        this.originalFramerateLimit = null;
        this.originalVsync = null;
        this.originalSmartCull = null;

        this.tier = PerformanceTier.NORMAL;
        this.appliedTier = PerformanceTier.NORMAL;
        this.forcedPerformance = false;
        this.autoShaderApplied = false;
        this.baselineApplied = false;
        this.shaderProbeTicks = 0;
        this.adaptiveCooldownSamples = 0;
        this.goodSamples = 0;
        this.badSamples = 0;
        this.sampleTicks = 0;
        this.adaptiveRenderDistanceCooldownSamples = 0;
        this.frameTimeStabilizer.reset();
        this.frameDropGuard.reset();
        this.startupWarmupTicks = 0;
        this.startupSettleTicks = 0;
        this.startupStabilizerReset = false;
        this.baselineApplied = false;

        this.elytraGuardApplied = false;
        this.elytraBoostApplied = false;
        this.elytraProbeTicks = 0;
        this.elytraBadSamples = 0;
        this.elytraGoodSamples = 0;
        this.entityLoadGuardApplied = false;
        this.entityLoadProbeTicks = 0;
        this.entityLoadBadSamples = 0;
        this.entityLoadGoodSamples = 0;
        this.lastEntityCount = 0;

        this.dropGuardProbeTicks = 0;
        this.dropGuardApplied = false;

        this.entityCullDistanceSquared = Double.POSITIVE_INFINITY;
        this.blockEntityCullDistanceSquared = Double.POSITIVE_INFINITY;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Reports the tier last written to options, not the tier most recently decided.
     */
    public PerformanceTier getTier() {
        return this.appliedTier;
    }

    /**
     * Positive infinity when the applied tier is NORMAL or after a restore.
     */
    public double getEntityCullDistanceSquared() {
        return this.entityCullDistanceSquared;
    }

    public double getBlockEntityCullDistanceSquared() {
        return this.blockEntityCullDistanceSquared;
    }

    public int getTargetFps() { return this.targetFps; }

    public int getAdaptiveTargetFps() { return this.adaptiveTargetFps; }

    /**
     * These return the stabilizer's values directly, without the floor of 1 used internally.
     */
    public int getStableFps() { return this.frameTimeStabilizer.stableFps(); }

    public int getLowFps() { return this.frameTimeStabilizer.lowFpsPercentile(); }

    public boolean isDropGuardActive() { return this.frameDropGuard.isActive(); }

    public boolean isAdaptiveRenderDistanceEnabled() { return this.adaptiveRenderDistanceEnabled; }

    public boolean isAutoShaderPerformanceEnabled() { return this.autoShaderPerformanceEnabled; }

    public boolean isAutoShaderApplied() { return this.autoShaderApplied; }

    public boolean isBenchmarkActive() { return this.benchmark.isActive(); }

    public int benchmarkSampleCount() { return this.benchmark.sampleCount(); }

    public int benchmarkSampleLimit() { return this.benchmark.sampleLimit(); }

    public PerformanceBenchmark.Result benchmarkResult() { return this.benchmark.result(); }

    public int getLoadedModCount() { return this.modLoadMonitor.loadedMods(); }

    public ModLoadPolicy.Level getModLoadLevel() { return this.modLoadMonitor.level(); }

    /**
     * Evaluated on demand from current stable and low FPS, so it can differ from what the last
     * adaptive sample decided.
     */
    public boolean isModLoadGuardActive() { return this.modLoadMonitor.shouldActivate(getStableFps(), Math.max(1, this.adaptiveTargetFps), getLowFps()); }

    /**
     * Turning it off reapplies the tier and guards, which replaces the last adaptive step with the
     * tier's own render distance.
     */
    public void toggleAdaptiveRenderDistance(Minecraft client) {
        this.adaptiveRenderDistanceEnabled = !this.adaptiveRenderDistanceEnabled;
        this.adaptiveRenderDistanceCooldownSamples = 0;
        if (!this.adaptiveRenderDistanceEnabled && hasSnapshot() && client.level != null) {
            reapplyGuardLayers(client);
        }
    }

    /**
     * Presetting the probe counter to the interval lets the following updateAutoShaderMode call
     * pass its 20-tick check, so the change takes effect now rather than up to 20 ticks later.
     */
    public void toggleAutoShaderPerformance(Minecraft client) {
        this.autoShaderPerformanceEnabled = !this.autoShaderPerformanceEnabled;
        this.shaderProbeTicks = SAMPLE_INTERVAL_TICKS;
        if (this.enabled && client.level != null) {
            updateAutoShaderMode(client);
        }
    }

    /**
     * A manual start marks the automatic run as done, so tick will not start another one in this
     * world.
     */
    public void toggleBenchmark(Minecraft client) {
        if (this.benchmark.isActive()) {
            this.benchmark.cancel();
            ClientCompat.setOverlayMessage(client, Component.literal("AlreRa: BENCHMARK CANCELLED"), false);
        } else {
            this.benchmark.start();
            this.benchmarkAutoStarted = true;
            ClientCompat.setOverlayMessage(client, Component.literal("AlreRa: BENCHMARK STARTED (20s)"), false);
        }
    }

    /**
     * Clamps the cap through FpsTargetInput, then derives a fresh adaptive target from it, the
     * processor count and max heap in MiB. For example, a 4 GiB heap gives 4096, and the min keeps
     * a very large heap within int. All streaks, cooldowns, the stabilizer and the drop guard
     * restart, since old samples were judged against the previous target.
     */
    public void setTargetFps(int value) {
        this.targetFps = FpsTargetInput.clamp(value);

        Runtime runtime = Runtime.getRuntime();
        int processors = runtime.availableProcessors();
        int memoryMb = (int) Math.min(Integer.MAX_VALUE, runtime.maxMemory() / (1024L * 1024L));

        this.adaptiveTargetFps = AdaptiveTarget.recommendedInitial(this.targetFps, processors, memoryMb);
        this.adaptiveCooldownSamples = 0;
        this.goodSamples = 0;
        this.badSamples = 0;
        this.sampleTicks = 0;
        this.adaptiveRenderDistanceCooldownSamples = 0;
        this.frameTimeStabilizer.reset();
        this.frameDropGuard.reset();
        this.dropGuardProbeTicks = 0;
    }

    /**
     * dropGuardApplied is read before setTargetFps because that call resets the guard object but
     * not this flag. The flag is then cleared and the other layers reapplied, which lifts the drop
     * guard's extra cuts. FPS unlock runs afterward, taking a snapshot first so the originals
     * exist for a later toggle off.
     */
    public void setTargetFps(Minecraft client, int value) {
        boolean wasDropGuardApplied = this.dropGuardApplied;

        setTargetFps(value);

        if (wasDropGuardApplied && client.level != null && hasSnapshot()) {
            this.dropGuardApplied = false;
            reapplyGuardLayers(client);
        }

        if (this.enabled && client.level != null && this.fpsUnlockEnabled) {
            if (!hasSnapshot()) {
                snapshot(client);
            }
            applyFpsUnlock(client);
        }
    }

    /**
     * Writes only what differs: vsync is turned off only if it is on, and the limit is set only if
     * it is not already the policy's unlocked value.
     */
    private void applyFpsUnlock(Minecraft client) {
        int desiredLimit = PerformanceOptimizationPolicy.unlockedFramerateLimit();
        boolean currentVsync = client.options.enableVsync().get();
        int currentLimit = client.options.framerateLimit().get();
        if (!FpsUnlockGuard.needsApply(currentVsync, currentLimit, desiredLimit)) return;
        if (currentVsync) client.options.enableVsync().set(false);
        if (currentLimit != desiredLimit) setInt(client.options.framerateLimit(), desiredLimit);
    }

    public boolean isEntityCullingEnabled() { return this.entityCullingEnabled; }

    public void toggleEntityCulling() { this.entityCullingEnabled = !this.entityCullingEnabled; }

    public boolean isElytraBoostEnabled() { return this.elytraBoostEnabled; }

    public boolean isElytraBoostActive() { return this.elytraBoostApplied; }

    /**
     * Disabling while the cut is active removes it at once; enabling only sets the flag, and
     * updateElytraBoost decides on the next tick.
     */
    public void toggleElytraBoost(Minecraft client) {
        this.elytraBoostEnabled = !this.elytraBoostEnabled;
        if (!this.elytraBoostEnabled && this.elytraBoostApplied) {
            this.elytraBoostApplied = false;
            if (hasSnapshot() && client.level != null) {
                reapplyGuardLayers(client);
            }
        }
    }

    public boolean isFpsUnlockEnabled() { return this.fpsUnlockEnabled; }

    /**
     * The flag flips even when disabled or outside a world, but options change only when enabled
     * in a world. Turning it off writes back the snapshot's vsync and limit, taking a snapshot
     * first if none exists.
     */
    public void toggleFpsUnlock(Minecraft client) {
        this.fpsUnlockEnabled = !this.fpsUnlockEnabled;
        if (!this.enabled || client.level == null) return;
        if (!hasSnapshot()) snapshot(client);
        if (this.fpsUnlockEnabled) {
            applyFpsUnlock(client);
        } else {
            client.options.enableVsync().set(this.originalVsync);
            client.options.framerateLimit().set(this.originalFramerateLimit);
        }
    }

    public boolean isShaderSafeMode() { return this.shaderSafeMode; }

    /**
     * Turning safe mode on applies PERFORMANCE at once. Turning it off keeps PERFORMANCE under PvP
     * kit or boost, using the kit only when boost is off, and otherwise restores. While disabled
     * or outside a world, only the flag and streaks change.
     */
    public void toggleShaderSafeMode(Minecraft client) {
        this.shaderSafeMode = !this.shaderSafeMode;
        this.adaptiveCooldownSamples = 0;
        this.goodSamples = 0;
        this.badSamples = 0;
        this.sampleTicks = 0;

        if (this.shaderSafeMode && this.enabled && client.level != null) {
            if (!hasSnapshot()) {
                snapshot(client);
            }

            this.tier = PerformanceTier.PERFORMANCE;
            apply(client, this.tier);
        } else if (!this.shaderSafeMode && this.enabled && client.level != null) {
            if (this.pvpKitMode || this.forcedPerformance) {
                this.tier = PerformanceTier.PERFORMANCE;
                if (!hasSnapshot()) {
                    snapshot(client);
                }

                if (this.pvpKitMode && !this.forcedPerformance) {
                    applyPvpKit(client);
                } else {
                    apply(client, this.tier);
                }
            } else {
                this.tier = PerformanceTier.NORMAL;
                restore(client);
            }
        }
    }
}
