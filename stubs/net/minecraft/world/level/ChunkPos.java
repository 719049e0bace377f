// Stand-in for the game's chunk position, packed into a long as x in the low and z in the high half.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public long pack() { return (x & 0xFFFFFFFFL) | (long) z << 32; }
    public static int getX(long packed) { return (int) packed; }
    public static int getZ(long packed) { return (int) (packed >>> 32); }
}
