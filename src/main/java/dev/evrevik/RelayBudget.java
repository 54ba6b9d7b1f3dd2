/*
 * Rate-limits relayed media with three refilling allowances. Bytes are capped at 6,000,000 and
 * refill 2,000,000 per second. Video frames are capped at fps×3+5 (95 at 30 fps) and refill fps
 * per second. Non-video items are capped at 40 and refill 10 per second.
 */
package dev.evrevik;

final class RelayBudget {
   enum Limit { NONE, BYTES, VIDEO, AUDIO }
   private final int fps;
   private double bytes=6_000_000, frames, audio=40;
   private long updated;
   RelayBudget(int fps, long now) { this.fps=fps; frames=fps*3+5; updated=now; }
   Limit accept(long now, int size, boolean video, boolean firstFragment) {
      // A clock that runs backwards adds nothing, and a rejected item spends nothing.
      double seconds=Math.max(0,(now-updated)/1e9); updated=Math.max(updated,now);
      bytes=Math.min(6_000_000,bytes+seconds*2_000_000);
      frames=Math.min(fps*3+5,frames+seconds*fps); audio=Math.min(40,audio+seconds*10);
      if(size>bytes) return Limit.BYTES;
      if(video&&firstFragment&&frames<1) return Limit.VIDEO;
      if(!video&&audio<1) return Limit.AUDIO;
      bytes-=size; if(video&&firstFragment) frames--; if(!video) audio--; return Limit.NONE;
   }
}
