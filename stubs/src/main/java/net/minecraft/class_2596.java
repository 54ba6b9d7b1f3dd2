// Stand-in for the game (Minecraft 1.20.1): Packet.
package net.minecraft;

public interface class_2596 {}
