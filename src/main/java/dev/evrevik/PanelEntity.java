/*
 * Holds one panel's share of a TV: its controller position (its own when standalone), the TV size,
 * its tile offset, owner, host, settings, playback state and a revision counter. sync marks the
 * entity changed and, on the server, pushes a block update. The NBT methods persist every field,
 * and method_16887 and method_38235 both build on that saved form.
 */
package dev.evrevik;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

public class PanelEntity extends class_2586 {
   public class_2338 controller;
   public int width=1,height=1,tileX,tileY;
   public UUID owner, host;
   public TvSettings settings = TvSettings.DEFAULT;
   /**
    * revision goes up on every assemble, dissolve and UPDATE change.
    */
   public boolean playing; public long startedAt, revision;
   public PanelEntity(class_2338 pos, class_2680 state) { super(EvreVik.PANEL_ENTITY,pos,state); this.controller = pos; }
   public void sync() { method_5431(); if (field_11863 != null && !field_11863.field_9236) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3); }
   @Override protected void method_11007(class_2487 n) {
      super.method_11007(n); n.method_10544("Controller",controller.method_10063()); n.method_10569("Width",width); n.method_10569("Height",height); n.method_10569("TileX",tileX); n.method_10569("TileY",tileY);
      // Owner and Host are written only when set, and reading turns a missing key into null.
      if(owner!=null) n.method_25927("Owner",owner); if(host!=null) n.method_25927("Host",host); n.method_10569("Fps",settings.fps()); n.method_10569("Pixels",settings.pixelsPerBlock()); n.method_10569("Volume",settings.volume()); n.method_10569("Range",settings.range()); n.method_10556("Playing",playing); n.method_10544("StartedAt",startedAt); n.method_10544("Revision",revision);
   }
   @Override public void method_11014(class_2487 n) {
      // Loading clamps the layout: a stored Width of 40 becomes 16, and TileX 20 with width 4
      // becomes 3. A missing Controller falls back to field_11867.
      super.method_11014(n); controller=n.method_10545("Controller")?class_2338.method_10092(n.method_10537("Controller")):field_11867; width=Math.max(1,Math.min(16,n.method_10550("Width"))); height=Math.max(1,Math.min(16,n.method_10550("Height"))); tileX=Math.max(0,Math.min(width-1,n.method_10550("TileX"))); tileY=Math.max(0,Math.min(height-1,n.method_10550("TileY")));
      owner=n.method_25928("Owner")?n.method_25926("Owner"):null; host=n.method_25928("Host")?n.method_25926("Host"):null;
      // Fall back to the defaults rather than failing to load when stored settings are out of range.
      try { settings=new TvSettings("",n.method_10550("Fps"),n.method_10550("Pixels"),n.method_10550("Volume"),n.method_10550("Range")); }
      catch(IllegalArgumentException ignored) { settings=TvSettings.DEFAULT; }
      playing=n.method_10577("Playing");startedAt=n.method_10537("StartedAt");revision=n.method_10537("Revision");
   }
   public class_2487 method_16887() { return method_38244(); } public class_2622 toUpdatePacket() { return class_2622.method_38585(this); } @Override public class_2596 method_38235() { return toUpdatePacket(); }
}
