// Stand-in for the game's local player: a position and the overlay message line.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    private Vec3 position = Vec3.ZERO;

    /**
     * Only stores the position here; the game's entity also moves its bounding box.
     */
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 position() { return position; }
    public int getBlockX() { return (int) Math.floor(position.x); }
    public int getBlockY() { return (int) Math.floor(position.y); }
    public int getBlockZ() { return (int) Math.floor(position.z); }

    public void sendOverlayMessage(Component message) {
        System.out.println("[overlay] " + message.getString());
    }
}
