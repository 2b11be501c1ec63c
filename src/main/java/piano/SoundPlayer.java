/*
 * Loads and plays note sounds through SoundManager, running every playback later on one scheduler
 * thread so notes play in the order scheduled. loadSound keeps the sound id per note for
 * playSound, which plays it 250 ms later. playNotes schedules a timed sequence and records when it
 * ends, and setOnFinished schedules a callback relative to that end. getInstance shares one
 * player, built on the application context of its first caller.
 */
package piano;

import android.content.Context;

import app.sound.SoundManager;
import app.theory.Pitch;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SoundPlayer {
   private final Context context;
   /**
    * Sound id per note, written by loadSound and read by playSound, possibly from different
    * threads.
    */
   private ConcurrentHashMap<Integer, Integer> soundIds;
   private final ScheduledExecutorService executor;
   private static SoundPlayer instance;
   /**
    * Wall-clock time at which the last playNotes sequence ends; setOnFinished waits for it.
    */
   private long finishTime;

   public static synchronized SoundPlayer getInstance(Context context) {
      if (instance == null)
         instance = new SoundPlayer(context.getApplicationContext());
      return instance;
   }

   public SoundPlayer(Context context) {
      this.context = context;
      this.soundIds = new ConcurrentHashMap();
      this.executor = Executors.newSingleThreadScheduledExecutor();
   }

   public final void loadSound(int midiCode) {
      int id = SoundManager.loadSound(this.context, midiCode);
      this.soundIds.put(midiCode, id);
   }

   public final void playSound(int midiCode) {
      // Only notes already passed to loadSound play; others are ignored.
      Integer id = this.soundIds.get(midiCode);
      if (id != null) {
         // delayed by 250 ms on the single scheduler thread
         this.executor.schedule(() -> {
        	 playSoundNow(id);
         }, 250L, TimeUnit.MILLISECONDS);
      }
   }

   /**
    * Plays the pitches one after another: the first after delayMs, each next one noteMs later.
    */
   public final void playNotes(int delayMs, List<Pitch> pitches, int noteMs) {
      long start = System.currentTimeMillis() + delayMs;
      for (int i = 0; i < pitches.size(); i++) {
         // Each sound is loaded on the calling thread before its playback is scheduled.
         // playNotes(500, three pitches, 400) plays at 500, 900 and 1300 ms and sets finishTime
         // 1700 ms from now.
         int id = SoundManager.loadSound(this.context, pitches.get(i).getSemitones());
         this.executor.schedule(() -> {
            playSoundNow(id);
         }, (long) delayMs + (long) i * noteMs, TimeUnit.MILLISECONDS);
      }
      this.finishTime = start + (long) pitches.size() * noteMs;
   }

   /**
    * Runs listener delayMs after the notes of the last playNotes call are through; null runs
    * nothing.
    */
   public final void setOnFinished(Runnable listener, int delayMs) {
      if (listener != null) {
         // Remaining time is floored at 0, so a call after the notes have ended waits only
         // delayMs. Right after the example above, delay 200 waits 1900 ms.
         long wait = Math.max(0L, this.finishTime - System.currentTimeMillis()) + delayMs;
         this.executor.schedule(listener, wait, TimeUnit.MILLISECONDS);
      }
   }

   private static final void playSoundNow(Integer id) {
      SoundManager.playSound(id);
   }
}
