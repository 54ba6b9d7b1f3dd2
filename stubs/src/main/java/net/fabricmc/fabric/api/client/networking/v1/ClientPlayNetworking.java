// Stand-in for Fabric API: client-side play channels, to and from the server in this JVM.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class ClientPlayNetworking {
   private static final Map<class_2960, PlayChannelHandler> receivers = new ConcurrentHashMap<>();
   public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) { return receivers.putIfAbsent(channel, handler) == null; }
   public static Set<class_2960> getGlobalReceivers() { return Set.copyOf(receivers.keySet()); }
   public static void send(class_2960 channel, class_2540 buf) {
      class_310 client = class_310.method_1551(); class_3222 player = client == null ? null : client.connection;
      if (player == null) throw new IllegalStateException("Cannot send packets when not in game!");
      // The buffer goes straight to the server's receiver on the calling thread, whereas Fabric
      // sends a packet over the connection and runs the handler later on the network thread.
      ServerPlayNetworking.receive(player, channel, buf);
   }
   /** What the server sent to this client's player. */
   public static void receive(class_310 client, class_2960 channel, class_2540 buf) { PlayChannelHandler handler = receivers.get(channel); if (handler != null) handler.receive(client, null, buf, null); }
   public interface PlayChannelHandler { void receive(class_310 client, Object handler, class_2540 buf, Object responseSender); }
}
