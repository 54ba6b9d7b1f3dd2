// Stand-in for the game (Minecraft 1.20.1): PacketByteBuf, a growing byte buffer read in the order it was written.
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
   private byte[] data = new byte[64]; private int written, read;
   private void put(int b) { if (written == data.length) data = Arrays.copyOf(data, written * 2); data[written++] = (byte) b; }
   private byte get() { if (read >= written) throw new IndexOutOfBoundsException("No more bytes to read"); return data[read++]; }
   public class_2540 writeLong(long v) { for (int shift = 56; shift >= 0; shift -= 8) put((int) (v >>> shift)); return this; }
   public long readLong() { long v = 0; for (int i = 0; i < 8; i++) v = v << 8 | get() & 0xFF; return v; }
   public class_2540 writeBoolean(boolean v) { put(v ? 1 : 0); return this; }
   public boolean readBoolean() { return get() != 0; }
   public class_2540 method_10804(int v) { while ((v & ~0x7F) != 0) { put(v & 0x7F | 0x80); v >>>= 7; } put(v); return this; }
   public int method_10816() { int v = 0, shift = 0; byte b; do { if (shift > 28) throw new RuntimeException("VarInt too big"); b = get(); v |= (b & 0x7F) << shift; shift += 7; } while ((b & 0x80) != 0); return v; }
   public class_2540 method_10807(class_2338 pos) { return writeLong(pos.method_10063()); }
   public class_2338 method_10811() { return class_2338.method_10092(readLong()); }
   public class_2540 method_10813(byte[] bytes) { method_10804(bytes.length); for (byte b : bytes) put(b); return this; }
   public byte[] method_10803(int max) {
      // An array longer than max throws IllegalStateException here; the game throws netty's
      // DecoderException with the same message.
      int size = method_10816(); if (size > max) throw new IllegalStateException("ByteArray with size " + size + " is bigger than allowed " + max);
      if (size > written - read) throw new IndexOutOfBoundsException("No more bytes to read");
      read += size; return Arrays.copyOfRange(data, read - size, read);
   }
}
