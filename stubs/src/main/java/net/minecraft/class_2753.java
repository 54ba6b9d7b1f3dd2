// Stand-in for the game (Minecraft 1.20.1): DirectionProperty.
package net.minecraft;

import java.util.List;

public class class_2753 {
   public final String name; public final List<class_2350> values;
   public class_2753(String name, List<class_2350> values) { this.name = name; this.values = values; }
}
