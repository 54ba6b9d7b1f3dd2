// Stand-in for the game (Minecraft 1.20.1): MinecraftServer, one world and a task queue run by each tick.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
   private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>(); private final class_3324 players = new class_3324(); private final class_3218 overworld = new class_3218(this);
   public class_3218 method_30002() { return overworld; }
   public class_3324 method_3760() { return players; }
   public void execute(Runnable task) { tasks.add(task); }
   public void tick() { for (Runnable task; (task = tasks.poll()) != null; ) task.run(); ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this); }
   /**
    * Only SERVER_STOPPED fires here; when the game's server shuts down, Fabric first fires
    * SERVER_STOPPING.
    */
   public void stop() { ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this); }
}
