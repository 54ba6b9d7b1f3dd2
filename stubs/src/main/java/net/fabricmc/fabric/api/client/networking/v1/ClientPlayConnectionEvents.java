// Stand-in for Fabric API: client connection events.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientPlayConnectionEvents {
   public static final Event<Disconnect> DISCONNECT = new Event<>(all -> (handler, client) -> all.forEach(l -> l.onPlayDisconnect(handler, client)));
   /**
    * Handler is Object here; Fabric API passes ClientPlayNetworkHandler.
    */
   public interface Disconnect { void onPlayDisconnect(Object handler, class_310 client); }
}
