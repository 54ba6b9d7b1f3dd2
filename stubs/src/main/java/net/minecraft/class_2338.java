// Stand-in for the game (Minecraft 1.20.1): BlockPos.
package net.minecraft;

/**
 * A record here, while the game's BlockPos is a class extending Vec3i, with a mutable subclass.
 */
public record class_2338(int x, int y, int z) {
   public int method_10263() { return x; } public int method_10264() { return y; } public int method_10260() { return z; }
   public class_2338 method_10084() { return method_10086(1); } public class_2338 method_10074() { return method_10086(-1); }
   public class_2338 method_10086(int n) { return new class_2338(x, y + n, z); } public class_2338 method_33096(int y) { return new class_2338(x, y, z); }
   public class_2338 method_10093(class_2350 d) { return method_10079(d, 1); }
   public class_2338 method_10079(class_2350 d, int n) { return new class_2338(x + d.method_10148() * n, y + d.method_10164() * n, z + d.method_10165() * n); }
   public class_243 method_46558() { return new class_243(x + 0.5, y + 0.5, z + 0.5); }
   /** 26 bits of x, 26 of z, 12 of y, as the game packs them. */
   public long method_10063() { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | y & 0xFFF; }
   public static class_2338 method_10092(long v) { return new class_2338((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38)); }
}
