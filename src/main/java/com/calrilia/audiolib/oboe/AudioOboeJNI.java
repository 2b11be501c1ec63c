/*
 * Declares native methods that set up audio output, push sample buffers to it and stop it.
 */
package com.calrilia.audiolib.oboe;

public final class AudioOboeJNI {

    public final native void initSoundSystem(int sampleRate, int audioFormat, int minBuffer, boolean min, boolean b);

    public final native int addAudioData(short[] data);

    public final native void stop(int code);

}
