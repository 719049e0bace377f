/*
 * Measures the player's horizontal speed from the change in position between ticks. At 0.4 blocks
 * per tick or more, it marks sections a few chunks ahead in the direction of travel as dirty. The
 * state lives in static fields that are reset whenever prediction is off, the world is missing or
 * an error occurs. ChunkFlowMod calls tick on each enabled client tick and reads isBoostActive for
 * its status output and HUD.
 */
package com.ixnelor.chunkflow;

import net.minecraft.client.Minecraft;
import net.minecraft.core.SectionPos;
import net.minecraft.world.phys.Vec3;

public class VelocityPredictor {
    /**
     * Vec3.ZERO means "no previous sample", and a player standing exactly at the origin is treated
     * the same way.
     */
    private static Vec3 lastPos = Vec3.ZERO;
    private static double currentSpeed = 0.0;
    private static boolean boostActive = false;

    public static void tick(Minecraft client) {
        try {
            if (client == null || client.player == null || client.level == null || !ChunkFlowConfig.isVelocityPrediction()) {
                reset();
                return;
            }

            Vec3 pos = client.player.position();
            if (pos == null) return;
            // The first sample after a reset only stores the position, so speed is never measured
            // against the zero marker.
            if (lastPos.equals(Vec3.ZERO)) {
                lastPos = pos;
                return;
            }

            Vec3 delta = pos.subtract(lastPos);
            lastPos = pos;
            // Vertical motion is ignored, so falling or climbing never triggers the boost.
            currentSpeed = Math.sqrt(delta.x * delta.x + delta.z * delta.z);

            boostActive = currentSpeed >= 0.4;
            if (boostActive && client.levelExtractor != null) {
                // Guards the division, turning delta into a unit direction in the horizontal
                // plane.
                double length = Math.max(0.001, currentSpeed);
                double dirX = delta.x / length;
                double dirZ = delta.z / length;

                int playerChunkX = SectionPos.blockToSectionCoord(client.player.getBlockX());
                int playerChunkZ = SectionPos.blockToSectionCoord(client.player.getBlockZ());
                int playerSectionY = SectionPos.blockToSectionCoord(client.player.getBlockY());

                // For example, heading diagonally with a unit direction of about 0.707 on both
                // axes, steps 2, 3 and 4 round to offsets of 1, 2 and 3 chunks on each axis.
                for (int step = 2; step <= 4; step++) {
                    int targetChunkX = playerChunkX + (int) Math.round(dirX * step);
                    int targetChunkZ = playerChunkZ + (int) Math.round(dirZ * step);
                    
                    // Covers one section below to two above the player's section, limited to
                    // -4..20; at block Y 64 (section 4) that means sections 3 to 6.
                    for (int sy = Math.max(-4, playerSectionY - 1); sy <= Math.min(20, playerSectionY + 2); sy++) {
                        try {
                            // A failure on one section does not stop the remaining sections from
                            // being marked.
                            client.levelExtractor.setSectionDirty(targetChunkX, sy, targetChunkZ);
                        } catch (Throwable ignored) {}
                    }
                }
            }
        } catch (Throwable ignored) {
            reset();
        }
    }

    public static boolean isBoostActive() { return boostActive; }
    public static double getCurrentSpeed() { return currentSpeed; }

    public static void reset() {
        lastPos = Vec3.ZERO;
        currentSpeed = 0.0;
        boostActive = false;
    }
}
