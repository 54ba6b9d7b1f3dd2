// Stand-in for the game (Minecraft 1.20.1): NbtCompound; a missing or other-typed key reads as 0 or false.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 {
   private final Map<String, Object> values = new HashMap<>();
   /**
    * Each getter reads back only its own stored type; the game converts any stored number, where
    * this stub gives 0.
    */
   public void method_10544(String key, long v) { values.put(key, v); } public long method_10537(String key) { return values.get(key) instanceof Long v ? v : 0; }
   public void method_10569(String key, int v) { values.put(key, v); } public int method_10550(String key) { return values.get(key) instanceof Integer v ? v : 0; }
   public void method_10556(String key, boolean v) { values.put(key, v); } public boolean method_10577(String key) { return values.get(key) instanceof Boolean v && v; }
   public void method_25927(String key, UUID v) { values.put(key, v); } public UUID method_25926(String key) { return (UUID) values.get(key); }
   public boolean method_25928(String key) { return values.get(key) instanceof UUID; }
   public boolean method_10545(String key) { return values.containsKey(key); }
}
