// Stand-in for the game (Minecraft 1.20.1): MinecraftClient, joined to the server in this JVM; each tick runs the queued tasks.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public class class_310 {
   private static volatile class_310 instance;
   public class_746 field_1724; public class_638 field_1687; public class_437 field_1755; public final class_327 field_1772 = new class_327();
   /** The server player this client plays as; null once disconnected. */
   public volatile class_3222 connection;
   private final class_1060 textures = new class_1060(); private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
   public static class_310 method_1551() { return instance; }
   /** Joins as the given server player: a new client world mirrors that player's world from now on. */
   public static class_310 connect(class_3222 player) {
      class_310 client = new class_310(); client.field_1687 = new class_638(); client.field_1724 = new class_746(client.field_1687, player); client.connection = player; return instance = client;
   }
   public class_1060 method_1531() { return textures; }
   public void execute(Runnable task) { tasks.add(task); }
   /** The window is 854 by 480 at GUI scale 2. */
   public void method_1507(class_437 screen) { field_1755 = screen; if (screen != null) screen.method_25423(this, 427, 240); }
   public void tick() { for (Runnable task; (task = tasks.poll()) != null; ) task.run(); ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this); }
   public void disconnect() {
      ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, this);
      connection.server.method_3760().players.remove(connection); connection = null; field_1724 = null; field_1687 = null; field_1755 = null;
   }
   public void stop() { ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this); }
}
