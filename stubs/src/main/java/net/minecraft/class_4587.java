// Stand-in for the game (Minecraft 1.20.1): MatrixStack, one entry that starts as the identity.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4587 {
   private final class_4665 entry = new class_4665();
   public class_4665 method_23760() { return entry; }
   public void method_22904(double x, double y, double z) { entry.position.translate((float) x, (float) y, (float) z); }
   public static final class class_4665 { private final Matrix4f position = new Matrix4f(); public Matrix4f method_23761() { return position; } }
}
