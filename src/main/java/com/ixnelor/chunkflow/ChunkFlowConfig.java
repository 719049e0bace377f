/*
 * Holds the mod's runtime settings in static volatile fields, which the tick handler, commands and
 * HUD all read. The defaults are enabled, 16 chunks, prediction on and HUD on.
 */
package com.ixnelor.chunkflow;

public class ChunkFlowConfig {
    private static volatile boolean enabled = true;
    private static volatile int extendedDistance = 16;
    private static volatile boolean velocityPrediction = true;
    private static volatile boolean hudEnabled = true;

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean value) { enabled = value; }

    public static int getExtendedDistance() { return extendedDistance; }
    /**
     * The value is clamped to 4..32, so 2 becomes 4 and 40 becomes 32, and every later reader sees
     * only values in that range.
     */
    public static void setExtendedDistance(int distance) { extendedDistance = Math.clamp(distance, 4, 32); }

    public static boolean isVelocityPrediction() { return velocityPrediction; }
    public static void setVelocityPrediction(boolean value) { velocityPrediction = value; }

    public static boolean isHudEnabled() { return hudEnabled; }
    public static void setHudEnabled(boolean value) { hudEnabled = value; }
}
