// Stand-in for the game's client chunk storage: prints what the server's calls do to it.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.ChunkPos;

public class ClientChunkCache {
    public void drop(ChunkPos pos) {
        System.out.println("[game] chunk " + pos.x() + " " + pos.z() + " dropped");
    }

    public void updateViewRadius(int radius) {
        System.out.println("[game] storage radius " + radius);
    }
}
