// Stand-in for the game (Minecraft 1.20.1): BlockItem.
package net.minecraft;

public class class_1747 extends class_1792 {
   private final class_2248 block;
   public class_1747(class_2248 block, class_1792.class_1793 settings) { super(settings); this.block = block; }
   /** As the game places a block: its placement state, set in the world, then onPlaced. */
   public class_1269 method_7712(class_1750 context) {
      class_2680 state = block.method_9605(context); class_1937 world = context.player.method_37908();
      world.method_8652(context.pos, state, 11); block.method_9567(world, context.pos, state, context.player, context.stack); return class_1269.field_5812;
   }
}
