// Stand-in for the game (Minecraft 1.20.1): Item and its Settings.
package net.minecraft;

public class class_1792 implements class_1935 {
   public class_1792(class_1793 settings) {}
   public static class class_1793 {}
}
