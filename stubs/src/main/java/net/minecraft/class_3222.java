// Stand-in for the game (Minecraft 1.20.1): ServerPlayerEntity; it joins the server when made.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
   public final MinecraftServer server; public boolean spectator; public int permissionLevel;
   public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) { super(world, uuid, name); this.server = server; server.method_3760().players.add(this); }
   public class_3218 method_51469() { return (class_3218) world; }
   @Override public boolean method_7325() { return spectator; }
   /**
    * Reads the field set here; the game asks the server for the level.
    */
   public boolean method_5687(int level) { return permissionLevel >= level; }
}
