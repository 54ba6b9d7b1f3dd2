/*
 * A thin screen block with a FACING property and one PanelEntity per block. Placement sets the
 * facing and the owner, a use on the server opens the TV, and replacing the block with a different
 * block dissolves the TV it belonged to.
 */
package dev.evrevik;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class PanelBlock extends class_2237 {
   public static final class_2753 FACING = class_2741.field_12481;
   public PanelBlock(class_4970.class_2251 settings) { super(settings); method_9590(method_9595().method_11664().method_11657(FACING, class_2350.field_11043)); }
   protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(FACING); }
   @Override public class_2680 method_9605(class_1750 context) {
      class_2350 face = context.method_8038();
      // Screens mount only onto vertical surfaces; an upward/downward face follows the player.
      if (face.method_10166().method_10178()) face = context.method_8042().method_10153();
      return method_9564().method_11657(FACING, face);
   }
   /**
    * Each facing gets a full 16×16 slab one pixel thick against one side of the cell; the default
    * case covers every facing not listed.
    */
   @Override public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
      return switch (state.method_11654(FACING)) {
         case field_11043 -> method_9541(0,0,15,16,16,16);
         case field_11035 -> method_9541(0,0,0,16,16,1);
         case field_11034 -> method_9541(0,0,0,1,16,16);
         default -> method_9541(15,0,0,16,16,16);
      };
   }
   @Override public class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }
   /**
    * Every placed block gets its own PanelEntity, which starts as its own 1×1 controller.
    */
   @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return new PanelEntity(pos, state); }
   @Override public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
      super.method_9567(world,pos,state,placer,stack);
      // Without a placer the panel stays unowned, which assemble treats as usable by anyone.
      if (world.method_8321(pos) instanceof PanelEntity panel && placer != null) { panel.owner = placer.method_5667(); panel.sync(); }
   }
   @Override public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
      // Only the server side opens the TV; both sides return field_5812.
      if (!world.field_9236 && player instanceof class_3222 sp) EvreVik.open(sp, pos);
      return class_1269.field_5812;
   }
   @Override public void method_9536(class_2680 old, class_1937 world, class_2338 pos, class_2680 next, boolean moved) {
      // Runs only when the block becomes a different block, not on a FACING change. dissolve reads
      // this block entity, so it goes ahead of super.
      if (!old.method_27852(next.method_26204()) && !world.field_9236 && world.method_8321(pos) instanceof PanelEntity panel) Assembly.dissolve(world,panel);
      super.method_9536(old,world,pos,next,moved);
   }
}
