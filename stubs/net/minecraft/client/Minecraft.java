// Stand-in for the game's client: the state the mod reads.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;

public class Minecraft {
    /**
     * Built with no arguments when the class loads, unlike the game's client, which is constructed
     * from its startup configuration.
     */
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final LevelRenderer levelExtractor = new LevelRenderer();

    public static Minecraft getInstance() { return INSTANCE; }
}
