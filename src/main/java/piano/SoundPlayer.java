package piano;

import android.content.Context;

import app.sound.SoundManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SoundPlayer {
   private final Context context;
   private ConcurrentHashMap<Integer, Integer> soundIds;
   private final ScheduledExecutorService executor;

   public SoundPlayer(Context context) {
      this.context = context;
      this.soundIds = new ConcurrentHashMap();
      this.executor = Executors.newSingleThreadScheduledExecutor();
   }

   /**
    * Keeps the latest id per MIDI note, so loading a note again replaces it.
    */
   public final void loadSound(int midiCode) {
      int id = SoundManager.loadSound(this.context, midiCode);
      this.soundIds.put(midiCode, id);
   }

   /**
    * Notes never loaded stay silent. Plays run 250 ms later, one at a time, in scheduling order on
    * the single thread.
    */
   public final void playSound(int midiCode) {
      Integer id = this.soundIds.get(midiCode);
      if (id != null) {
         // delayed by 250 ms on the single scheduler thread
         this.executor.schedule(() -> {
        	 playSoundNow(id);
         }, 250L, TimeUnit.MILLISECONDS);
      }
   }

   private static final void playSoundNow(Integer id) {
      SoundManager.playSound(id);
   }
}
