// Stand-in for the game (Minecraft 1.20.1): Registry, keeping what is registered under its id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2378<T> {
   private final Map<class_2960, T> entries = new HashMap<>();
   public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) { if (registry.entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate id " + id); return value; }
   public T method_10223(class_2960 id) { return entries.get(id); }
}
