// Stand-in for the game (Minecraft 1.20.1): TextFieldWidget; text beyond the maximum length (32 unless set) is cut.
package net.minecraft;

public class class_342 extends class_339 {
   private String text = ""; private int maxLength = 32;
   public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }
   public void method_1880(int max) { maxLength = max; method_1852(text); }
   public void method_1852(String text) { this.text = text.length() > maxLength ? text.substring(0, maxLength) : text; }
   public String method_1882() { return text; }
   @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { context.method_25303(class_310.method_1551().field_1772, text, x + 4, y + (height - 8) / 2, 0xE0E0E0); }
}
