// Stand-in for the game (Minecraft 1.20.1): ShapeContext.
package net.minecraft;

public interface class_3726 {}
