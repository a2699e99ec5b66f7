// Stand-in for Minecraft's video options, with the game's default values.
package net.minecraft.client;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.level.ParticleStatus;

/**
 * Holds each video option as a named OptionInstance with its default, and toString joins them as
 * name=value pairs in field order.
 */
public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("renderDistance", 12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>("simulationDistance", 12);
    private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>("entityDistanceScaling", 1.0D);
    private final OptionInstance<Integer> biomeBlendRadius = new OptionInstance<>("biomeBlendRadius", 2);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("particles", ParticleStatus.ALL);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("cloudStatus", CloudStatus.FANCY);
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>("entityShadows", true);
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>("ambientOcclusion", true);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>("framerateLimit", 120);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>("enableVsync", true);
    private final OptionInstance<Integer> weatherRadius = new OptionInstance<>("weatherRadius", 10);
    private final OptionInstance<Integer> cloudRange = new OptionInstance<>("cloudRange", 128);

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Integer> simulationDistance() {
        return simulationDistance;
    }

    public OptionInstance<Double> entityDistanceScaling() {
        return entityDistanceScaling;
    }

    public OptionInstance<Integer> biomeBlendRadius() {
        return biomeBlendRadius;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<CloudStatus> cloudStatus() {
        return cloudStatus;
    }

    public OptionInstance<Boolean> entityShadows() {
        return entityShadows;
    }

    public OptionInstance<Boolean> ambientOcclusion() {
        return ambientOcclusion;
    }

    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }

    public OptionInstance<Boolean> enableVsync() {
        return enableVsync;
    }

    public OptionInstance<Integer> weatherRadius() {
        return weatherRadius;
    }

    public OptionInstance<Integer> cloudRange() {
        return cloudRange;
    }

    @Override
    public String toString() {
        return List.of(renderDistance, simulationDistance, entityDistanceScaling, biomeBlendRadius, particles,
                cloudStatus, entityShadows, ambientOcclusion, framerateLimit, enableVsync, weatherRadius, cloudRange)
                .stream().map(Object::toString).collect(Collectors.joining(" "));
    }
}
