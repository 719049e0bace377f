/*
 * Runs the whole game on scripted input lines and compares everything it prints with the expected
 * chat, overlay, game, render and GUI lines. play feeds the lines through standard input and
 * captures standard output. It then starts KnotClient, which loads the game and the mod in a fresh
 * class loader with the mod's mixins applied, so the mod's static state starts anew in every call.
 * status rebuilds the exact line that /chunkflow prints, letting tests read the enabled flag,
 * distance and retained count.
 */
package com.ixnelor.chunkflow;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import org.junit.jupiter.api.Test;

/** Each test starts the game through the stand-in loader, with the real Mixin, on typed lines. */
class ChunkFlowTest {
    private static final String STATUS = "[chat] §b[ChunkFlow] §fStatus: ";
    /**
     * Game class loader of the latest play call. forcedDropPassesTheMixin needs it because the
     * test's own copies of game and mod classes are separate from the ones running inside the
     * game.
     */
    private static ClassLoader game;

    private static String play(String... lines) throws Throwable {
        PrintStream out = System.out;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Main reads one action per line. With no lines the input is empty, so the game stops
        // right after starting.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(UTF_8)));
        System.setOut(new PrintStream(printed, true, UTF_8));
        try {
            KnotClient.main(new String[0]);
        } finally {
            // Read in finally because KnotClient.main switches the context loader to its game
            // loader; restoring it keeps later runs starting from the test's loader.
            game = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(context);
            System.setOut(out);
        }
        return printed.toString(UTF_8);
    }

    private static String status(boolean enabled, int distance, int retained) {
        return STATUS + (enabled ? "§aEnabled" : "§cDisabled") + "§7 | View Distance: §e" + distance + " chunks§7 | Retained: §e" + retained + "\n";
    }

    @Test
    void loadsAndReportsStatus() throws Throwable {
        assertEquals(status(true, 16, 0), play("/chunkflow"));
    }

    @Test
    void offForgetsRetainedChunksAndOnEnables() throws Throwable {
        String printed = play("unload 1 0", "/chunkflow off", "/chunkflow", "/chunkflow on", "/chunkflow");
        assertEquals("[chat] §b[ChunkFlow] §cDisabled\n" + status(false, 16, 0)
            + "[chat] §b[ChunkFlow] §aEnabled\n" + status(true, 16, 0), printed);
    }

    @Test
    void distanceIsSetAndBadValuesAreRefused() throws Throwable {
        // The command's integer argument refuses 40 before the command runs, and abc fails to
        // parse, so the final status still shows 8.
        String printed = play("/chunkflow distance 8", "/chunkflow distance 40", "/chunkflow distance abc", "/chunkflow");
        assertEquals("[chat] §b[ChunkFlow] §fExtended render distance set to: §e8 chunks\n"
            + "[error] Integer must not be more than 32, found 40\n"
            + "[error] Expected an integer, found 'abc'\n" + status(true, 8, 0), printed);
    }

    @Test
    void hudCommandToggles() throws Throwable {
        assertEquals("[chat] §b[ChunkFlow] §fHUD Display: §cDisabled\n[chat] §b[ChunkFlow] §fHUD Display: §aEnabled\n",
            play("/chunkflow hud", "/chunkflow hud"));
    }

    @Test
    void clearForgetsRetainedChunks() throws Throwable {
        assertEquals("[chat] §b[ChunkFlow] §eCached chunks purged.\n" + status(true, 16, 0),
            play("unload 1 0", "/chunkflow clear", "/chunkflow"));
    }

    @Test
    void f8TogglesAndEveryQueuedPressCounts() throws Throwable {
        // Presses of key code 297 only queue up, and one tick consumes every queued press. Two
        // presses followed by one tick therefore toggle twice and end disabled.
        String printed = play("press 297", "tick", "/chunkflow", "press 297", "press 297", "tick", "/chunkflow");
        assertEquals("[overlay] §b[ChunkFlow] §cDisabled\n" + status(false, 16, 0)
            + "[overlay] §b[ChunkFlow] §aEnabled (F8)\n[overlay] §b[ChunkFlow] §cDisabled\n" + status(false, 16, 0), printed);
    }

    @Test
    void unloadWithinDistanceIsRetainedAndBeyondIsDropped() throws Throwable {
        // The player stands in chunk 0 0, so chunk 16 0 is exactly 16 chunks away and kept, while
        // 17 0 is one past and dropped.
        assertEquals("[game] chunk 17 0 dropped\n" + status(true, 16, 1) + "[chat] §b[ChunkFlow] §cDisabled\n[game] chunk 1 0 dropped\n",
            play("unload 16 0", "unload 17 0", "/chunkflow", "/chunkflow off", "unload 1 0"));
    }

    @Test
    void storageRadiusIsRaisedWhileOn() throws Throwable {
        assertEquals("[game] storage radius 16\n[chat] §b[ChunkFlow] §cDisabled\n[game] storage radius 4\n",
            play("radius 4", "/chunkflow off", "radius 4"));
    }

    @Test
    void retainedChunksFarBeyondAreEvictedEvery20Ticks() throws Throwable {
        // Moving to x -48 puts the player in chunk -3, so the retained chunk 16 0 lies 19 chunks
        // away, beyond 16. It survives 19 ticks and is dropped on the 20th.
        String printed = play("unload 16 0", "move -48 64 0", "tick 19", "/chunkflow", "tick", "/chunkflow");
        assertEquals(status(true, 16, 1) + "[game] chunk 16 0 dropped\n" + status(true, 16, 0), printed);
    }

    @Test
    void forcedDropPassesTheMixin() throws Throwable {
        play();
        Class<?> cache = game.loadClass(ChunkFlowCache.class.getName());
        cache.getField("isForcedDrop").set(null, true);
        Object client = game.loadClass("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
        Object level = client.getClass().getField("level").get(client);
        Object chunks = level.getClass().getMethod("getChunkSource").invoke(level);
        Object pos = game.loadClass("net.minecraft.world.level.ChunkPos").getConstructor(int.class, int.class).newInstance(1, 0);
        chunks.getClass().getMethod("drop", pos.getClass()).invoke(chunks, pos);
        assertEquals(0, cache.getMethod("getRetainedCount").invoke(null));
    }

    @Test
    void fastMovementMarksSectionsAhead() throws Throwable {
        // The move falls between two ticks, so the player covers 0.25 blocks in one tick here and
        // 0.75 below. Only the faster case marks sections and adds the speed tag.
        String slow = play("tick", "move 0.25 64 0", "tick", "/chunkflow");
        assertEquals(status(true, 16, 0), slow);
        String fast = play("tick", "move 0.75 64 0", "tick", "/chunkflow");
        StringBuilder expected = new StringBuilder();
        for (int x = 2; x <= 4; x++) {
            for (int y = 3; y <= 6; y++) expected.append("[render] section ").append(x).append(' ').append(y).append(" 0 dirty\n");
        }
        assertEquals(expected + status(true, 16, 0).replace("\n", " §6[⚡ High-Speed Streaming]\n"), fast);
    }

    @Test
    void hudLineIsDrawnUnlessHiddenOrOff() throws Throwable {
        // Font.width counts 6 px per visible character, so the 25 visible characters take 150 px.
        // On the 427 px wide screen the text starts at 269, and the fill runs 3 px past each side,
        // from 266 to 422.
        String line = "[gui] fill 266 4 422 17 0x55000000\n[gui] text 269 6 §bChunkFlow: §f16c §7(0 cached)\n";
        assertEquals(line, play("render"));
        assertFalse(play("f1", "render").contains("[gui]"));
        assertFalse(play("/chunkflow hud", "render").contains("[gui]"));
        assertFalse(play("/chunkflow off", "render").contains("[gui]"));
    }

    @Test
    void leavingOrChangingDimensionForgetsRetainedChunks() throws Throwable {
        assertTrue(play("tick", "unload 1 0", "dimension minecraft:the_nether", "tick", "/chunkflow").endsWith(status(true, 16, 0)));
        assertTrue(play("unload 1 0", "leave", "tick", "join", "/chunkflow").endsWith(status(true, 16, 0)));
    }

    @Test
    void distanceIsPinnedToItsRange() {
        // This is the test loader's own ChunkFlowConfig, not any game run's. 40 is pinned to the
        // top of the range, 32, and 1 to the bottom, 4.
        ChunkFlowConfig.setExtendedDistance(40);
        assertEquals(32, ChunkFlowConfig.getExtendedDistance());
        ChunkFlowConfig.setExtendedDistance(1);
        assertEquals(4, ChunkFlowConfig.getExtendedDistance());
    }
}
