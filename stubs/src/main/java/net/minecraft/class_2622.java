// Stand-in for the game (Minecraft 1.20.1): BlockEntityUpdateS2CPacket, carrying the entity's initial chunk data.
package net.minecraft;

public class class_2622 implements class_2596 {
   private final class_2338 pos; private final class_2591<?> type; private final class_2487 nbt;
   private class_2622(class_2338 pos, class_2591<?> type, class_2487 nbt) { this.pos = pos; this.type = type; this.nbt = nbt; }
   public static class_2622 method_38585(class_2586 entity) { return new class_2622(entity.method_11016(), entity.type, entity.method_16887()); }
   /** On the client: the entity of the same type at the position reads the data. */
   public void apply(class_1937 world) { class_2586 entity = world.method_8321(pos); if (entity != null && entity.type == type) entity.method_11014(nbt); }
}
