// Stand-in for the game's client level: its dimension and chunk storage.
package net.minecraft.client.multiplayer;

public class ClientLevel {
    private final String dimension;
    private final ClientChunkCache chunkSource = new ClientChunkCache();

    public ClientLevel(String dimension) { this.dimension = dimension; }

    public String dimension() { return dimension; }
    public ClientChunkCache getChunkSource() { return chunkSource; }
}
