// Stand-in for the game (Minecraft 1.20.1): NativeImageBackedTexture; an upload copies the image where the GPU would hold it.
package net.minecraft;

public class class_1043 extends class_1044 {
   private final class_1011 image; public int[] uploaded;
   public class_1043(class_1011 image) { this.image = image; }
   public class_1011 method_4525() { return image; }
   public void method_4524() { uploaded = image.copy(); }
   @Override public void close() { image.close(); }
}
