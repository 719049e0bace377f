/*
 * Sets up the client side: an F8 key mapping, a /chunkflow command tree, a start-of-tick handler
 * and a HUD element. The commands and the key change ChunkFlowConfig, and they clear
 * ChunkFlowCache and VelocityPredictor when switching the mod off. The tick handler runs
 * VelocityPredictor on every enabled tick and cache cleanup on every 20th. The HUD reads the same
 * shared static state. Each registration sits in its own try block, so one failing does not stop
 * the others.
 */
package com.ixnelor.chunkflow;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class ChunkFlowMod implements ClientModInitializer {
    public static final String MOD_ID = "chunkflow";

    /**
     * This stays null if registration failed, so the tick handler checks it before polling for
     * clicks.
     */
    private static KeyMapping toggleKey;
    /**
     * Counts enabled ticks with a loaded world since the last cleanup. It is not reset when the
     * mod is switched off, so the count resumes after re-enabling.
     */
    private static int cleanupTicks = 0;
    /**
     * Holds the dimension of the level seen on the previous tick, or null after leaving the world,
     * and is compared with equals to detect a dimension change.
     */
    private static Object lastDimension = null;

    @Override
    public void onInitializeClient() {
        try {
            toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.chunkflow.toggle",
                GLFW.GLFW_KEY_F8,
                KeyMapping.Category.MISC
            ));
        } catch (Throwable ignored) {}

        try {
            ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
                dispatcher.register(
                    ClientCommands.literal("chunkflow")
                        .executes(context -> {
                            // The bare command reports the current state, including the boost flag
                            // set by the most recent predictor tick.
                            boolean enabled = ChunkFlowConfig.isEnabled();
                            int dist = ChunkFlowConfig.getExtendedDistance();
                            int cached = ChunkFlowCache.getRetainedCount();
                            boolean boost = VelocityPredictor.isBoostActive();
                            context.getSource().sendFeedback(
                                Component.literal("§b[ChunkFlow] §fStatus: " + (enabled ? "§aEnabled" : "§cDisabled") +
                                    "§7 | View Distance: §e" + dist + " chunks§7 | Retained: §e" + cached + (boost ? " §6[⚡ High-Speed Streaming]" : ""))
                            );
                            // Brigadier treats the returned 1 as one successful result.
                            return 1;
                        })
                        .then(ClientCommands.literal("on").executes(context -> {
                            ChunkFlowConfig.setEnabled(true);
                            context.getSource().sendFeedback(Component.literal("§b[ChunkFlow] §aEnabled"));
                            return 1;
                        }))
                        .then(ClientCommands.literal("off").executes(context -> {
                            ChunkFlowConfig.setEnabled(false);
                            // Switching off also empties the retained set and the predictor's last
                            // position, so no stale state carries over when the mod is enabled
                            // again.
                            ChunkFlowCache.clear();
                            VelocityPredictor.reset();
                            context.getSource().sendFeedback(Component.literal("§b[ChunkFlow] §cDisabled"));
                            return 1;
                        }))
                        .then(ClientCommands.literal("distance")
                            .then(ClientCommands.argument("chunks", IntegerArgumentType.integer(4, 32))
                                .executes(context -> {
                                    int dist = IntegerArgumentType.getInteger(context, "chunks");
                                    ChunkFlowConfig.setExtendedDistance(dist);
                                    context.getSource().sendFeedback(Component.literal("§b[ChunkFlow] §fExtended render distance set to: §e" + dist + " chunks"));
                                    return 1;
                                })
                            )
                        )
                        .then(ClientCommands.literal("hud").executes(context -> {
                            // Takes no argument: each call flips the HUD flag.
                            boolean hud = !ChunkFlowConfig.isHudEnabled();
                            ChunkFlowConfig.setHudEnabled(hud);
                            context.getSource().sendFeedback(Component.literal("§b[ChunkFlow] §fHUD Display: " + (hud ? "§aEnabled" : "§cDisabled")));
                            return 1;
                        }))
                        .then(ClientCommands.literal("clear").executes(context -> {
                            ChunkFlowCache.clear();
                            VelocityPredictor.reset();
                            context.getSource().sendFeedback(Component.literal("§b[ChunkFlow] §eCached chunks purged."));
                            return 1;
                        }))
                );
            });
        } catch (Throwable ignored) {}

        try {
            ClientTickEvents.START_CLIENT_TICK.register(client -> {
                if (client == null) return;
                try {
                    // When there is no level or player, all state is cleared and lastDimension is
                    // set to null. This way the next world joined is not taken for a dimension
                    // change.
                    if (client.level == null || client.player == null) {
                        ChunkFlowCache.clear();
                        VelocityPredictor.reset();
                        lastDimension = null;
                        return;
                    }
                    Object currentDim = client.level.dimension();
                    // Only a change between two non-null dimensions clears state; the first tick
                    // in a world just records the dimension.
                    if (lastDimension != null && !lastDimension.equals(currentDim)) {
                        ChunkFlowCache.clear();
                        VelocityPredictor.reset();
                    }
                    lastDimension = currentDim;
                    if (toggleKey != null) {
                        // Drains every press queued this tick. Two presses in one tick flip the
                        // state twice and leave it where it started.
                        while (toggleKey.consumeClick()) {
                            boolean newState = !ChunkFlowConfig.isEnabled();
                            ChunkFlowConfig.setEnabled(newState);
                            if (!newState) {
                                ChunkFlowCache.clear();
                                VelocityPredictor.reset();
                            }
                            if (client.player != null) {
                                client.player.sendOverlayMessage(Component.literal("§b[ChunkFlow] " + (newState ? "§aEnabled (F8)" : "§cDisabled")));
                            }
                        }
                    }
                    // While disabled, prediction and cleanup are skipped entirely.
                    if (!ChunkFlowConfig.isEnabled()) return;
                    VelocityPredictor.tick(client);
                    cleanupTicks++;
                    // At the usual 20 ticks per second, cleanup runs about once a second.
                    if (cleanupTicks >= 20) {
                        cleanupTicks = 0;
                        ChunkFlowCache.cleanupDistantChunks(client);
                    }
                } catch (Throwable ignored) {}
            });
        } catch (Throwable ignored) {}

        try {
            HudElementRegistry.addLast(Identifier.parse("chunkflow:hud"), (graphics, deltaTracker) -> {
                try {
                    Minecraft client = Minecraft.getInstance();
                    // The HUD callback fetches the client itself and returns early on any missing
                    // piece, when the HUD is hidden, or when the mod or its HUD is switched off.
                    if (client == null || client.player == null || client.level == null || client.font == null) return;
                    if (client.gui == null || client.gui.hud == null || client.gui.hud.isHidden()) return;
                    if (!ChunkFlowConfig.isEnabled() || !ChunkFlowConfig.isHudEnabled()) return;

                    int retained = ChunkFlowCache.getRetainedCount();
                    int dist = ChunkFlowConfig.getExtendedDistance();
                    boolean boost = VelocityPredictor.isBoostActive();
                    
                    String text = "§bChunkFlow: §f" + dist + "c §7(" + retained + " cached)" + (boost ? " §6⚡" : "");
                    int width = client.font.width(text);
                    // Right-aligns the text 8 pixels from the screen edge; for example, a 320-wide
                    // GUI and 100-pixel text give x = 212.
                    int x = graphics.guiWidth() - width - 8;
                    int y = 6;
                    
                    // Draws a translucent black box behind the text, padded 3 pixels on each side
                    // and reaching from 2 pixels above to 11 below the text's top.
                    graphics.fill(x - 3, y - 2, x + width + 3, y + 11, 0x55000000);
                    graphics.text(client.font, text, x, y, 0xFFFFFFFF, true);
                } catch (Throwable ignored) {}
            });
        } catch (Throwable ignored) {}
    }
}
