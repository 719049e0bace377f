// Stand-in for the game's GUI drawing: prints what it would draw (ARGB colours; zero alpha draws no text).
package net.minecraft.client.gui;

public class GuiGraphics {
    public int guiWidth() { return 427; }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        System.out.printf("[gui] fill %d %d %d %d 0x%08X%n", x1, y1, x2, y2, colour);
    }

    public void text(Font font, String text, int x, int y, int colour, boolean shadow) {
        if (colour >>> 24 != 0) System.out.println("[gui] text " + x + " " + y + " " + text);
    }
}
