// Stand-in for the game (Minecraft 1.20.1): Block, whose states come from the properties it appends.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
   private final class_2689<class_2248, class_2680> stateManager; private class_2680 defaultState;
   public class_2248(class_4970.class_2251 settings) {
      super(settings); class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this); method_9515(builder);
      stateManager = builder.build(class_2680::new); method_9590(stateManager.method_11664());
   }
   protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {}
   protected final void method_9590(class_2680 state) { defaultState = state; }
   public class_2689<class_2248, class_2680> method_9595() { return stateManager; }
   public final class_2680 method_9564() { return defaultState; }
   public class_2680 method_9605(class_1750 context) { return method_9564(); }
   public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) { return new class_265(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16); }
   public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {}
}
