// Stand-in for the game (Minecraft 1.20.1): ClientPlayerEntity; its moves reach its server player, as movement packets would.
package net.minecraft;

public class class_746 extends class_1657 {
   private final class_3222 serverPlayer;
   public class_746(class_638 world, class_3222 serverPlayer) {
      super(world, serverPlayer.method_5667(), serverPlayer.name); this.serverPlayer = serverPlayer;
      super.method_5808(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(), serverPlayer.method_36454(), 0);
   }
   @Override public void method_5808(double x, double y, double z, float yaw, float pitch) { super.method_5808(x, y, z, yaw, pitch); serverPlayer.method_5808(x, y, z, yaw, pitch); }
}
