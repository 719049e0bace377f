// Stand-in for the game's font: 6 px a character, colour codes take no width.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return text.replaceAll("§.", "").length() * 6; }
}
