// Stand-in for the game (Minecraft 1.20.1): ServerWorld, which sends its block changes to the client that watches it.
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
   public final MinecraftServer server;
   public class_3218(MinecraftServer server) { super(false); this.server = server; }
   public List<class_3222> method_18456() { return server.method_3760().players.stream().filter(p -> p.method_37908() == this).toList(); }
   /** The block, then the block entity's own update packet, reach the client world on the client thread. */
   @Override public void method_8413(class_2338 pos, class_2680 old, class_2680 state, int flags) {
      class_310 client = class_310.method_1551(); if (client == null || client.connection == null || client.connection.method_37908() != this) return;
      class_2586 entity = method_8321(pos); class_2596 packet = entity == null ? null : entity.method_38235(); class_638 world = client.field_1687;
      client.execute(() -> { world.method_8652(pos, state, flags); if (packet instanceof class_2622 update) update.apply(world); });
   }
}
