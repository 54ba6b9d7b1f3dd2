// Stand-in for the game (Minecraft 1.20.1): BlockEntity.
package net.minecraft;

public abstract class class_2586 {
   final class_2591<?> type; protected class_1937 field_11863; protected final class_2338 field_11867; class_2680 cachedState;
   public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) { this.type = type; field_11867 = pos; cachedState = state; }
   public class_2680 method_11010() { return cachedState; }
   public class_2338 method_11016() { return field_11867; }
   /** The game marks the chunk for saving; nothing is saved here. */
   public void method_5431() {}
   protected void method_11007(class_2487 nbt) {}
   public void method_11014(class_2487 nbt) {}
   public class_2487 method_16887() { return new class_2487(); }
   public final class_2487 method_38244() { class_2487 nbt = new class_2487(); method_11007(nbt); return nbt; }
   public class_2596 method_38235() { return null; }
}
