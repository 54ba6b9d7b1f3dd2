// Stand-in for the game (Minecraft 1.20.1): ClickableWidget.
package net.minecraft;

public abstract class class_339 {
   protected final int x, y, width, height; private class_2561 message;
   protected class_339(int x, int y, int width, int height, class_2561 message) { this.x = x; this.y = y; this.width = width; this.height = height; this.message = message; }
   public void method_25355(class_2561 message) { this.message = message; }
   public class_2561 method_25369() { return message; }
   public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
