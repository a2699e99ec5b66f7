// Stand-in for Fabric Loader's client launcher: finds the mods, applies their mixin configs with the real
// Mixin runtime, calls their entrypoints and starts the (stand-in) game through the Knot class loader.
// Arguments: --gameDir DIR (its config/ is the config directory), --mods ID,ID (other installed mods).
package net.fabricmc.loader.impl.launch.knot;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class KnotClient {
    private static final String GAME_MAIN = "net.minecraft.client.main.Main";

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(".");
        List<String> otherMods = List.of();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[i + 1]);
                case "--mods" -> otherMods = Arrays.asList(args[i + 1].split(","));
                // Fabric Loader passes unknown arguments on to the game, but this stub rejects
                // them and skips a last argument that has no value.
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        FabricLoaderImpl loader = new FabricLoaderImpl(gameDir, otherMods);
        FabricLoaderImpl.INSTANCE = loader;
        KnotClassLoader classLoader = new KnotClassLoader(KnotClient.class.getClassLoader(), loader.isModLoaded("iris"));
        Thread.currentThread().setContextClassLoader(classLoader);
        MixinServiceKnot.use(classLoader);

        // Mixin names each mixin as it applies it.
        System.setProperty("mixin.debug.verbose", "true");
        MixinBootstrap.init();
        MixinEnvironment.CompatibilityLevel.MAX_SUPPORTED = MixinEnvironment.CompatibilityLevel.JAVA_17;
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        loader.mixinConfigs().forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // Entrypoints run before the game's main starts, not during client start-up as in Fabric
        // Loader, so Minecraft.getInstance() is still null in onInitialize.
        invoke(loader.entrypoints("main"), classLoader, ModInitializer.class, ModInitializer::onInitialize);
        invoke(loader.entrypoints("client"), classLoader, ClientModInitializer.class,
                ClientModInitializer::onInitializeClient);
        Class.forName(GAME_MAIN, true, classLoader).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    private static <T> void invoke(List<String> classNames, ClassLoader classLoader, Class<T> type, Consumer<T> call)
            throws ReflectiveOperationException {
        for (String className : classNames) {
            call.accept(type.cast(Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance()));
        }
    }

    private KnotClient() {
    }
}
