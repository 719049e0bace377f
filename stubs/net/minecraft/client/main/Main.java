// Stand-in for the game: starts the client in a world, calls the mods' client entrypoints, then plays typed lines.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ChunkPos;

public class Main {
    /**
     * Unlike the game's Main, which reads launch options and opens the client, this ignores args,
     * joins a world at once and then runs one scripted action per line of standard input until the
     * input ends.
     */
    public static void main(String[] args) throws Exception {
        Minecraft client = Minecraft.getInstance();
        join(client);
        ClassLoader loader = Main.class.getClassLoader();
        JsonElement mod = JsonParser.parseReader(new InputStreamReader(loader.getResourceAsStream("fabric.mod.json")));
        // Runs only the client entrypoints of the one fabric.mod.json on the class path, each read
        // as a plain class name. Fabric runs every mod's entrypoints and also accepts other entry
        // forms.
        for (JsonElement entrypoint : mod.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) loader.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // Listeners get null for the registry access, where Fabric passes a CommandBuildContext.
        ClientCommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null));
        FabricClientCommandSource source = message -> System.out.println("[chat] " + message.getString());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            try {
                switch (words[0]) {
                    case "press" -> KeyMappingHelper.KEY_MAPPINGS.forEach(key -> key.press(Integer.parseInt(words[1])));
                    case "move" -> client.player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    case "tick" -> {
                        for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                            ClientTickEvents.START_CLIENT_TICK.listeners.forEach(listener -> listener.onStartTick(client));
                        }
                    }
                    case "unload" -> client.level.getChunkSource().drop(new ChunkPos(Integer.parseInt(words[1]), Integer.parseInt(words[2])));
                    case "radius" -> client.level.getChunkSource().updateViewRadius(Integer.parseInt(words[1]));
                    case "render" -> HudElementRegistry.ELEMENTS.values().forEach(element -> element.render(new GuiGraphics(), null));
                    case "f1" -> client.gui.hud.hidden = !client.gui.hud.hidden;
                    case "dimension" -> client.level = new ClientLevel(words[1]);
                    case "leave" -> {
                        client.level = null;
                        client.player = null;
                    }
                    case "join" -> join(client);
                    default -> {
                        if (!line.startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                        dispatcher.execute(line.substring(1), source);
                    }
                }
            } catch (CommandSyntaxException | RuntimeException e) {
                System.out.println("[error] " + e.getMessage());
            }
        }
    }

    private static void join(Minecraft client) {
        client.level = new ClientLevel("minecraft:overworld");
        client.player = new LocalPlayer();
        client.player.setPos(0, 64, 0);
    }
}
