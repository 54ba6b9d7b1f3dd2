/*
 * Registers the panel block, its item, block entity type and creative-tab entry, plus the relay
 * and the UPDATE receiver. open answers a panel click by assembling the TV and sending its layout
 * and settings over OPEN. UPDATE carries edited settings back, reassembles the TV and starts or
 * stops playback at the root.
 */
package dev.evrevik;

import dev.evrevik.media.WireCodec;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.FabricBlockSettings;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public class EvreVik implements ModInitializer {
   public static final class_2960 OPEN = id("open"), UPDATE = id("update"), HOST = id("host"), MEDIA = id("media"), END = id("end"), CLOCK = id("clock");
   public static final PanelBlock PANEL = new PanelBlock(FabricBlockSettings.create().strength(1.5f).nonOpaque());
   public static class_2591<PanelEntity> PANEL_ENTITY;
   public static class_2960 id(String path) { return new class_2960("evrevik", path); }
   @Override public void onInitialize() {
      class_2378.method_10230(class_7923.field_41175, id("panel"), PANEL);
      class_2378.method_10230(class_7923.field_41178, id("panel"), new class_1747(PANEL, new class_1792.class_1793()));
      PANEL_ENTITY = class_2378.method_10230(class_7923.field_41181, id("panel"), FabricBlockEntityTypeBuilder.create(PanelEntity::new, PANEL).build());
      ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> entries.method_45421(PANEL));
      ServerRelay.register();
      ServerPlayNetworking.registerGlobalReceiver(UPDATE,(server, player, handler, buf, response) -> {
         // Read on the receiving thread in the sender's order: position, then fps, pixels, volume
         // and range in writeSettings order, then the play flag; all world work is deferred to
         // server.execute.
         class_2338 clicked=buf.method_10811(); int fps=buf.method_10816(),pixels=buf.method_10816(),volume=buf.method_10816(),range=buf.method_10816(); boolean play=buf.readBoolean();
         server.execute(()->{
            try{
               // Drops the request silently when method_7325 holds, when method_5707 to
               // clicked.method_46558() exceeds 64, or when the position fails method_22340.
               if(player.method_7325()||player.method_5707(clicked.method_46558())>64||!player.method_37908().method_22340(clicked)) return;
               // Built inside the try, so any IllegalArgumentException from TvSettings reaches the
               // player as a chat message.
               TvSettings settings=new TvSettings("",fps,pixels,volume,range);
               PanelEntity root=Assembly.assemble(player.method_37908(),clicked,player);
               // Total pixels are width × height × pixels²: a 4×2 TV at 32 per block needs 8 ×
               // 1024 = 8192.
               if(root.width*root.height*pixels*pixels>WireCodec.MAX_PIXELS) throw new IllegalArgumentException("Maximum total resolution is 65,536 pixels; reduce pixels per block");
               // The relay is stopped before the settings change and restarted only after sync.
               // Only the root gets the new settings, host is cleared when not playing, and
               // startedAt resets to 0.
               ServerRelay.stop(player.method_51469(),root.method_11016()); root.settings=settings; root.playing=play; root.host=play?player.method_5667():null; root.startedAt=0; root.revision+=1; root.sync(); if(play) ServerRelay.start(player,root);
            }catch(IllegalArgumentException e){player.method_7353(class_2561.method_43470(e.getMessage()),false);}
         });
      });
   }
   public static void open(class_3222 player, class_2338 clicked) {
      try{
         if(player.method_7325()||player.method_5707(clicked.method_46558())>64) return;
         // Payload order is clicked, root position, width, height, then the four settings values.
         PanelEntity root=Assembly.assemble(player.method_37908(),clicked,player); class_2540 buf=PacketByteBufs.create(); buf.method_10807(clicked); buf.method_10807(root.method_11016()); buf.method_10804(root.width); buf.method_10804(root.height); writeSettings(buf,root.settings); ServerPlayNetworking.send(player,OPEN,buf);
      }catch(IllegalArgumentException e){player.method_7353(class_2561.method_43470(e.getMessage()),true);}
   }
   public static void writeSettings(class_2540 buf, TvSettings s) { buf.method_10804(s.fps()); buf.method_10804(s.pixelsPerBlock()); buf.method_10804(s.volume()); buf.method_10804(s.range()); }
}
