// Stand-in for Minecraft's client main: a game driven by commands typed on standard input, one a line,
// that prints what the player would see. The commands are listed in the README.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

public final class Main {
    // GLFW numbers F1 as 290.
    private static final int KEY_F0 = 289;

    private static final Minecraft minecraft = new Minecraft();
    private static final MinecraftServer server = new MinecraftServer();

    /**
     * The args are ignored, unlike Minecraft's Main, which parses options such as --gameDir and
     * --username from them.
     */
    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        for (KeyMapping mapping : KeyMappingHelper.registered()) {
            System.out.println("[controls] " + translate(mapping.getName()) + ": F" + (mapping.keyCode() - KEY_F0));
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            String command = line.trim();
            int space = command.indexOf(' ');
            try {
                run(space < 0 ? command : command.substring(0, space), space < 0 ? "" : command.substring(space + 1));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException exception) {
                System.out.println("[error] " + command + ": " + exception.getMessage());
            }
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(minecraft);
        minecraft.close();
        printOptions();
    }

    private static void run(String name, String argument) {
        if ((name.equals("player") || name.equals("fly") || name.equals("land") || name.equals("entities"))
                && minecraft.level == null) {
            System.out.println("[error] join a world first");
            return;
        }
        switch (name) {
            case "world" -> {
                boolean join = argument.equals("join");
                minecraft.level = join ? new ClientLevel() : null;
                minecraft.player = join ? new LocalPlayer() : null;
                System.out.println("[world] " + (join ? "joined" : "left"));
            }
            case "fps" -> minecraft.fps = Integer.parseInt(argument);
            case "ticks" -> {
                for (int i = Integer.parseInt(argument); i > 0; i--) {
                    minecraft.tick();
                }
            }
            case "key" -> pressKey(Integer.parseInt(argument.substring(1)));
            case "screen" -> printScreen();
            case "click" -> click(argument);
            case "type" -> type(argument);
            case "esc" -> {
                if (minecraft.gui.screen() != null) {
                    minecraft.gui.screen().onClose();
                }
            }
            case "options" -> printOptions();
            case "player" -> minecraft.player.gameMode = argument;
            case "fly" -> {
                minecraft.player.fallFlying = true;
                minecraft.player.deltaMovement = new Vec3(Double.parseDouble(argument), 0.0D, 0.0D);
            }
            case "land" -> {
                minecraft.player.fallFlying = false;
                minecraft.player.deltaMovement = Vec3.ZERO;
            }
            case "entities" -> minecraft.level.entityCount = Integer.parseInt(argument);
            case "shaders" -> switchShaders(argument.equals("on"));
            case "blocks" -> submitBlockEntities(argument.trim().split("\\s+"));
            case "server" -> tickServer(argument.trim().split("\\s+"));
            default -> System.out.println("[error] unknown command: " + name);
        }
    }

    private static void pressKey(int number) {
        boolean bound = false;
        for (KeyMapping mapping : KeyMappingHelper.registered()) {
            if (mapping.keyCode() == KEY_F0 + number) {
                mapping.click();
                bound = true;
            }
        }
        if (!bound) {
            System.out.println("[key] F" + number + " is not bound");
        }
        minecraft.tick();
    }

    private static GuiGraphicsExtractor draw(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, -1, -1, 0.0F);
        return graphics;
    }

    private static void printScreen() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + screen.getTitle().getString());
        for (GuiGraphicsExtractor.Text text : draw(screen).texts()) {
            System.out.println("  " + text.text());
        }
    }

    // Clicks the button under the first drawn text that starts with the given words.
    private static void click(String words) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            for (GuiGraphicsExtractor.Text text : draw(screen).texts()) {
                if (!text.text().startsWith(words) && !text.text().startsWith("[" + words)) {
                    continue;
                }
                for (AbstractWidget widget : screen.children()) {
                    if (widget instanceof Button button && button.isMouseOver(text.x(), text.y())) {
                        button.onPress();
                        return;
                    }
                }
            }
        }
        System.out.println("[click] no button shows " + words);
    }

    private static void type(String text) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            for (AbstractWidget widget : screen.children()) {
                if (widget instanceof EditBox box) {
                    box.setValue(text);
                    System.out.println("[type] " + box.getValue());
                    return;
                }
            }
        }
        System.out.println("[type] no text box");
    }

    private static void printOptions() {
        System.out.println("[options] " + minecraft.options + " smartCull=" + minecraft.smartCull);
    }

    private static void switchShaders(boolean on) {
        try {
            IrisApi.getInstance().setShaderPackInUse(on);
            System.out.println("[shaders] " + (on ? "on" : "off"));
        } catch (NoClassDefFoundError absent) {
            System.out.println("[shaders] Iris is not installed");
        }
    }

    // One block entity at each distance east of the camera.
    private static void submitBlockEntities(String[] distances) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        CameraRenderState camera = new CameraRenderState();
        camera.pos = new Vec3(0.5D, 64.5D, 0.5D);
        for (String distance : distances) {
            BlockEntityRenderState state = new BlockEntityRenderState();
            state.blockPos = new BlockPos(Integer.parseInt(distance), 64, 0);
            minecraft.blockEntityRenderDispatcher.submit(state, new PoseStack(), collector, camera);
        }
        System.out.println("[blocks] " + collector.submitted() + " of " + distances.length + " drawn");
    }

    private static void tickServer(String[] ticksAndMillis) {
        server.tickWorkMillis = Long.parseLong(ticksAndMillis[1]);
        for (int i = Integer.parseInt(ticksAndMillis[0]); i > 0; i--) {
            server.tickServer(() -> true);
        }
        System.out.println("[server] simulation distance " + server.getPlayerList().getSimulationDistance());
    }

    private static String translate(String key) throws IOException {
        String namespace = key.split("\\.")[1];
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) {
                return key;
            }
            JsonObject lang = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return lang.has(key) ? lang.get(key).getAsString() : key;
        }
    }

    private Main() {
    }
}
