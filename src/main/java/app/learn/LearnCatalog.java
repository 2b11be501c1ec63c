package app.learn;

import android.content.Context;

/**
 * Called by the settings screen when sounds are switched on.
 */
public class LearnCatalog {

    /**
     * Sound samples once had to be extracted to storage before sounds could play (see the storage
     * rationale in PermissionHelper). Here app.sound.SoundManager makes each note's tone when it
     * is first loaded and keeps it, so nothing has to be prepared ahead.
     */
    public static void onSoundsEnabled(Context context) {
    }
}
