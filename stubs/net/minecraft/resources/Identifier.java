// Stand-in for the game's namespaced identifier.
package net.minecraft.resources;

public record Identifier(String id) {
    public static Identifier parse(String id) { return new Identifier(id); }
}
