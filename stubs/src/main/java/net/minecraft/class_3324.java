// Stand-in for the game (Minecraft 1.20.1): PlayerManager.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
   public final List<class_3222> players = new CopyOnWriteArrayList<>();
   public class_3222 method_14602(UUID uuid) { return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null); }
}
