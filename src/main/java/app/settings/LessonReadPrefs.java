/*
 * Tracks whether lessons have been read, as one boolean per lesson in the default
 * SharedPreferences under a key built from the course and lesson ids.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class LessonReadPrefs {

    public static String buildLessonKey(String courseId, String lessonId) {
        // Joins both ids with underscores, e.g. course c1 and lesson l2 give
        // KEY_COURSE_LESSON_READ_c1_l2.
        return "KEY_COURSE_LESSON_READ_" + courseId + "_" + lessonId;
    }

    public static boolean isLessonRead(Context context, String courseId, String lessonId) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Lessons never marked count as unread.
        return appSharedPrefs.getBoolean(buildLessonKey(courseId, lessonId), false);
    }

    public static void setLessonRead(Context context, String courseId, String lessonId, boolean read) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = appSharedPrefs.edit();
        editor.putBoolean(buildLessonKey(courseId, lessonId), read);
        // apply writes asynchronously, so the call returns before the value reaches disk.
        editor.apply();

    }
}
