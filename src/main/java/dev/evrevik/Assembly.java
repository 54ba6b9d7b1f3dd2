/*
 * Joins connected panels into one TV and splits them apart again. assemble flood-fills from the
 * clicked panel over panels of the same facing and checks ownership, size and rectangle shape. It
 * then writes the controller, size, tile offset and shared settings into each member and returns
 * the panel at the low corner. dissolve resets the loaded members of a recorded rectangle.
 */
package dev.evrevik;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3222;

public final class Assembly {
   /**
    * Moves stay in the screen plane (method_10084, method_10074 and both ways along right), so
    * depth never changes. Positions are queued unchecked and filtered when they are dequeued.
    */
   public static PanelEntity assemble(class_1937 world, class_2338 clicked, class_3222 player) {
      if (!(world.method_8321(clicked) instanceof PanelEntity first)) throw new IllegalArgumentException("No TV here");
      class_2350 facing = first.method_11010().method_11654(PanelBlock.FACING);
      class_2350 right = facing.method_10160();
      Set<class_2338> found = new HashSet<>();
      ArrayDeque<class_2338> pending = new ArrayDeque<>();
      pending.add(clicked);
      while (!pending.isEmpty()) {
         class_2338 p = pending.removeFirst();
         if (found.contains(p)) continue;
         if (!world.method_22340(p)) throw new IllegalArgumentException("All TV panels must be loaded");
         if (!(world.method_8321(p) instanceof PanelEntity panel) || panel.method_11010().method_11654(PanelBlock.FACING) != facing) continue;
         // An unowned panel is open to anyone; otherwise the player must match owner or pass
         // method_5687(2).
         if (panel.owner != null && !panel.owner.equals(player.method_5667()) && !player.method_5687(2)) throw new IllegalArgumentException("This TV belongs to another player");
         found.add(p);
         // A group above 16×16 = 256 can never pass the rectangle check, so the fill stops early.
         if (found.size() > 256) throw new IllegalArgumentException("Maximum TV size is 16 by 16 blocks");
         pending.add(p.method_10084()); pending.add(p.method_10074());
         pending.add(p.method_10093(right)); pending.add(p.method_10093(right.method_10153()));
      }

      // Bounding box in the screen plane: x along the right axis, y vertical.
      int minX=Integer.MAX_VALUE,maxX=Integer.MIN_VALUE,minY=Integer.MAX_VALUE,maxY=Integer.MIN_VALUE;
      for (class_2338 p : found) {
         int x = projection(p, right);
         minX = Math.min(minX,x); maxX = Math.max(maxX,x);
         minY = Math.min(minY,p.method_10264()); maxY = Math.max(maxY,p.method_10264());
      }
      int width = maxX-minX+1, height = maxY-minY+1;
      // An L of three panels spans 2×2 and fails because 3 ≠ 4.
      if (width > 16 || height > 16 || found.size() != width*height) throw new IllegalArgumentException("Build a filled rectangle, up to 16 by 16 panels");
      // With clicked at projection 5 and minX 3, the shift along right is −2, and the vertical
      // coordinate becomes minY.
      class_2338 origin = clicked.method_10079(right, minX - projection(clicked, right)).method_33096(minY);

      // Avoid redundant block-state/chunk writes when clicking a panel that is already assembled.
      PanelEntity root = (PanelEntity) world.method_8321(origin);
      // origin lies inside the filled rectangle and in the same plane, so it is one of the found
      // panels and the cast above holds.
      boolean unchanged = true;
      for (class_2338 p : found) {
         PanelEntity panel = (PanelEntity) world.method_8321(p);
         unchanged &= panel.controller.equals(origin) && panel.width == width && panel.height == height;
      }
      if (unchanged) return root;
      // Settings come from the clicked panel's old root when its controller still holds a panel,
      // else from the clicked panel; every member then shares that one object.
      TvSettings previous = first.settings;
      if (world.method_8321(first.controller) instanceof PanelEntity oldRoot) previous = oldRoot.settings;
      for (class_2338 p : found) {
         PanelEntity panel = (PanelEntity) world.method_8321(p);
         panel.controller = origin; panel.width = width; panel.height = height;
         panel.tileX = projection(p, right)-minX; panel.tileY = p.method_10264()-minY;
         panel.playing = false; panel.revision += 1; panel.settings = previous; panel.sync();
      }
      return root;
   }

   /**
    * Column index along right: with right offsets (−1, 0), x = 7 projects to −7, so minX is still
    * the first column along right.
    */
   private static int projection(class_2338 p, class_2350 right) { return p.method_10263()*right.method_10148() + p.method_10260()*right.method_10165(); }

   // Splits every loaded panel of the TV back into a standalone single panel.
   public static void dissolve(class_1937 world, PanelEntity panel) {
      class_2350 right = panel.method_11010().method_11654(PanelBlock.FACING).method_10160();
      class_2338 origin = panel.controller;
      int width=panel.width, height=panel.height;
      for(int x=0;x<width;x++) for(int y=0;y<height;y++) {
         class_2338 p=origin.method_10079(right,x).method_10086(y);
         // Only members still recording this origin are reset, so panels regrouped elsewhere are
         // untouched; settings stay as they were.
         if(!world.method_22340(p)||!(world.method_8321(p) instanceof PanelEntity member)||!member.controller.equals(origin)) continue;
         member.controller=p;member.height=1;member.width=1;member.tileX=0;member.tileY=0;member.playing=false;member.revision+=1;member.sync();
      }
   }

   private Assembly() {}
}
