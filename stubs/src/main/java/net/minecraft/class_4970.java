// Stand-in for the game (Minecraft 1.20.1): AbstractBlock, with the reactions a block may override, and its Settings.
package net.minecraft;

public abstract class class_4970 {
   protected final class_2251 settings;
   protected class_4970(class_2251 settings) { this.settings = settings; }
   public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_2248.method_9541(0, 0, 0, 16, 16, 16); }
   public class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }
   public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) { return class_1269.field_5811; }
   public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 next, boolean moved) { if (state.method_26204() instanceof class_2237 && !state.method_27852(next.method_26204())) world.method_8544(pos); }
   public static class class_2251 { protected float hardness, resistance; protected boolean opaque = true; }
}
