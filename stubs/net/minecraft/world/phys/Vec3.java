// Stand-in for the game's vector.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x, y, z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 subtract(Vec3 other) { return new Vec3(x - other.x, y - other.y, z - other.z); }

    @Override
    public boolean equals(Object other) {
        // Uses ==, unlike the game's Vec3, which uses Double.compare: so here NaN never matches
        // and -0.0 matches 0.0.
        return other instanceof Vec3 v && v.x == x && v.y == y && v.z == z;
    }
}
