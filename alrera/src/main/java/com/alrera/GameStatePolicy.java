package com.alrera;

/**
 * What the player is doing. Creative and spectator players keep their view in the balanced tier and
 * probe for frame drops once a second; spectators get no drop guard; survival and elytra flight probe
 * every 5 ticks.
 */
public final class GameStatePolicy {
    private static final int REALTIME_PROBE_TICKS = 5;
    private static final int RELAXED_PROBE_TICKS = 20;

    public enum State {SURVIVAL, CREATIVE, SPECTATOR, ELYTRA}

    public static State detect(boolean spectator, boolean creative, boolean fallFlying) {
        // Spectator outranks flight and flight outranks creative, so a creative player gliding
        // counts as ELYTRA.
        if (spectator) {
            return State.SPECTATOR;
        }
        if (fallFlying) {
            return State.ELYTRA;
        }
        return creative ? State.CREATIVE : State.SURVIVAL;
    }

    public static boolean preservesHighFpsState(State state) {
        return state == State.CREATIVE || state == State.SPECTATOR;
    }

    public static boolean usesRealtimeDropGuard(State state) {
        return state != State.SPECTATOR;
    }

    public static int dropGuardProbeIntervalTicks(State state) {
        // Spectators also get 20 ticks here, though they use no drop guard.
        return preservesHighFpsState(state) ? RELAXED_PROBE_TICKS : REALTIME_PROBE_TICKS;
    }

    private GameStatePolicy() {
    }
}
