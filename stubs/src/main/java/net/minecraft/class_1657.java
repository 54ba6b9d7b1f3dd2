// Stand-in for the game (Minecraft 1.20.1): PlayerEntity; messages are printed and kept.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class class_1657 extends class_1309 {
   public final String name; public final List<String> messages = new CopyOnWriteArrayList<>();
   protected class_1657(class_1937 world, UUID uuid, String name) { super(world, uuid); this.name = name; }
   public void method_7353(class_2561 message, boolean actionBar) { String line = "[" + name + (actionBar ? ", action bar] " : "] ") + message.getString(); messages.add(line); System.out.println(line); }
   /**
    * Always false here, while the game reports the player's actual spectator state.
    */
   public boolean method_7325() { return false; }
}
