/*
 * Synthesises a short tone per MIDI note once and replays it by id. loadSound gives each new note
 * an id and stores its computed PCM under that id. playSound fetches the bytes under the class
 * lock, then creates, fills and starts a fresh AudioTrack outside the lock and posts that track's
 * release to the main looper. Both maps are static, shared by all callers and guarded by the class
 * monitor.
 */
package app.sound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes one plain tone per MIDI note and plays it through android.media. There are no samples:
 * loadSound computes a decaying sine at the note's pitch (A4 = MIDI 69 = 440 Hz) as 16-bit mono
 * PCM and keeps it under an id; playSound plays the tone of an id on a static AudioTrack of its
 * own, which is released once the tone is over.
 */
public class SoundManager {
    private static final int SAMPLE_RATE = 22050;
    private static final int TONE_MS = 800;

    private static final Map<Integer, Integer> idsByMidi = new HashMap<>();
    private static final Map<Integer, byte[]> tones = new HashMap<>();

    /**
     * Returns the id of the note's tone; a note already loaded keeps its id.
     */
    public static synchronized int loadSound(Context context, int midiCode) {
        Integer id = idsByMidi.get(midiCode);
        if (id == null) {
            // Ids count up from 1 in load order because the map only grows: the first note loaded
            // gets 1, the second 2.
            id = idsByMidi.size() + 1;
            idsByMidi.put(midiCode, id);
            tones.put(id, makeTone(midiCode));
        }
        return id;
    }

    /**
     * Ids never returned by loadSound stay silent.
     */
    public static void playSound(int soundId) {
        byte[] pcm;
        synchronized (SoundManager.class) {
            pcm = tones.get(soundId);
        }
        if (pcm == null)
            return;
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
        track.write(pcm, 0, pcm.length);
        track.play();
        // Posted 900 ms ahead, 100 ms after the 800 ms tone ends, so each call frees its own track
        // without blocking the caller.
        new Handler(Looper.getMainLooper()).postDelayed(track::release, TONE_MS + 100);
    }

    private static byte[] makeTone(int midiCode) {
        // MIDI 60 gives 440 × 2^(-9/12) ≈ 261.6 Hz; every 12 semitones doubles the pitch.
        double frequency = 440.0 * Math.pow(2.0, (midiCode - 69) / 12.0);
        // 22050 × 800 / 1000 = 17640 samples, so the buffer holds 35280 bytes.
        int samples = SAMPLE_RATE * TONE_MS / 1000;
        int attack = SAMPLE_RATE / 200; // 5 ms fade-in against a click at the start
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            double t = (double) i / SAMPLE_RATE;
            // The second min also fades out over the last 110 samples, so the tone ends without a
            // click as well.
            double envelope = Math.exp(-4.0 * t) * Math.min(1.0, (double) i / attack)
                    * Math.min(1.0, (double) (samples - i) / attack);
            double wave = Math.sin(2 * Math.PI * frequency * t) + 0.3 * Math.sin(4 * Math.PI * frequency * t);
            // The two sines together peak at 1.3, so dividing by 1.3 keeps the sum within ±1
            // before the 0.6 gain.
            short value = (short) (wave / 1.3 * envelope * 0.6 * Short.MAX_VALUE);
            pcm[2 * i] = (byte) (value & 0xff);           // little-endian 16-bit PCM
            pcm[2 * i + 1] = (byte) ((value >> 8) & 0xff);
        }
        return pcm;
    }
}
