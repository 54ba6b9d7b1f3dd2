// Stand-in for the game (Minecraft 1.20.1): AbstractTexture.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable { @Override public void close() {} }
