// Stand-in for the game (Minecraft 1.20.1): BlockEntityType; the world makes entities through the block, as the game does.
package net.minecraft;

public class class_2591<T extends class_2586> {}
