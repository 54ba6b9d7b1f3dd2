// Stand-in for the game (Minecraft 1.20.1): ItemPlacementContext; the block goes next to the clicked side.
package net.minecraft;

public class class_1750 {
   private static final class_2350[] HORIZONTAL = { class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034 };
   public final class_1657 player; public final class_1799 stack; public final class_3965 hit; public final class_2338 pos;
   public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) { this.player = player; this.stack = stack; this.hit = hit; pos = hit.blockPos().method_10093(hit.side()); }
   public class_2350 method_8038() { return hit.side(); }
   /** Yaw 0 looks south, 90 west, 180 north, 270 east. */
   public class_2350 method_8042() { return HORIZONTAL[Math.floorMod((int) Math.floor(player.method_36454() / 90.0 + 0.5), 4)]; }
}
