// Stand-in for Fabric API: server-side play channels, between the server and the one client in this JVM.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
   private static final Map<class_2960, PlayChannelHandler> receivers = new ConcurrentHashMap<>();
   public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) { return receivers.putIfAbsent(channel, handler) == null; }
   public static Set<class_2960> getGlobalReceivers() { return Set.copyOf(receivers.keySet()); }
   /** True only for the player this JVM's client plays as, once its client registered the channel. */
   public static boolean canSend(class_3222 player, class_2960 channel) { class_310 client = class_310.method_1551(); return client != null && client.connection == player && ClientPlayNetworking.getGlobalReceivers().contains(channel); }
   public static void send(class_3222 player, class_2960 channel, class_2540 buf) { if (canSend(player, channel)) ClientPlayNetworking.receive(class_310.method_1551(), channel, buf); }
   /** What the client sent, as the server's connection for that player hands it on. */
   public static void receive(class_3222 player, class_2960 channel, class_2540 buf) { PlayChannelHandler handler = receivers.get(channel); if (handler != null) handler.receive(player.server, player, null, buf, null); }
   public interface PlayChannelHandler { void receive(MinecraftServer server, class_3222 player, Object handler, class_2540 buf, Object responseSender); }
}
