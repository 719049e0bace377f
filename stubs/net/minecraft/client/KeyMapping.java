// Stand-in for the game's key mapping: counts presses of its key until they are consumed.
package net.minecraft.client;

public class KeyMapping {
    public enum Category { MISC }

    private final int key;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) { this.key = key; }

    public void press(int code) { if (code == key) clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
