// Stand-in for the game (Minecraft 1.20.1): BlockWithEntity.
package net.minecraft;

public abstract class class_2237 extends class_2248 {
   protected class_2237(class_4970.class_2251 settings) { super(settings); }
   @Override public class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }
   /**
    * Vanilla declares this in BlockEntityProvider.
    */
   public abstract class_2586 method_10123(class_2338 pos, class_2680 state);
}
