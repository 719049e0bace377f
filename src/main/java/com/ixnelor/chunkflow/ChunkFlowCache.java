/*
 * Keeps a concurrent set of chunk positions, packed into longs, and evicts the ones that are too
 * far from the player. The tick handler calls cleanupDistantChunks about once a second. Each entry
 * farther than the configured extended distance plus two chunks is removed from the set and
 * dropped from the client's chunk source. Errors inside these methods are swallowed. On an error,
 * or when there is no player or level, the whole set is cleared.
 */
package com.ixnelor.chunkflow;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

public class ChunkFlowCache {
    /**
     * This is true only while cleanupDistantChunks is inside its drop call, and the finally block
     * resets it even if drop throws.
     */
    public static volatile boolean isForcedDrop = false;

    /**
     * The set is backed by a ConcurrentHashMap so it can be read and changed from more than one
     * thread, and its keys are ChunkPos.pack() values.
     */
    private static final Set<Long> retainedChunks = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public static void recordRetained(ChunkPos pos) {
        if (pos == null) return;
        try {
            retainedChunks.add(pos.pack());
        } catch (Throwable ignored) {}
    }

    public static boolean isRetained(ChunkPos pos) {
        if (pos == null) return false;
        try {
            return retainedChunks.contains(pos.pack());
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static int getRetainedCount() {
        return retainedChunks.size();
    }

    public static void clear() {
        retainedChunks.clear();
    }

    public static void cleanupDistantChunks(Minecraft client) {
        try {
            if (client == null || client.player == null || client.level == null) {
                clear();
                return;
            }

            int playerChunkX = SectionPos.blockToSectionCoord(client.player.getBlockX());
            int playerChunkZ = SectionPos.blockToSectionCoord(client.player.getBlockZ());
            // For example, an extended distance of 16 gives 18, so a chunk 19 chunks away on
            // either axis is evicted.
            int maxDist = ChunkFlowConfig.getExtendedDistance() + 2;

            retainedChunks.removeIf(packedPos -> {
                try {
                    int cx = ChunkPos.getX(packedPos);
                    int cz = ChunkPos.getZ(packedPos);
                    // This is the larger of the two axis gaps, so the area kept is a square around
                    // the player's chunk.
                    int dist = Math.max(Math.abs(playerChunkX - cx), Math.abs(playerChunkZ - cz));
                    
                    if (dist > maxDist) {
                        try {
                            isForcedDrop = true;
                            if (client.level != null && client.level.getChunkSource() != null) {
                                client.level.getChunkSource().drop(new ChunkPos(cx, cz));
                            }
                        } finally {
                            isForcedDrop = false;
                        }
                        return true;
                    }
                    return false;
                } catch (Throwable ignored) {
                    return false;
                }
            });
        } catch (Throwable ignored) {
            clear();
        }
    }
}
