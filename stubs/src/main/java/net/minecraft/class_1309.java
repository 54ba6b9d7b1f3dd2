// Stand-in for the game (Minecraft 1.20.1): LivingEntity, with the entity's id, world and position.
package net.minecraft;

import java.util.UUID;

public abstract class class_1309 {
   private final UUID uuid; protected class_1937 world; private double x, y, z; private float yaw;
   protected class_1309(class_1937 world, UUID uuid) { this.world = world; this.uuid = uuid; }
   public UUID method_5667() { return uuid; }
   public class_1937 method_37908() { return world; }
   public double method_23317() { return x; } public double method_23318() { return y; } public double method_23321() { return z; } public float method_36454() { return yaw; }
   /**
    * Pitch is dropped here, while the game stores it too.
    */
   public void method_5808(double x, double y, double z, float yaw, float pitch) { this.x = x; this.y = y; this.z = z; this.yaw = yaw; }
   public double method_5707(class_243 v) { double dx = x - v.field_1352, dy = y - v.field_1351, dz = z - v.field_1350; return dx * dx + dy * dy + dz * dz; }
}
