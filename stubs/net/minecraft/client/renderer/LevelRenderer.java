// Stand-in for the game's level renderer: prints each section marked for rebuild.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void setSectionDirty(int x, int y, int z) {
        System.out.println("[render] section " + x + " " + y + " " + z + " dirty");
    }
}
